/**
 * ItemSlot holds an item, its joint type and an active flag.
 */
public final class ItemSlot
{

	public Joint item;
	public int type;
	public boolean active;

	private ItemSlot(byte ignored)
	{
	}

	public ItemSlot()
	{
		this((byte) 0);
	}

}
