/**
 * Holds one emitter's position, type and motion settings. Types 0, 1 and 2 get preset spread,
 * speed, range and lifetime; any other type leaves them at zero.
 */
public final class EmitterSettings
{

	public float x, y;
	public float spread;
	public float range;
	public float speed;
	public float lifetime;
	public float elapsed;
	public int type;

	public EmitterSettings()
	{
	}

	public EmitterSettings(int type, float x, float y)
	{
		this.type = type;
		this.x = x;
		this.y = y;
		elapsed = 0f;

		if (this.type == 0)
		{
			spread = 10f;
			speed = 7.5f;
			range = 500f;
			lifetime = 10f * 60f;
		} else if (this.type == 1)
		{
			spread = 15f;
			speed = 5f;
			range = 2000f;
			lifetime = 5f * 60f;
		} else if (this.type == 2)
		{
			spread = 10f;
			speed = 5f;
			range = 1500f;
			lifetime = 2.5f * 60f;
		}
	}
}
