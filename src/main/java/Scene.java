/**
 * Lays out children in a fixed-size box using per-child constraint arrays. Slots 0–1 hold a pixel
 * offset, 2–3 an anchor in the scene, 4–5 a pivot in the child (both in 16.16 fixed point), and
 * 6–7 stretch flags. The add methods only fill these constraints. setSize then lays out each
 * child, stretches it if flagged, and places it so that its pivot lands on the anchor plus the
 * offset.
 */
public final class Scene extends ConstrainedContainer{
	private int childHitMargin;

	public Scene() {
		childHitMargin = 0;
	}

	/**
	 * Anchor and pivot of 0x8000 centre the child in the scene.
	 */
	public final void addChild(Node obj) {
		int[] constraints = allocConstraints();
		constraints[2] = 0x8000;
		constraints[3] = 0x8000;
		constraints[4] = 0x8000;
		constraints[5] = 0x8000;
		constraints[0] = 0;
		constraints[1] = 0;
		super.addChild(obj);
	}

	public final void addAligned(Node obj, int alignX, int alignY) {
		int[] constraints = allocConstraints();
		constraints[2] = alignX;
		constraints[3] = alignY;
		constraints[4] = alignX;
		constraints[5] = alignY;
		constraints[0] = 0;
		constraints[1] = 0;
		super.addChild(obj);
	}

	public final void addAligned(Node obj, int alignX, int alignY, int px, int py) {
		int[] constraints = allocConstraints();
		constraints[2] = alignX;
		constraints[3] = alignY;
		constraints[4] = alignX;
		constraints[5] = alignY;
		constraints[0] = px;
		constraints[1] = py;
		super.addChild(obj);
	}

	/**
	 * An anchor of 0 measures px and py from the scene's top-left, while the pivot chooses which
	 * point of the child sits there.
	 */
	public final void addAt(Node obj, int pivotX, int pivotY, int px, int py) {
		int[] constraints = allocConstraints();
		constraints[2] = 0;
		constraints[3] = 0;
		constraints[4] = pivotX;
		constraints[5] = pivotY;
		constraints[0] = px;
		constraints[1] = py;
		super.addChild(obj);
	}

	public final void layout() {
		super.layout();
	}

	public final void setSize(int width, int height) {
		bounds[2] = width;
		bounds[3] = height;
		// Both loops stop at the first null child. childHitMargin only ever grows, so it keeps the
		// largest margin seen.
		for (int index = 0; children != null && index < children.size; index++) {
			Node child = (Node)children.elements[index];
			if (child == null)
				break;
			child.layout();
			if (child.getHitMargin() > childHitMargin)
				childHitMargin = child.getHitMargin();
		}
		for (int index = 0; children != null && index < children.size; index++) {
			Node child = (Node)children.elements[index];
			if (child == null)
				break;
			int[] constraints = getConstraints(index);
			// A stretch flag makes the child as wide or tall as the scene on that axis.
			if (constraints[6] > 0 || constraints[7] > 0)
				child.setSize(constraints[6] > 0 ? bounds[2] : child.bounds[2], constraints[7] > 0 ? bounds[3] : child.bounds[3]);
			// place the child by its anchors (16.16 fixed point) plus the fixed offset
			for (int i = 0; i < 2; i++) {
				// For example, a 240-wide scene, anchor 0x8000, a 100-wide child and pivot 0x8000
				// give (240·0x8000 − 100·0x8000) >> 16 = 70.
				child.bounds[i] = (bounds[i + 2] * constraints[i + 2] - child.bounds[i + 2] * constraints[i + 4] >> 16) + constraints[i];
			}
		}
	}

	public final int getHitMargin() {
		return childHitMargin;
	}
}
