/**
 * Moves a 2D camera along a path between two framed views: a lower view built from startX, startY,
 * endY and endZ, and a focus view built from endX, startY and startZ, with position from 0 to 1e4
 * as the blend fraction. The setters and extend*Bound calls feed setup, which derives
 * pixelsPerUnit and the level extents from them. update then runs once per tick, with each tick
 * counting as 33 units of time. state picks the motion: 1 and 2 pan position up or down at speed,
 * 3 follows a drag fed through beginDrag, setDragPos and endDrag, 4 tracks the level's selected
 * body, and 0 holds. Every state change copies cameraX/Y/Z into camX/Y/Z and zoomBase, so easing
 * resumes from the view on screen.
 */
public final class LevelCamera {
	public float endX;

	private float startY;

	private float startZ;

	private float startX;

	private float endY;

	private float endZ;

	/**
	 * Set to endX - startX in setup; applyFriction works only when it is positive, and the
	 * blending and gravity steps in update skip when it is zero.
	 */
	private float spanX;

	public float cameraX;

	public float cameraY;

	public float cameraZ;

	/**
	 * Blend fraction scaled to 0..1e4: 0 shows the lower view and 1e4 the focus view; a drag can
	 * push it briefly beyond either end.
	 */
	public float position;

	private GameLevel level;

	public int state;

	private float dragStart;

	private float dragPos;

	private float lastDragPos;

	/**
	 * Grows by 33 for each update in state 3; endDrag compares it with flickMaxTime and
	 * maxHoldTime.
	 */
	private int elapsedTicks;

	private static float flickMaxTime = 1e3F;

	private static float flickMinDist = 1e1F;

	private static float flickSpeedFactor = 25F;

	private static float maxHoldTime = 3e2F;

	/**
	 * Read from Game once when the class loads, so later changes to Game.width or Game.height do
	 * not reach screenWidth, screenHeight or bottomLimit.
	 */
	private static float screenWidth = Game.width;

	private static float screenHeight = Game.height;

	public static float bottomLimit = 0F - screenHeight * 1e1F;

	private static int boostLimit = 100;

	public float viewDistance;

	/**
	 * Counts down by 33 while positive, and update runs the settle check when it reaches zero or
	 * below; -1 and 0 leave the check off.
	 */
	public int cooldown;

	/**
	 * Lowest zoom: update never lets cameraZ fall below it.
	 */
	private float pixelsPerUnit;

	private float minBound;

	private float maxBound;

	private float lowerLimit;

	public float boundMin;

	public float boundMax;

	/**
	 * Steps toward zoomTarget by .066 per update; at 1 the two views use endZ and startZ, and at 0
	 * both fall back to pixelsPerUnit.
	 */
	private float zoomCurrent;

	private float zoomTarget;

	/**
	 * Static, so one saved zoom is shared by every camera; -1 means nothing is saved.
	 */
	private static float savedZoom = -1F;

	public boolean active;

	public float focusX;

	private float focusY;

	private float focusZ;

	private float lowerX;

	private float lowerY;

	private float lowerZ;

	/**
	 * Eased view: each tick update moves these part of the way to the blended target and copies
	 * them out to cameraX/Y/Z.
	 */
	private float camX;

	private float camY;

	private float camZ;

	private float zoomBase;

	public float speed;

	private float panLimit;

	private boolean clamped;

	public static void idle() {
	}

	public LevelCamera(GameLevel level) {
		this.level = level;
	}

	public final void setup(GameLevel level) {
		// Example: bounds -200..824 give 1024 / 1024 = 1; bounds 0..8192 give .125, which is
		// raised to .25.
		pixelsPerUnit = 1024F / (maxBound - minBound);
		pixelsPerUnit = Math.max(0.25F, pixelsPerUnit);
		// The extents start 100 beyond the camera bounds and widen so every body with a physics
		// body lies at least 100 inside them.
		boundMin = minBound - 100F;
		boundMax = maxBound + 100F;
		LevelBlock block;
		for (int i = 0; i < level.bodies.size; i++) {
			if ((block = (LevelBlock) level.bodies.elements[i]) != null && block.body != null) {
				Point p;
				float wx = (p = block.body.transform.position).x;
				boundMin = Math.min(boundMin, wx - 100F);
				boundMax = Math.max(boundMax, wx + 100F);
			}
		}
		zoomTarget = zoomCurrent = 1F;
		lowerLimit = 0F - Game.height / pixelsPerUnit;
		spanX = endX - startX;
		viewDistance = 2e3F;
		cooldown = 1000;
		position = -1F;
		cameraX = endX;
		cameraY = startY;
		cameraZ = startZ;
		// Starts at the focus end in state 1, so the first state-1 step reaches 1e4 again and
		// drops to state 0.
		position = 1e4F;
		camX = cameraX;
		camY = cameraY;
		camZ = cameraZ;
		zoomBase = cameraZ;
		clamped = true;
		speed = 20F;
		state = 1;
	}

