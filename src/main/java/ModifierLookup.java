/**
 * Resolves damage and velocity multipliers from material pair configuration.
 * Uses the data provider to look up material-specific factors for collision damage calculation.
 */
public final class ModifierLookup {
	private static DataNode provider;

	public static void setProvider(DataNode materials) {
		provider = materials;
	}

	/**
	 * Missing names give a neutral multiplier of 1.
	 */
	public static float getDamageMultiplier(String material, String damageTag) {
		if (material == null || damageTag == null) {
			return 1f;
		}
		DataNode node;
		// A factor applies only when the material section exists, has the multiplier node and
		// lists the tag; otherwise 1.
		if (provider.hasKey(material)
				&& (node = provider.getSection(material).getSectionOrNull("damageMultiplier")) != null
				&& node.hasKey(damageTag)) {
			return node.getFloatByKey(damageTag);
		}
		return 1f;
	}

	public static float getVelocityMultiplier(String material, String velocityTag) {
		if (material == null || velocityTag == null) {
			return 1f;
		}
		DataNode node;
		if (provider.hasKey(material)
				&& (node = provider.getSection(material).getSectionOrNull("velocityMultiplier")) != null
				&& node.hasKey(velocityTag)) {
			return node.getFloatByKey(velocityTag);
		}
		return 1f;
	}

}
