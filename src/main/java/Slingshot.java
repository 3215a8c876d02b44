/**
 * Picks the next waiting ball and carries it to the launcher. It then turns a drag around the
 * launcher into a launch velocity, stepping 33 ms per update.
 */
public final class Slingshot {
   /**
    * The launcher body. Its position is the origin for every drag offset and for the ball while it
    * is seated.
    */
   public LevelBlock seat;
   /**
    * Index into level.bodies of the ball on the launcher, or -1 when none is selected.
    */
   public int selectedIndex;
   private GameLevel level;
   /**
    * Set once no waiting ball is left; after that, update no longer tries to select one.
    */
   private boolean finished;
   private boolean seated;
   /**
    * Milliseconds until the next ball is picked. It counts down only while nothing is selected:
    * 3000 at the start, 1000 after a launch.
    */
   public int timer;
   /**
    * 0.9 of the selected ball's circle radius. It is used for the band tip and the lower pull
    * limit.
    */
   private float radius;
   /**
    * Target offset that dragDx and dragDy ease toward by 0.33 per update; at rest it is (-0.1,
    * 0.01).
    */
   private float goalDx;
   private float goalDy;
   public boolean dragging;
   private float lastX;
   private float lastY;
   /**
    * Current offset of the ball from the launcher, in world units.
    */
   private float dragDx;
   private float dragDy;
   private boolean dirty = false;
   /**
    * Where the ball lay when it was selected, which is the start of its glide.
    */
   private float pickupX;
   private float pickupY;
   /**
    * Milliseconds left of the returnDuration glide onto the launcher.
    */
   private float remainingTime;
   private static int returnDuration = 300;
   private static float maxDistance = 5.5F;
   /**
    * Despite its name, this is the shortest pull length that onRelease turns into a launch.
    */
   private static float minFlingSpeed = 2.5F;
   /**
    * Milliseconds before the stretch sound can play again; it drops by 33 on each seated update.
    */
   private float cooldown = 0.0F;
   private boolean flinging;
   private static int baseSpeed = 30;
   private static int trailColor = -13625848;

   public Slingshot(GameLevel level, LevelBlock seat) {
      this.level = level;
      this.seat = seat;
      this.selectedIndex = -1;
      this.finished = false;
      this.seated = false;
      this.dragging = false;
      this.flinging = false;
      if(this.dragDx != 0.0F || this.dragDy != 0.0F) {
         this.dirty = true;
      }

      this.goalDx = 0.0F;
      this.dragDx = 0.0F;
      this.goalDy = 0.0F;
      this.dragDy = 0.0F;
      this.goalDx = -0.1F;
      this.goalDy = 0.01F;
      // With 33 ms per update, the timer first reaches -3 after 91 updates, so the 92nd update
      // picks the first ball.
      this.timer = 3000;
      new World(new Point(0.0F, 0.0F), false);
   }