	public final void update() {
		if (cooldown > 0) {
			this.cooldown -= 33;
			if (this.cooldown <= 0) {
				// only pan back once the camera reached its end and every body has come to rest
				boolean settled = false;
				// Settled needs the level's camera at or past 1e4, and every body at rest within 5
				// that is not controllable, waiting or stuck; otherwise the check is retried 500
				// later.
				if (!(this.level.camera.position < 1e4F)) {
					settled = true;
					LevelBlock block;
					for (int i = 0; i < this.level.bodies.size; i++) {
						if ((block = (LevelBlock) this.level.bodies.elements[i]) != null && block.body != null) {
							if (!block.isAtRest(5F) || block.isControllable() && !block.waiting && !block.isStuck()) {
								settled = false;
								break;
							}
						}
					}
				}
				// When settled, state 1 turns to 2 and state 2 turns to 1; any other state is sent
				// away from its half: at or above 5e3 toward 0, below toward 1e4.
				if (settled) {
					this.cooldown = -1;
					if (this.state == 1) {
						this.camX = this.cameraX;
						this.camY = this.cameraY;
						this.camZ = this.cameraZ;
						this.zoomBase = this.cameraZ;
						this.state = 2;
						// Entering state 2 with no slingshot selection caps slingshot.timer at
						// boostLimit.
						if (this.level.slingshot.selectedIndex < 0 && this.level.slingshot.timer > boostLimit)
							this.level.slingshot.timer = boostLimit;
					} else if (this.state == 2) {
						this.camX = this.cameraX;
						this.camY = this.cameraY;
						this.camZ = this.cameraZ;
						this.zoomBase = this.cameraZ;
						this.state = 1;
					} else if (this.position >= 5e3F) {
						this.camX = this.cameraX;
						this.camY = this.cameraY;
						this.camZ = this.cameraZ;
						this.zoomBase = this.cameraZ;
						this.state = 2;
						if (this.level.slingshot.selectedIndex < 0 && this.level.slingshot.timer > boostLimit)
							this.level.slingshot.timer = boostLimit;
					} else if (this.position <= 5e3F) {
						this.camX = this.cameraX;
						this.camY = this.cameraY;
						this.camZ = this.cameraZ;
						this.zoomBase = this.cameraZ;
						this.state = 1;
					}
					if (this.level.slingshot.selectedIndex < 0 && this.level.slingshot.timer > boostLimit)
						this.level.slingshot.timer = boostLimit;
				} else
					this.cooldown = 500;
			}
		}
		float minZoom = pixelsPerUnit;
		// lowerProgress works out to zoomCurrent, so lowerY moves from startY toward endY as zoom
		// rises. Example: pixelsPerUnit .5, endZ 2 and zoomCurrent .5 give lowerZ 1.25 and
		// lowerProgress .5.
		this.lowerZ = minZoom + (this.endZ - minZoom) * this.zoomCurrent;
		float lowerProgress = (this.lowerZ - this.pixelsPerUnit) / (this.endZ - this.pixelsPerUnit);
		this.lowerY = this.endY * lowerProgress + this.startY * (1F - lowerProgress);
		float topDist;
		float cy;
		// Shifts the view back so lowerY plus half the screen height in world units stays at most
		// Game.height / (pixelsPerUnit * 5).
		if ((topDist = this.lowerY + Game.height * .5F / this.lowerZ) > (cy = Game.height / (this.pixelsPerUnit * 5F)))
			this.lowerY += cy - topDist;
		this.lowerX = this.startX;
		float leftDist;
		// Shifts the lower view right so its left edge, half a screen width left of lowerX, is not
		// left of minBound.
		if ((leftDist = this.lowerX - Game.width * .5F / this.lowerZ) < this.minBound)
			this.lowerX += this.minBound - leftDist;
		// The zoom step comes after both views are built, so they use the zoomCurrent of the
		// previous tick.
		float startZoom = zoomCurrent;
		minZoom = this.pixelsPerUnit;
		this.focusZ = minZoom + (this.startZ - minZoom) * this.zoomCurrent;
		this.focusY = this.startY;
		if ((topDist = this.focusY + Game.height * .5F / this.focusZ) > (cy = Game.height / (this.pixelsPerUnit * 5F)))
			this.focusY += cy - topDist;
		this.focusX = this.endX;
		float rightDist;
		// Mirror of the left-edge rule: the focus view's right edge is kept within maxBound.
		if ((rightDist = this.focusX + Game.width * .5F / this.focusZ) > this.maxBound)
			this.focusX += this.maxBound - rightDist;
		// Example: from .5 toward 1, zoomCurrent goes .566, .632 and so on, and reaches 1 on the
		// eighth tick when the last step is clamped.
		if (zoomTarget != zoomCurrent)
			if (zoomCurrent < zoomTarget) {
				zoomCurrent = Math.min(zoomTarget, startZoom + .066F);
			} else if (zoomCurrent > zoomTarget) {
				zoomCurrent = Math.max(zoomTarget, startZoom - .066F);
			}
		float endPos = this.position;
		if (this.state == 1) {
			// Each tick moves position by 33 * speed; at speed 20 that is 660, so a full pass from
			// 0 to 1e4 takes 16 ticks.
			if ((endPos += 33F * speed) >= 1e4F) {
				endPos = 1e4F;
				this.camX = this.cameraX;
				this.camY = this.cameraY;
				this.camZ = this.cameraZ;
				this.zoomBase = this.cameraZ;
				this.state = 0;
			}
			this.position = endPos;
		} else if (this.state == 4) {
			this.clamped = true;
		} else if (this.state == 2) {
			if ((endPos -= 33F * speed) <= 0F) {
				endPos = 0F;
				this.camX = this.cameraX;
				this.camY = this.cameraY;
				this.camZ = this.cameraZ;
				this.zoomBase = this.cameraZ;
				this.state = 0;
			}
			this.position = endPos;
		} else if (this.state == 3)
			this.applyFriction(33);
		Point bp;
		endPos = this.position;
		float mn = this.minBound;
		float mx = this.maxBound;
		// A position outside 0..1e4 stops the pan and switches to eased following.
		if (this.position < 0F) {
			this.clamped = true;
			this.speed = 0F;
		}
		if (this.position > 1e4F) {
			this.clamped = true;
			this.speed = 0F;
		}
		if (this.state != 4 && this.spanX != 0F) {
			float blend = endPos / 1e4F;
			float targetZoom = this.lowerZ + (this.focusZ - this.lowerZ) * blend;
			float targetX = this.lowerX + (this.focusX - this.lowerX) * blend;
			float targetY = this.lowerY + (this.focusY - this.lowerY) * blend;
			// When clamped, the view covers 11.55% of the gap per tick (from 0 toward 100 it reads
			// 11.55, then 21.77); otherwise it jumps straight to the target.
			float snap = this.clamped ? .1155F : 1F;
			this.camZ -= (this.camZ - targetZoom) * snap;
			this.camX -= (this.camX - targetX) * snap;
			this.camY -= (this.camY - targetY) * snap;
			this.cameraZ = this.camZ;
			this.cameraX = this.camX;
			this.cameraY = this.camY;
		}
		// state 4 keeps the selected body in view
		if (this.state == 4) {
			int i;
			// Without a selected index that has a body, the else branch returns the camera to
			// state 1 with a cooldown of 1000.
			if ((i = this.level.selectedIndex) >= 0 && this.level.bodies.elements[i] != null
					&& ((LevelBlock) this.level.bodies.elements[i]).body != null) {
				float bodyX = (bp = ((LevelBlock) this.level.bodies.elements[this.level.selectedIndex]).body.transform.position).x;
				float bodyY = bp.y;
				float s;
				// A positive gravityScale pushes the view toward the focus end each tick. Example:
				// s 1 and spanX 845 add about .001 to the fraction, which is 10 position units.
				if ((s = ((LevelBlock) this.level.bodies.elements[this.level.selectedIndex]).body.gravityScale) > 0F
						&& this.spanX != 0F)
					endPos = (endPos / 1e4F + .033F * s * 8F * 3.2F / this.spanX) * 1e4F;
				if (endPos >= 1e4F) {
					endPos = 1e4F;
					if (this.level.selectedIndex < 0) {
						this.camX = this.cameraX;
						this.camY = this.cameraY;
						this.camZ = this.cameraZ;
						this.zoomBase = this.cameraZ;
						this.state = 0;
					}
				}
				this.position = endPos;
				float blend = endPos / 1e4F;
				float targetZoom = this.lowerZ + (this.focusZ - this.lowerZ) * blend;
				float targetX = this.lowerX + (this.focusX - this.lowerX) * blend;
				float targetY = this.lowerY + (this.focusY - this.lowerY) * blend;
				this.camZ -= (this.camZ - targetZoom) * .1155F;
				this.camX -= (this.camX - targetX) * .1155F;
				this.camY -= (this.camY - targetY) * .1155F;
				this.cameraX = targetX;
				this.cameraY = targetY;
				// The half extents of 512 and 384 over camZ describe a 1024 by 768 view around
				// camX and camY.
				float camTop = this.camX - 512F / this.camZ;
				float camLeft = this.camY - 384F / this.camZ;
				float camRight = this.camX + 512F / this.camZ;
				float camBottom = this.camY + 384F / this.camZ;
				// The box grows to include the body, is clipped horizontally to
				// minBound..maxBound, and then takes the zoom that fits both its width and height.
				float top = Math.min(camTop, bodyX);
				float bottom = Math.min(camLeft, bodyY);
				float upper = Math.max(camRight, bodyX + 0F);
				float outer = Math.max(camBottom, bodyY + 0F);
				top = Math.max(mn, top);
				float lower = Math.min(mx, upper);
				// Example: a box 2048 wide and 768 high gives min(1024 / 2048, 768 / 768) = .5;
				// the absolute values keep a reversed box positive, and the fit never zooms in
				// past camZ.
				float outerY = Math.min(1024F / (lower - top) > 0F ? 1024F / (lower - top)
						: -(1024F / (lower - top)), 768F / (outer - bottom) > 0F ? 768F / (outer - bottom)
								: -(768F / (outer - bottom)));
				if (outerY > this.camZ)
					outerY = this.camZ;
				float cvx = (top + lower) * .5F;
				float cvy = (bottom + outer) * .5F;
				boolean adj = false;
				// If the fitted view crosses a bound, the box is rebuilt against that bound at the
				// fitted width, trimmed to the other bound, and the zoom is refitted to its width.
				if (cvx + 512.0 / outerY > mx) {
					lower = mx;
					top = mx - 1024F / outerY;
					adj = true;
					if (top < mn)
						top = mn;
				}
				if (cvx - 512.0 / outerY < mn) {
					top = mn;
					lower = mn + 1024F / outerY;
					adj = true;
					if (lower > mx)
						lower = mx;
				}
				if (adj) {
					float fitY = 1024F / (lower - top);
					outerY = fitY > 0F ? fitY : -fitY;
				}
				if (cvy - 384.0 / outerY < this.lowerLimit)
					cvy = this.lowerLimit + 384F / outerY;
				// Only the zoom is eased here; cameraX and cameraY took the blended target
				// directly above.
				this.zoomBase -= (this.zoomBase - outerY) * .1155F;
				this.cameraZ = this.zoomBase;
				// With the body at or beyond a bound, the eased values snap to the shown camera.
				if (bodyX >= mx || bodyX <= mn) {
					this.camZ = this.cameraZ;
					this.camX = this.cameraX;
					this.camY = this.cameraY;
				}
			} else {
				this.camX = this.cameraX;
				this.camY = this.cameraY;
				this.camZ = this.cameraZ;
				this.zoomBase = this.cameraZ;
				this.state = 1;
				this.cooldown = 1000;
			}
		}
		if (this.cameraZ < this.pixelsPerUnit)
			this.cameraZ = this.pixelsPerUnit;
		float camBottom = this.cameraY + 384F / this.cameraZ;
		float camLeft = this.cameraX - 512F / this.cameraZ;
		float camRight = this.cameraX + 512F / this.cameraZ;
		// Example: Game.height 768 and pixelsPerUnit 1 give 768 / 1.5625 = 491.52 as the greatest
		// bottom edge.
		float worldBottom = Game.height / (this.pixelsPerUnit * 5F * 320F / 1024F);
		this.panLimit = worldBottom;
		if (camBottom > worldBottom) {
			worldBottom = this.panLimit;
			this.cameraY += worldBottom - camBottom;
		}
		float rightLimit = this.maxBound;
		float leftLimit = this.minBound;
		// Right is clamped before left, so a view wider than the bounds ends with its left edge on
		// minBound.
		if (camRight > rightLimit)
			this.cameraX += rightLimit - camRight;
		if (camLeft < leftLimit)
			this.cameraX += leftLimit - camLeft;
	}

