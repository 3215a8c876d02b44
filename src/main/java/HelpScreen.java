public final class HelpScreen extends Screen {

	/**
	 * cardImage 0 means nothing is loaded, and cardIndex -1 means no card remains.
	 */
	private int cardMask, cardIndex, cardImage;
	private boolean closeParent;

	private static final int[] CARD_IMAGES = {
		423, 424, 425, 427, 426
	};

	public HelpScreen() {
		super(12);
	}

	public final void onEnter(int from) {
		GameplayScreen.requestGameplayGroups(game);
	}

	/**
	 * The 66 given here is the value onPointer compares the handlePointer result against.
	 */
	private Node okButton = Button.create(422, 66);

	public final void resume() {
		okButton.layout();
		okButton.bounds[0] = 225;
		okButton.bounds[1] = 164;
	}

	public final void leave() {
		// Frees the loaded image on leaving so update reloads for the current index.
		Resources.unload(2, cardImage);
		cardImage = 0;
	}

	public final void onPointer(int event, int x, int y) {
		if (okButton.handlePointer(event, x, y) == 66) {
			// next card
			Resources.unload(2, cardImage);
			cardImage = 0;

			Preferences.markHelpSeen(cardIndex);

			// Advances to the next set bit above the current index; -1 when none remain.
			int next = cardIndex + 1;
			// Bits 5..31 of cardMask are always clear, so the scan stops at index 4. A mask of
			// 0b10100 shows card 2, then card 4, then closes.
			int i = next;
			while (i < 32) {
				if ((cardMask & (1 << i)) != 0) {
					next = i;
					break;
				}
				i++;
			}
			if (i == 32) {
				next = -1;
			}

			cardIndex = next;
			// With no cards left the screen closes, and with closeParent set it pops one more screen.
			if (cardIndex < 0) {
				game.popScreen();
				if (closeParent) {
					game.popScreen();
				}
			}
		}
	}

	public final void update() {
		okButton.update();
		// The zero check loads each card once, and the index check keeps -1 out of CARD_IMAGES.
		if (cardImage == 0 && cardIndex >= 0) {
			// Only five ids exist, which is why showCards keeps the low five bits.
			cardImage = CARD_IMAGES[cardIndex];
			Resources.load(2, cardImage);
		}
	}

	public final void draw() {
		game.getScreen(8).draw();

		Gfx.setArgbColor(-2147483584);
		ScissorStack.fillTarget();
		Gfx.setRgbColor(0x000000);

		int w = Gfx.getTargetWidth();
		int h = Gfx.getTargetHeight();
		// Centres a 293x140 image on the canvas.
		int x = w - 293 >> 1;
		int y = h - 140 >> 1;

		if (Resources.isLoaded(2, cardImage)) {
			Gfx.drawImage(cardImage, x, y);
		}

		okButton.drawAt(0, 0);
	}

	public final boolean showCards(int mask, boolean closeParent) {
		// Only bits 0..4 are kept, matching the five entries of CARD_IMAGES.
		mask &= 0x1f;

		cardMask = mask;

		int next = 0;
		int i = next;
		while (i < 32) {
			if ((cardMask & (1 << i)) != 0) {
				next = i;
				break;
			}
			i++;
		}
		if (i == 32) {
			next = -1;
		}

		cardIndex = next;
		this.closeParent = closeParent;

		// Returns false when the mask has no bits set, so there is nothing to show.
		return cardIndex >= 0;
	}

}
