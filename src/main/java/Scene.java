/**
 * Each child gets a size array: [0],[1] fixed offset, [2],[3] anchor on this scene's size, [4],[5]
 * anchor on the child's own size, all 16.16 fixed point.
 */
public final class Scene extends ConstrainedContainer{
	private int childHitMargin;

	public Scene() {
		childHitMargin = 0;
	}

	public final void addChild(Node obj) {
		int[] mat = allocConstraints();
		// 0x8000 is one half, so the child is centred: e.g. scene 320 wide, child 100 gives 160 -
		// 50 = 110.
		mat[2] = 0x8000;
		mat[3] = 0x8000;
		mat[4] = 0x8000;
		mat[5] = 0x8000;
		mat[0] = 0;
		mat[1] = 0;
		super.addChild(obj);
	}

	public final void addAligned(Node obj, int alignX, int alignY) {
		int[] mat = allocConstraints();
		mat[2] = alignX;
		mat[3] = alignY;
		mat[4] = alignX;
		mat[5] = alignY;
		mat[0] = 0;
		mat[1] = 0;
		super.addChild(obj);
	}

	public final void addAligned(Node obj, int alignX, int alignY, int px, int py) {
		int[] mat = allocConstraints();
		mat[2] = alignX;
		mat[3] = alignY;
		mat[4] = alignX;
		mat[5] = alignY;
		mat[0] = px;
		mat[1] = py;
		super.addChild(obj);
	}

	public final void addAt(Node obj, int pivotX, int pivotY, int px, int py) {
		int[] mat = allocConstraints();
		mat[2] = 0;
		mat[3] = 0;
		mat[4] = pivotX;
		mat[5] = pivotY;
		mat[0] = px;
		mat[1] = py;
		super.addChild(obj);
	}

	public final void layout() {
		super.layout();
	}

	/**
	 * Children are laid out first so their sizes are known before the second pass places them.
	 */
	public final void setSize(int width, int height) {
		bounds[2] = width;
		bounds[3] = height;
		for (int _i = 0; children != null && _i < children.size; _i++) {
			Node child = (Node)children.elements[_i];
			if (child == null)
				break;
			child.layout();
			if (child.getHitMargin() > childHitMargin)
				childHitMargin = child.getHitMargin();
		}
		for (int _i = 0; children != null && _i < children.size; _i++) {
			Node child = (Node)children.elements[_i];
			if (child == null)
				break;
			int[] sz = getConstraints(_i);
			if (sz[6] > 0 || sz[7] > 0)
				child.setSize(sz[6] > 0 ? bounds[2] : child.bounds[2], sz[7] > 0 ? bounds[3] : child.bounds[3]);
			// place the child by its anchors (16.16 fixed point) plus the fixed offset
			for (int i = 0; i < 2; i++) {
				// Example: scene width 320, anchor 0x10000, child width 40, self anchor 0x10000,
				// offset -10 gives 320 - 40 - 10 = 270.
				child.bounds[i] = (bounds[i + 2] * sz[i + 2] - child.bounds[i + 2] * sz[i + 4] >> 16) + sz[i];
			}
		}
	}

	public final int getHitMargin() {
		return childHitMargin;
	}
}