   public final void update() {
      if(this.selectedIndex < 0) {
         if(!this.finished) {
            if(this.timer <= 0) {
               // pick the waiting ball with the lowest start number
               byte lowestNumber = Byte.MAX_VALUE;
               int lowestIndex = -1;
               this.seated = false;

               // Empty slots and balls that are not waiting are skipped. A strict less-than keeps
               // the earlier index when start numbers tie.
               for(int index = 0; index < this.level.bodies.size; ++index) {
                  LevelBlock ball;
                  if((ball = (LevelBlock)this.level.bodies.elements[index]) != null && ball.waiting) {
                     if(ball.startNumber < lowestNumber) {
                        lowestNumber = ball.startNumber;
                        lowestIndex = index;
                     }
                  }
               }

               if(lowestIndex >= 0) {
                  this.selectedIndex = lowestIndex;
                  LevelBlock ball = (LevelBlock)this.level.bodies.elements[this.selectedIndex];
                  // Every velocity, force and torque is cleared, so the ball carries no motion
                  // into the glide.
                  ball.onSling = true;
                  GameplayScreen.sharedState.shotCountdown = 15000;
                  Body body = ball.body;
                  body.flags &= ~2;
                  body.sleepTime = 0.0F;
                  body.linearVelocity.setZero();
                  body.angularVelocity = 0.0F;
                  body.force.setZero();
                  body.torque = 0.0F;
                  ball.scoreBonus = 400;
                  this.remainingTime = (float)returnDuration;
                  this.pickupX = ball.body.transform.position.x;
                  this.pickupY = ball.body.transform.position.y;
                  this.radius = ((CircleShape)ball.getShape()).radius * 0.9F;
                  // This timer value is not used while a ball is selected; the countdown starts
                  // again from the value set after a launch.
                  this.timer = 10000;
                  this.flinging = false;
               } else {
                  // No ball is waiting, so finished stops further selection attempts.
                  this.selectedIndex = -1;
                  this.finished = true;
               }

               this.dragging = false;
            } else {
               this.timer -= 33;
            }
         }
      } else if(!this.seated) {
         // move the selected ball from where it lay onto the launcher
         LevelBlock ball = (LevelBlock)this.level.bodies.elements[this.selectedIndex];
         // The time cannot go below zero, so the last step lands exactly on the end point.
         this.remainingTime = Math.max(0.0F, this.remainingTime - 33.0F);
         float endX = this.seat.body.transform.position.x + this.dragDx;
         // The ball travels from where it lay (pickupX, pickupY) to the launcher plus the drag
         // offset. The share still to go is remainingTime / returnDuration. After 5 updates, 300 -
         // 165 = 135, so 45% of the gap remains. The end point is re-read from seat every
         // update, so the ball follows a launcher that moves.
         ball.body.transform.position.x = endX + this.remainingTime * (this.pickupX - endX) / (float)returnDuration;
         float endY = this.seat.body.transform.position.y + this.dragDy;
         ball.body.transform.position.y = endY + this.remainingTime * (this.pickupY - endY) / (float)returnDuration;
         if(this.remainingTime <= 0.0F) {
            ball.body.transform.position.x = endX;
            ball.body.transform.position.y = endY;
            this.seated = true;
            this.dirty = true;
         }
      } else if(this.seated) {
         // Once the ball is seated, it is pinned each update to the launcher position plus the
         // current drag offset.
         this.cooldown -= 33.0F;
         LevelBlock ball = (LevelBlock)this.level.bodies.elements[this.selectedIndex];
         ball.body.transform.position.x = this.seat.body.transform.position.x + this.dragDx;
         ball.body.transform.position.y = this.seat.body.transform.position.y + this.dragDy;
         Body body = ball.body;
         Point position = new Point(this.seat.body.transform.position.x + this.dragDx, this.seat.body.transform.position.y + this.dragDy);
         // When the world flags have bit 2 set, this block is skipped, but the position fields
         // written above still move the ball.
         if((body.world.flags & 2) != 2) {
            // place the body and bring its sweep and fixtures up to date
            body.transform.rotation.setAngle(0.0F);
            body.transform.position.setChained(position);
            Pose transform = body.transform;
            Point localCenter = body.sweep.localCenter;
            Point center = body.sweep.center;
            // The mass center is the position plus the rotated local center. With angle 0 that is
            // simply position + localCenter.
            float centerY = transform.position.y + transform.rotation.col1.y * localCenter.x + transform.rotation.col2.y * localCenter.y;
            center.x = transform.position.x + transform.rotation.col1.x * localCenter.x + transform.rotation.col2.x * localCenter.y;
            center.y = centerY;
            // Copying the center into center0 leaves nothing to interpolate, so the move
            // counts as a jump rather than a sweep. Syncing each fixture with the same transform
            // twice bounds it only at the new spot.
            body.sweep.center0.setChained(body.sweep.center);
            body.sweep.angle = 0.0F;
            body.sweep.angle0 = 0.0F;
            Broadphase context = body.world.contactManager.broadphase;

            for(Fixture fixture = body.fixtureList; fixture != null; fixture = fixture.next) {
               fixture.synchronize(context, body.transform, body.transform);
            }

            // New contacts are searched right after the fixtures are re-bounded, so overlaps at
            // the new spot are picked up.
            body.world.contactManager.findNewContacts();
         }

         new Point(-this.dragDx, -this.dragDy);
         if(this.dragging) {
            float dx = this.dragDx;
            float dy = this.dragDy;
            if(this.dragDx != dx || this.dragDy != dy) {
               this.dirty = true;
            }

            this.goalDx = dx;
            this.dragDx = dx;
            this.goalDy = dy;
            this.dragDy = dy;
         }

         // onRelease only sets flinging; the launch itself happens on the next update.
         if(this.flinging) {
            Platform.onTick();
            float dirX = -this.dragDx;
            float dirY = -this.dragDy;
            float length = (float)Math.sqrt((double)(dirX * dirX + dirY * dirY));
            // The launch goes opposite to the pull, and its speed grows linearly with pull length.
            // A full pull of 5.5 gives 46.25; a pull of 2.75 gives 23.125.
            float speed = 46.25F * (length / maxDistance);
            Point launchVelocity = new Point(speed * dirX / length, speed * dirY / length);
            Body launched = ball.body;
            // Bit 0x10 is cleared and the mass is recomputed before any velocity is set. Velocity
            // is applied only to bodies whose type is not 0.
            launched.flags &= ~0x10;
            launched.resetMassData();
            Body moving = ball.body;
            if(moving.type != 0) {
               if(Point.dot(launchVelocity, launchVelocity) > 0.0F) {
                  if((moving.flags & 2) == 0) {
                     moving.flags |= 2;
                     moving.sleepTime = 0.0F;
                  }
               }

               moving.linearVelocity.setChained(launchVelocity);
            }

            // After launch the ball uses double gravity, and its fixture gets the ball's own
            // restitution and friction.
            ball.body.gravityScale = 2.0F;
            ball.body.fixtureList.restitution = ball.restitution;
            ball.body.fixtureList.friction = ball.friction;
            ball.onSling = false;
            ball.waiting = false;
            ball.scoreBonus = 800;
            ball.collided = false;
            ball.playHitSound((short)2);
            // The launched ball's index is handed to the level, and this controller goes back to
            // waiting for a new selection.
            this.level.selectedIndex = this.selectedIndex;
            this.level.abilityState = 0;
            this.selectedIndex = -1;
            this.flinging = false;
            this.dragging = false;
            this.seated = false;
            // The drag goal returns to the resting offset and the next pick comes 1000 ms later.
            this.goalDx = -0.1F;
            this.goalDy = 0.01F;
            this.timer = 1000;
            GameplayScreen.sharedState.shotCountdown = 15000;
            if(this.dragDx < 0.0F) {
               LevelCamera camera = this.level.camera;
               // After a pull to the left, the camera speed is 1000 × (focusX − ball x) / max(10,
               // launch x velocity), then halved. For example, a gap of 40 at velocity 40 gives
               // 1000, then 500. The max keeps the divisor at least 10.
               camera.speed = 1000.0F * (this.level.camera.focusX - ball.body.transform.position.x) / Math.max(10.0F, launchVelocity.x);
               this.level.camera.speed *= 0.5F;
               this.level.camera.setState(4);
               this.level.camera.cooldown = 1000;
            }

            this.level.particles.removeExpired();
         }
      }

      // Easing moves 0.33 per update and is clamped by min and max, so it stops exactly on the
      // goal. From 0 toward -0.1 it arrives in one step.
      if(this.dragDx != this.goalDx) {
         if(this.dragDx < this.goalDx) {
            this.dragDx = Math.min(this.goalDx, this.dragDx + 0.33F);
         } else {
            this.dragDx = Math.max(this.goalDx, this.dragDx - 0.33F);
         }

         this.dirty = true;
      }

      if(this.dragDy != this.goalDy) {
         if(this.dragDy < this.goalDy) {
            this.dragDy = Math.min(this.goalDy, this.dragDy + 0.33F);
         } else {
            this.dragDy = Math.max(this.goalDy, this.dragDy - 0.33F);
         }

         this.dirty = true;
      }

   }

