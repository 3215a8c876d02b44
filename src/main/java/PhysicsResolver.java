/**
 * Handles physics response when two bodies collide.
 * Computes the force of impact from the relative momentum of both bodies,
 * then applies damage or other effects based on block types and materials.
 */
public final class PhysicsResolver {
	/**
	 * These scratch vectors are shared and overwritten by every call, so their values are only
	 * meaningful inside one resolveCollision call.
	 */
	private static Point impulseA = new Point(), impulseB = new Point();

	/**
	 * canCollide with damage testing decides first whether anything happens. The collision is then
	 * handled by case: both blocks controllable, exactly one controllable, or neither.
	 */
	public static void resolveCollision(Contact contact) {
		if (canCollide(contact, true)) {
			LevelBlock blockA = (LevelBlock) contact.fixtureA.body.userData;
			LevelBlock blockB = (LevelBlock) contact.fixtureB.body.userData;
			boolean controllableA = blockA.isControllable(), controllableB = blockB.isControllable();
			blockA.collided = true;
			blockB.collided = true;
			LevelBlock source, target;
			if (controllableA && controllableB) {
				if (blockA.body.linearVelocity.lengthSquared() > blockB.body.linearVelocity.lengthSquared()) {
					blockA.body.linearVelocity.length();
				} else {
					blockB.body.linearVelocity.length();
				}
				applyImpact(blockA, blockB, 0f);
				return;
			} else if (controllableA || controllableB) {

				source = controllableA ? blockA : blockB;
				target = controllableA ? blockB : blockA;

				// The damage multiplier scales only the source's momentum; with no configured
				// factor it is 1.
				float multiplier = ModifierLookup.getDamageMultiplier(source.damageFactorsName, target.materialName);
				ModifierLookup.getVelocityMultiplier(source.damageFactorsName, target.materialName);

				impulseA.set(source.body.linearVelocity);
				impulseA.scale(source.body.mass);
				impulseA.scale(multiplier);
				impulseB.set(target.body.linearVelocity);
				impulseB.scale(target.body.mass);
				impulseA.subtract(impulseB);

				// Impact is the length of the momentum difference divided by 10. For example, a
				// source of mass 2 moving at (10, 0) with multiplier 1 against a resting target
				// gives 20 / 10 = 2.
				float impact = impulseA.length() / 10f;
				float damage;
				// Only impact above the target's defence damages it; otherwise damage stays zero
				// or negative and applyImpact skips its damage effects.
				if ((damage = impact - target.defence) > 0) {
					float health = target.health;
					float healthLeft = health - damage;
					target.health = healthLeft;
					if (healthLeft < 0) {
						// Overkill becomes the fraction of the source's velocity it keeps. For
						// example, healthLeft -5, mass 2 and impact 10 give 5 / 2 / 10 * 10 = 2.5,
						// then 4.375 after the 1.75 factor, capped at 1.
						float keptVelocity = -healthLeft / source.body.mass / impact * 10f;
						keptVelocity *= 1.75f;
						if (keptVelocity > 1f) {
							keptVelocity = 1f;
						}
						impulseA.set(source.body.linearVelocity);
						impulseA.scale(keptVelocity);
						// push the source body on through the destroyed target
						if (source.body.type != 0) {
							// A non-zero push on a body whose flag bit 2 is clear sets that bit
							// and resets its sleep timer before the velocity is added; bodies of
							// type 0 get no push.
							if (Point.dot(impulseA, impulseA) > 0f) {
								if ((source.body.flags & 2) == 0) {
									source.body.flags |= 2;
									source.body.sleepTime = 0f;
								}
							}
							source.body.linearVelocity.add(impulseA);
						}
						// the damage dealt is limited to the health the target had left
						damage = health;
						// Disabling the contact lets the source carry on through the destroyed
						// target instead of being stopped by it.
						contact.setEnabled(false);
					}
				}
				// Only whole units of damage count, so 7.8 becomes 7.
				damage = (float) Math.floor(damage);
				applyImpact(source, target, damage);
				return;
			}

			impulseA.set(blockA.body.linearVelocity);
			impulseA.scale(blockA.body.mass);
			impulseB.set(blockB.body.linearVelocity);
			impulseB.scale(blockB.body.mass);
			impulseA.subtract(impulseB);

			float impact = impulseA.length() / 10f;
			// An impact of -1 is below any non-negative defence, so an egg grenade meeting a block
			// with restitution above 1 damages neither of them.
			if (blockA.isEggGrenade() && blockB.restitution > 1f || blockB.isEggGrenade() && blockA.restitution > 1f) {
				impact = -1f;
			}

			// Each block is tested against its own defence using the same impact.
			boolean hit = impact >= blockA.defence;
			if (hit) {
				blockA.applyDamage(impact, true, true);
			}
			hit = impact >= blockB.defence;
			if (hit) {
				blockB.applyDamage(impact, true, true);
			}
			return;
		}
	}