	/**
	 * A negative dir raises zoomTarget by .1 up to 1, a positive one lowers it down to 0, and zero
	 * does nothing; update then steps zoomCurrent toward it.
	 */
	public final void zoom(int dir) {
		if (dir < 0)
			zoomTarget = Math.min(1F, zoomTarget + .1F);
		else if (dir > 0)
			zoomTarget = Math.max(0F, zoomTarget - .1F);
	}

	public final void setState(int s) {
		camX = cameraX;
		camY = cameraY;
		camZ = cameraZ;
		zoomBase = cameraZ;
		state = s;
		if (s == 2) {
			if (level.slingshot.selectedIndex < 0 && level.slingshot.timer > boostLimit)
				level.slingshot.timer = boostLimit;
		}
	}

	/**
	 * Sets cooldown to -1, which stops the settle check until a positive cooldown is set again.
	 */
	public final void beginDrag(float y) {
		cooldown = -1;
		camX = cameraX;
		camY = cameraY;
		camZ = cameraZ;
		zoomBase = cameraZ;
		state = 3;
		elapsedTicks = 0;
		dragStart = y;
		lastDragPos = y;
		dragPos = y;
		if (level.slingshot.selectedIndex < 0 && level.slingshot.timer > boostLimit)
			level.slingshot.timer = boostLimit;
		camX = cameraX;
		camY = cameraY;
		camZ = cameraZ;
		zoomBase = cameraZ;
		// Maps cameraX back to a position so the drag starts from the view as seen. Example:
		// lowerX 0, focusX 1000 and cameraX 250 give 2500; if the two X values are within .001,
		// position is kept.
		float da = (da = focusX - lowerX) > 0F ? da : -da;
		if (da > .001)
			position = (cameraX - lowerX) / (focusX - lowerX) * 1e4F;
	}

