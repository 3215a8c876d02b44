/**
 * ItemSlot holds an item, a count and an active flag.
 */
public final class ItemSlot
{

	public Item item;
	public int count;
	public boolean active;

	private ItemSlot(byte ignored)
	{
	}

	public ItemSlot()
	{
		this((byte) 0);
	}

}
