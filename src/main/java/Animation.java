/**
 * Animates an image sequence as a moving, spinning, tinted sprite. update advances the clock,
 * picks a frame, adds acceleration to velocity and velocity to position, and reports when the
 * animation ends. draw places the current frame with DrawState's matrix stack at one eighth scale.
 * A negative duration never ends and stays on the first frame.
 */
public final class Animation
{

	private int[] frames;
	private int color;

	private int frameIndex, duration, elapsed;
	private float x, y, rotation, accelX, accelY, velX, velY, angularVel;
	public int zOrder;
	public boolean mirrored;
	private boolean shadowed;

	public Animation()
	{
	}

	public Animation(int[] imgs, int color, int duration, float x, float y,
			float rotation, float velX, float velY, float angularVel, float accelX, float accelY,
			boolean mirror, int zOrder, boolean shadowed)
	{
		this.shadowed = false;

		this.frames = imgs;
		this.color = color;
		mirrored = mirror;
		this.zOrder = zOrder;

		// Initialize
		this.duration = duration;
		this.elapsed = 0;
		this.x = x;
		this.y = y;
		this.rotation = rotation;
		this.velX = velX;
		this.velY = velY;
		this.angularVel = angularVel;
		this.accelX = accelX;
		this.accelY = accelY;
		this.shadowed = shadowed;

		// Runs one 1 ms step, so a new animation has already moved once; its result is ignored.
		update(1);
	}

	public final boolean update(int ms)
	{
		// Update current frame
		int frame = 0;
		if (duration >= 0)
		{
			elapsed += ms;
			elapsed = MathUtil.min(elapsed, duration);
			// Divides by duration + 1 so the clamped elapsed never reaches frames.length, e.g. 4
			// frames, duration 999 and elapsed 999 give 3996 / 1000 = 3.
			frame = (frames.length * elapsed / (duration + 1));
		}
		frameIndex = frame;

		// Apply acceleration
		velX += accelX * ms / 1000.0f;
		velY += accelY * ms / 1000.0f;

		// Move along velocity
		if (velX != 0f || velY != 0f)
		{
			x += velX * ms / 1000.0f;
			y += velY * ms / 1000.0f;
		}

		// Spin
		if (angularVel != 0f)
			rotation += angularVel * ms / 1000.0f;

		// Dissipate
		if (duration >= 0 && elapsed >= duration)
		{
			return true;
		}

		return false;
	}

	public final void draw()
	{
		DrawState.pushMatrix();
		DrawState.translate(x, y);
		DrawState.rotate(rotation);
		DrawState.scale(0.125f);

		// Draw frame
		DrawState.setColor(color);
		int frameIdx = frames[frameIndex];

		// Frame entries of zero or below draw nothing, but the matrix is still popped.
		if (frameIdx > 0)
		{
			// Center the frame
			DrawState.translate(
					-0.5f * Gfx.getImageWidth(frameIdx),
					-0.5f * Gfx.getImageHeight(frameIdx));

			// Shift shadowed frames back when left of the origin
			if (shadowed)
			{
				float fx = DrawState.getTransformedX();
				DrawState.getTransformedY();

				if (fx < 0.0f)
					DrawState.translate(-fx / (0.3125f * GameplayScreen.sharedState.world.camera.cameraZ * 20.0f / 8.0f), 0.0f);
			}

			DrawState.drawImage(frameIdx);
		}

		DrawState.popMatrix();
	}

}