   public final boolean onPress(float x, float y) {
      // A press counts when it lands within 2 × maxDistance = 11 of the launcher, even if no ball
      // is seated; a drag starts only when one is. lastX and lastY are stored for every press.
      float dx = this.seat.body.transform.position.x - x;
      float dy = this.seat.body.transform.position.y - y;
      float distance = (float)Math.sqrt((double)(dx * dx + dy * dy));
      this.lastX = x;
      this.lastY = y;
      if(distance < maxDistance * 2.0F) {
         if(this.seated) {
            this.dragging = true;
            ((LevelBlock)this.level.bodies.elements[this.selectedIndex]).scoreBonus = 400;
            // The first stretch sound can play once 250 ms of seated updates have passed.
            this.cooldown = 250.0F;
            float offsetX = x - this.seat.body.transform.position.x;
            float offsetY = y - this.seat.body.transform.position.y;
            if(this.dragDx != offsetX || this.dragDy != offsetY) {
               this.dirty = true;
            }

            this.goalDx = offsetX;
            this.dragDx = offsetX;
            this.goalDy = offsetY;
            this.dragDy = offsetY;
            // An offset longer than maxDistance is scaled back along the same direction. For
            // example, (6, 8) with distance 10 becomes (3.3, 4.4), whose length is 5.5.
            if(distance > maxDistance) {
               float clampedX = this.dragDx * maxDistance / distance;
               float clampedY = this.dragDy * maxDistance / distance;
               if(this.dragDx != clampedX || this.dragDy != clampedY) {
                  this.dirty = true;
               }

               this.goalDx = clampedX;
               this.dragDx = clampedX;
               this.goalDy = clampedY;
               this.dragDy = clampedY;
            }
         }

         return true;
      } else {
         return false;
      }
   }

