/**
 * LevelJoint holds a joint built from a level, its joint type and its backAndForth setting.
 */
public final class LevelJoint
{

	public Joint joint;
	public int type;
	public boolean backAndForth;

	private LevelJoint(byte ignored)
	{
	}

	/**
	 * Fields start as null, 0 and false; callers assign them after construction.
	 */
	public LevelJoint()
	{
		this((byte) 0);
	}

}