	/**
	 * The hit effect at the source is sized 0.5 + damage / 20, capped at 2, so damage 10 gives 1.0
	 * and damage 30 or more gives 2.
	 */
	private static void applyImpact(LevelBlock source, LevelBlock target, float damage) {
		GameplayScreen.sharedState.world.particles.spawn(source.particleType,
				source.body.transform.position.x,
				source.body.transform.position.y,
				source.getEffectSize(),
				Math.min(2f, 0.5f + Math.max(0f, damage) / 20f));
		// A controllable black bird arms on damage, or on touching a static body once it is off
		// the sling and not waiting. The timerDuration and exploding checks stop it from arming
		// twice.
		if ((source.isControllable() && (damage > 0
				|| target.hasStaticBody() && (!source.waiting && !source.onSling)))) {
			if (source.isBlackBird() && source.timerDuration <= 0 && !source.exploding && !source.waiting && !source.onSling) {
				// arm the delayed explosion
				source.timerDuration = 2000;
				source.timerElapsed = 0;
				source.exploding = true;

			}
		}
		// Any damaging hit sets an egg grenade's health to 0, whether it is the source or the
		// target.
		if (source.isEggGrenade() && damage > 0) {
			source.health = 0;
		}
		if (target.isControllable() && damage > 0) {
			if (target.isBlackBird() && target.timerDuration <= 0 && !target.exploding && !target.waiting && !target.onSling) {
				// arm the delayed explosion
				target.timerDuration = 2000;
				target.timerElapsed = 0;
				target.exploding = true;
			}
		}
		if (target.isEggGrenade() && damage > 0) {
			target.health = 0;
		}
		if (damage > 0) {
			// The step grows by 0.01 per whole unit of damage and reaches the 0.5 cap at 50 or
			// more units of damage.
			float smokeSize = 1f + Math.min(0.5f, (int) damage * 10 / 1000f);
			GameplayScreen.sharedState.world.particles.spawn(11, target.body.transform.position.x, target.body.transform.position.y - 1f, smokeSize, smokeSize / 4f);
		}
	}

	/**
	 * Returning false ignores the contact; damageTest adds the at-rest and both-controllable
	 * checks, which apply only when damage is being decided.
	 */
	public static boolean canCollide(Contact contact, boolean damageTest) {
		LevelBlock a, b;
		a = ((LevelBlock) contact.fixtureA.body.userData);
		b = ((LevelBlock) contact.fixtureB.body.userData);
		// If either block is the ground, the collision is always allowed and the checks below are
		// skipped; a body with no block goes on to the null check.
		if (a == null || b == null || !a.isGround() && !b.isGround()) {
		} else {
			return true;
		}
		if (a == null || b == null) {
			return false;
		}
		// Blocks pushed below zero health, as an overkill hit leaves its target, stop colliding
		// with anything.
		if (a.health < 0 || b.health < 0) {
			return false;
		}

		if (a.onSling || b.onSling) {
			return false;
		}

		if (a.isControllable() && b.isSleeping()) {
			return false;
		}
		if (b.isControllable() && a.isSleeping()) {
			return false;
		}
		if (a.isControllable() && b.waiting) {
			return false;
		}
		if (b.isControllable() && a.waiting) {
			return false;
		}

		// Two small blue birds pass through each other until at least one of them has collided.
		if (a.isSmallBlueBird() && b.isSmallBlueBird()) {
			if (a.hasNotCollided() && b.hasNotCollided()) {
				return false;
			}
		}

		if (a.isBasicBird() && b.isEggGrenade() || b.isBasicBird() && a.isEggGrenade()) {
			return false;
		}

		if (damageTest) {
			// When both blocks are nearly at rest (threshold 10), the contact produces no damage.
			if (a.isAtRest(10f) && b.isAtRest(10f)) {
				return false;
			}

			if (a.isControllable() && b.isControllable()) {
				return false;
			}
		}

		return true;
	}

}