   public final boolean onRelease(float x, float y) {
      if(!this.dragging) {
         return false;
      } else {
         this.updateDrag(x, y);
         // The final position is applied first. A pull of 2.5 or less cancels the drag and zeroes
         // both offset and goal; a longer pull marks the fling and returns true.
         if((float)Math.sqrt((double)(this.dragDx * this.dragDx + this.dragDy * this.dragDy)) > minFlingSpeed) {
            this.flinging = true;
            return true;
         } else {
            this.dragging = false;
            this.dragDx = 0.0F;
            this.dragDy = 0.0F;
            this.goalDx = 0.0F;
            this.goalDy = 0.0F;
            return false;
         }
      }
   }

   public final boolean updateDrag(float x, float y) {
      // In mode 1 the pointer moves only half as far from the press point. For example, lastX 10
      // and x 14 give 12. lastX changes only in onPress, so the halving is always measured from
      // the press.
      if(LevelData.inputMode == 1) {
         x = (x - this.lastX) / 2.0F + this.lastX;
         y = (y - this.lastY) / 2.0F + this.lastY;
      }

      if(LevelData.inputMode == 2) {
         this.level.camera.offsetX(x);
         this.level.camera.offsetY(y);
         // In mode 2 screen coordinates are measured from the screen center, and 120 pixels map to
         // maxDistance. For example, x = width / 2 + 60 gives seat x + 2.75.
         x = this.seat.body.transform.position.x + (x - Game.width / 2) * maxDistance / 120.0F;
         y = this.seat.body.transform.position.y + (y - Game.height / 2) * maxDistance / 120.0F;
      }

      if(this.dragging) {
         float previousLength = (float)Math.sqrt((double)(this.dragDx * this.dragDx + this.dragDy * this.dragDy));
         float offsetX = x - this.seat.body.transform.position.x;
         float offsetY = y - this.seat.body.transform.position.y;
         if(this.dragDx != offsetX || this.dragDy != offsetY) {
            this.dirty = true;
         }

         this.goalDx = offsetX;
         this.dragDx = offsetX;
         this.goalDy = offsetY;
         this.dragDy = offsetY;
         float length;
         if((length = (float)Math.sqrt((double)(this.dragDx * this.dragDx + this.dragDy * this.dragDy))) > maxDistance) {
            float clampedX = this.dragDx * maxDistance / length;
            float clampedY = this.dragDy * maxDistance / length;
            if(this.dragDx != clampedX || this.dragDy != clampedY) {
               this.dirty = true;
            }

            this.goalDx = clampedX;
            this.dragDx = clampedX;
            this.goalDy = clampedY;
            this.dragDy = clampedY;
         }

         // keep the pulled ball from sinking into the launcher below it
         float limitX = 0.5F + this.radius;
         // When the pull is within 0.5 + radius of the launcher's center horizontally and dragDy
         // exceeds 3 − radius, the offset is scaled down so dragDy equals that limit. For example,
         // with radius 1 the offset (1, 4) becomes (0.5, 2).
         float limitY = 3.0F - (this.radius + 0.0F);
         if((this.dragDx > 0.0F ? this.dragDx : -this.dragDx) < limitX && this.dragDy > limitY) {
            float scale = limitY / this.dragDy;
            float scaledX = this.dragDx * scale;
            float scaledY = this.dragDy * scale;
            if(this.dragDx != scaledX || this.dragDy != scaledY) {
               this.dirty = true;
            }

            this.goalDx = scaledX;
            this.dragDx = scaledX;
            this.goalDy = scaledY;
            this.dragDy = scaledY;
         }

         // The stretch sound plays only when the cooldown has run out, the pull grew, and it is
         // longer than 2.75. After that it waits 3000 ms.
         if(this.cooldown <= 0.0F && length > previousLength && length > maxDistance * 0.5F) {
            this.cooldown = 3000.0F;
            SoundManager.play(31);
         }

         return true;
      } else {
         return false;
      }
   }