	/**
	 * i is the time step: update passes 33, and endDrag passes 0 to apply the last movement
	 * without adding time.
	 */
	private void applyFriction(int i) {
		float endPos = position;
		elapsedTicks += i;
		float delta = dragPos - lastDragPos;
		if (spanX > 0F) {
			// Example: spanX 1000, cameraZ .5 and a delta of 50 move position back by 1000;
			// dragging toward larger y lowers position.
			endPos -= delta / (spanX * cameraZ) * 1e4F;
			clamped = false;
			// Past either end, only 70% of the overshoot is kept on each call, so -100 becomes
			// -70.
			if (endPos < 0F) {
				endPos -= endPos * .3F;
				clamped = true;
			}
			if (endPos > 1e4F) {
				endPos += (1e4F - endPos) * .3F;
				clamped = true;
			}
			position = endPos;
		}
		// Updated even when spanX is not positive, so the same movement is never applied twice.
		lastDragPos = dragPos;
	}

	public final void setDragPos(float y) {
		if (state == 3)
			dragPos = y;
	}

	public final void endDrag(float y) {
		if (state == 3) {
			camX = cameraX;
			camY = cameraY;
			camZ = cameraZ;
			zoomBase = cameraZ;
			state = 0;
			dragPos = y;
			float da = (da = dragPos - dragStart) > 0F ? da : -da;
			// A flick needs under 1000 elapsed, at least 10 pixels, and at least 25 pixels per
			// 1000 elapsed. Example: 200 pixels over 100 at cameraZ 1 give speed 20, and a move
			// toward smaller y pans toward 1e4.
			if (elapsedTicks < flickMaxTime && da >= flickMinDist
					&& da >= flickSpeedFactor * elapsedTicks / 1e3F) {
				speed = da / cameraZ / elapsedTicks * 10F;
				if (dragPos < dragStart) {
					camX = cameraX;
					camY = cameraY;
					camZ = cameraZ;
					zoomBase = cameraZ;
					state = 1;
				} else {
					camX = cameraX;
					camY = cameraY;
					camZ = cameraZ;
					zoomBase = cameraZ;
					state = 2;
					if (level.slingshot.selectedIndex < 0 && level.slingshot.timer > boostLimit)
						level.slingshot.timer = boostLimit;
				}
				clamped = false;
				if (position < 0F)
					clamped = true;
				if (position > 1e4F) {
					clamped = true;
					return;
				}
				return;
			}
			// state is 0 here, so a short press pans by position at speed 500: at or above 5e3
			// toward 0, below toward 1e4.
			if (elapsedTicks < maxHoldTime) {
				if (state == 1) {
					camX = cameraX;
					camY = cameraY;
					camZ = cameraZ;
					zoomBase = cameraZ;
					state = 2;
					if (level.slingshot.selectedIndex < 0 && level.slingshot.timer > boostLimit)
						level.slingshot.timer = boostLimit;
				} else if (state == 2) {
					camX = cameraX;
					camY = cameraY;
					camZ = cameraZ;
					zoomBase = cameraZ;
					state = 1;
				} else if (position >= 5e3F) {
					camX = cameraX;
					camY = cameraY;
					camZ = cameraZ;
					zoomBase = cameraZ;
					state = 2;
					if (level.slingshot.selectedIndex < 0 && level.slingshot.timer > boostLimit)
						level.slingshot.timer = boostLimit;
				} else if (position <= 5e3F) {
					camX = cameraX;
					camY = cameraY;
					camZ = cameraZ;
					zoomBase = cameraZ;
					state = 1;
				}
				speed = 500F;
				clamped = true;
				return;
			}
			// A slow drag applies its last movement, then pans at speed 20 toward 0 when position
			// is below 5e3 and toward 1e4 otherwise; cooldown 0 keeps the settle check off.
			applyFriction(0);
			cooldown = 0;
			if (position < 5e3F) {
				camX = cameraX;
				camY = cameraY;
				camZ = cameraZ;
				zoomBase = cameraZ;
				state = 2;
				if (level.slingshot.selectedIndex < 0 && level.slingshot.timer > boostLimit)
					level.slingshot.timer = boostLimit;
			} else {
				camX = cameraX;
				camY = cameraY;
				camZ = cameraZ;
				zoomBase = cameraZ;
				state = 1;
			}
			speed = 20F;
			clamped = true;
		}
	}

