/**
 * Engine tolerances (world units, radians, seconds) and the material mixing rules.
 */
public final class PhysicsSettings {

    /** Allowed overlap and joint gap, so contacts stay stable. */
    public static final float linearSlop = 0.005F;
    /** Allowed joint angle error: two degrees. */
    public static final float angularSlop = 0.03490659F;
    /** Largest position correction per solver pass. */
    public static final float maxLinearCorrection = 0.2F;
    /** Largest angle correction per solver pass: eight degrees. */
    public static final float maxAngularCorrection = 0.13962634F;
    /** Largest move of a body in one step. */
    public static final float maxTranslation = 2.0F;
    /**
     * Square of maxTranslation (2 * 2), for comparing squared lengths without a square root.
     */
    public static final float maxTranslationSquared = 4.0F;
    /** Bodies slower than this may fall asleep. */
    public static final float linearSleepTolerance = 0.01F;
    /** Seconds a body must rest before it sleeps. */
    public static final float timeToSleep = 0.5F;
    /** Most contacts the time-of-impact solver pushes against at once. */
    public static final int maxTOIContacts = 32;

    /**
     * Geometric mean: zero on either side gives zero; 0.4 and 0.9 give 0.6.
     */
    public static float mixFriction(float friction1, float friction2) {
        return (float) Math.sqrt(friction1 * friction2);
    }

    /**
     * The larger value wins: 0.2 and 0.7 give 0.7.
     */
    public static float mixRestitution(float restitution1, float restitution2) {
        return restitution1 > restitution2 ? restitution1 : restitution2;
    }
}