   public final void drawBack() {
      DrawState.pushMatrix();
      Point position;
      // Drawn in the launcher's frame at 1/8 scale; the back image is followed by the back half of
      // the band.
      DrawState.translate((position = this.seat.body.transform.position).x, position.y);
      Gfx.markDirty();
      DrawState.scale(0.125F);
      DrawState.drawImageAt(155, -15.0F, -15.0F);
      this.drawBand(true);
      DrawState.popMatrix();
   }

   public final void drawFront() {
      DrawState.pushMatrix();
      Point position;
      // The front image and front band are drawn at the same 1/8 scale, after drawBack's half.
      DrawState.translate((position = this.seat.body.transform.position).x, position.y);
      DrawState.scale(0.125F);
      DrawState.drawImageAt(156, -15.0F, -15.0F);
      this.drawBand(false);
      DrawState.popMatrix();
   }

   /**
    * Draws the aim band as a four-point strip, from the drag tip to a base point that sits left
    * (back) or right (front) of the launcher.
    */
   private void drawBand(boolean back) {
      DrawState.setColor(trailColor);
      float length = (float)Math.sqrt((double)(this.dragDx * this.dragDx + this.dragDy * this.dragDy));
      float tipX = this.dragDx;
      float tipY = this.dragDy;
      // When a ball is seated, the tip is pushed out by the radius along the pull, to the side of
      // the ball away from the launcher.
      if(this.seated && length > 0.0F) {
         tipX += this.radius * (this.dragDx / length);
         tipY += this.radius * (this.dragDy / length);
      }

      // Multiplying by 8 undoes the 0.125 scale the callers set, so the tip is in the same units
      // as the images and the base point.
      float endX = tipX * 8.0F;
      float endY = tipY * 8.0F;
      // The band gets narrower as it is pulled: 4 at rest and 2 at the full 5.5 pull.
      float halfWidth = (10.0F - 5.0F * length / maxDistance) * 0.4F;
      float baseX;
      if(back) {
         baseX = -20.0F;
      } else {
         baseX = 15.0F;
      }

      // The base sits at x -8 for the back band and 6 for the front one, both at y 2.
      baseX = baseX * 0.4F;
      Point tip = Point.obtain();
      Point base = Point.obtain();
      Point side = Point.obtain();
      tip.set(endX, endY);
      base.set(baseX, 2.0F);
      side.setDifference(base, tip);
      // side is set perpendicular to the base-to-tip line; the four points lie on both sides of
      // tip and base along it.
      side.setPerpendicular(side, halfWidth / side.length());
      DrawState.setDrawMode(2);
      DrawState.addPoint(tip.x - side.x, tip.y - side.y);
      DrawState.addPoint(tip.x + side.x, tip.y + side.y);
      DrawState.addPoint(base.x - side.x, base.y - side.y);
      DrawState.addPoint(base.x + side.x, base.y + side.y);
      DrawState.clearDrawMode();
      // Matches the three Point.obtain calls above.
      Point.trimPool(3);
   }

   /**
    * Only the drag offset and goal are cleared; the selected ball and the seated state are kept.
    */
   public final void reset() {
      this.dragging = false;
      this.dragDx = 0.0F;
      this.dragDy = 0.0F;
      this.goalDx = 0.0F;
      this.goalDy = 0.0F;
   }
}