	public final void resetZoom() {
		zoomTarget = 1F;
		speed = 20F;
	}

	public final float toWorldX(float sx) {
		int sw = Game.width;
		// The sw / 2 terms cancel, leaving (sx - sw / 2) / cameraZ. Example: sw 1024, sx 640 and
		// cameraZ 2 give 64, so the result is cameraX / 20 + 10.
		float offset = sw / 2 + (sx - sw / 2) * (1.0F / cameraZ) - sw / 2;
		return cameraX / 20F + offset / 6.4F;
	}

	public final float toWorldY(float sy) {
		int sh = Game.height;
		float offset = sh / 2 + (sy - sh / 2) * (1.0F / cameraZ) - sh / 2;
		return cameraY / 20F + offset / 6.4F;
	}

	public final float offsetX(float value) {
		return value - cameraX;
	}

	public final float offsetY(float value) {
		return value - cameraY;
	}

	public final void saveZoom() {
		savedZoom = zoomTarget;
	}

	/**
	 * A saved zoom is restored only once, because it is cleared after use.
	 */
	public final void restoreZoom() {
		if (savedZoom >= 0F) {
			zoomTarget = savedZoom;
			savedZoom = -1F;
		}
	}

	public final void setEndX(float f) {
		endX = f;
	}

	public final void setStartY(float f) {
		startY = f;
	}

	public final void setStartZ(float f) {
		startZ = f;
	}

	public final void setStartX(float f) {
		startX = f;
	}

	public final void setEndY(float f) {
		endY = f;
	}

	public final void setEndZ(float f) {
		endZ = f;
	}

	/**
	 * Both bounds start at 0 and these calls only widen them, so minBound stays at most 0 and
	 * maxBound at least 0.
	 */
	public final void extendMinBound(float f) {
		minBound = Math.min(minBound, f);
	}

	public final void extendMaxBound(float f) {
		maxBound = Math.max(maxBound, f);
	}

	public static void onStart() {
	}

	public static void onStop() {
	}
}
