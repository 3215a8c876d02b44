/**
 * Builds a menu of toggles whose starting selections come from LevelData. The selections are
 * written back to LevelData and SoundManager only when action 66 (Continue) arrives. Back (67)
 * pops one screen, 64 pops three and Continue pops two. The gameplay screen (8) is drawn
 * underneath the menu.
 */
public final class OptionsScreen extends Screen {

	private boolean showExtra;

	/**
	 * Each toggle's selected index stands for a setting: 0 or 1 for off and on, an input mode, or
	 * an index into a steps table.
	 */
	private ToggleOption trailMenu, feathersMenu, materialsMenu, scoresMenu, filtersMenu, placeholderMenu, backgroundMenu, ctrlMenu;
	private ToggleOption velIterMenu, posIterMenu, sndChansMenu;

	/**
	 * Shared by the velocity and position iteration menus, which turn a selection index into an
	 * iteration count.
	 */
	private static final int[] VEL_ITER_STEPS = new int[] { 1, 3, 6, 10 };

	private Menu menu;
	private static final int[] SND_CHAN_STEPS = new int[] { 1, 2, 3, 4 };

	public OptionsScreen() {
		super(10);
		// build menu components directly in here

		menu = new Menu(game.menuStyle);

		trailMenu = new ToggleOption(new String[] {
			"Trail: Off", "Trail: On"
		});
		trailMenu.setSelected(LevelData.showTrail ? 1 : 0);

		feathersMenu = new ToggleOption(new String[] {
			"Feathers: Off", "Feathers: On"
		});
		feathersMenu.setSelected(LevelData.showFeathers ? 1 : 0);

		materialsMenu = new ToggleOption(new String[] {
			"Materials: Off", "Materials: On"
		});
		materialsMenu.setSelected(LevelData.showMaterials ? 1 : 0);

		scoresMenu = new ToggleOption(new String[] {
			"Scores: Off", "Scores: On"
		});
		scoresMenu.setSelected(LevelData.showScores ? 1 : 0);

		// A toggle becomes visible and selectable only through addItem, which styles it and
		// appends it as a row.
		addItem(scoresMenu, menu);
		filtersMenu = new ToggleOption(new String[] {
			"Filters: Off", "Filters: On"
		});
		filtersMenu.setSelected(LevelData.useFilters ? 1 : 0);

		placeholderMenu = new ToggleOption(new String[] {
			"Placeholder: Off", "Placeholder: On"
		});
		placeholderMenu.setSelected(LevelData.showPlaceholder ? 1 : 0);

		addItem(placeholderMenu, menu);

		backgroundMenu = new ToggleOption(new String[] {
			"Background: Off", "Background: On"
		});
		backgroundMenu.setSelected(LevelData.showBackground ? 1 : 0);

		addItem(backgroundMenu, menu);

		ctrlMenu = new ToggleOption(new String[] {
			"Ctrl: Normal", "Ctrl: Extended", "Ctrl: Fullscreen"
		});
		// inputMode is used directly as the index, so it must be 0, 1 or 2 to match the three
		// labels.
		ctrlMenu.setSelected(LevelData.inputMode);

		addItem(ctrlMenu, menu);

		velIterMenu = createIterMenu("Vel iter", VEL_ITER_STEPS, menu);
		posIterMenu = createIterMenu("Pos iter", VEL_ITER_STEPS, menu);
		sndChansMenu = createIterMenu("Snd Chans", SND_CHAN_STEPS, menu);

		addItem(new TextButton(66, "Continue"), menu);
		addItem(new TextButton(67, "Back"), menu);
	}

	// applies the menu's style to the item and appends it to the menu
	private static void addItem(final TextButton item, final Menu menu) {
		// A selected font of 0 counts as unset, so the normal font is also used for the selected
		// state.
		item.setFonts(menu.style.fontNormal, menu.style.fontSelected == 0 ? menu.style.fontNormal : menu.style.fontSelected);
		item.setIcons(menu.style.iconNormal, menu.style.iconSelected);
		item.setPadding(menu.style.padding, menu.style.padding);
		menu.list.addRow(item);
	}

	private static ToggleOption createIterMenu(final String label, final int[] values, final Menu menu) {
		final String[] texts = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			// Gives one label per value, such as "Vel iter 1" through "Vel iter 10"; because label
			// is a String, the char and the int are appended as text.
			texts[i] = label + ' ' + values[i];
		}

		ToggleOption option;
		option = new ToggleOption(texts);
		// Always starts on index 3, the last entry of both four-value tables (10 iterations or 4
		// channels), whatever the current setting is.
		option.setSelected(3);

		addItem(option, menu);

		return option;
	}

	public final void onEnter(int from) {
		GameplayScreen.requestGameplayGroups(game);
	}

	public final void resume() {
		// The rows are laid out before the root is sized to the full game area.
		menu.list.layout();
		menu.root.setSize(Game.width, Game.height);
	}

	public final void onKey(int event, int key) {
		menu.root.handleKey(event, key);
	}

	public final void onPointer(int event, int x, int y) {
		int action;
		if ((action = menu.root.handlePointer(event, x, y)) == 67) {
			game.popScreen();
		} else if (action == 64) {
			game.popScreen();
			game.popScreen();
			game.popScreen();
		} else if (action == 66) {
			// continue
			{
				// Selections go back through the same tables, so index 1 gives 3 iterations and
				// index 3 gives 10.
				LevelData.velocityIterations = VEL_ITER_STEPS[velIterMenu.getSelected()];
				LevelData.positionIterations = VEL_ITER_STEPS[posIterMenu.getSelected()];
				LevelData.showTrail = trailMenu.getSelected() > 0;
				LevelData.showFeathers = feathersMenu.getSelected() > 0;
				LevelData.showMaterials = materialsMenu.getSelected() > 0;
				LevelData.showScores = scoresMenu.getSelected() > 0;
				LevelData.useFilters = filtersMenu.getSelected() > 0;
				LevelData.showPlaceholder = placeholderMenu.getSelected() > 0;
				LevelData.showBackground = backgroundMenu.getSelected() > 0;
				LevelData.inputMode = ctrlMenu.getSelected();
				// The sound channel count is stored on SoundManager, not on LevelData.
				SoundManager.slotCount = SND_CHAN_STEPS[sndChansMenu.getSelected()];
			}
			// Continue pops two screens after saving, while Back pops only this one and saves
			// nothing.
			game.popScreen();
			game.popScreen();
		} else if (action == 128) {
			showExtra = !showExtra;
		}
	}

	public final void update() {
		menu.root.update();
	}

	public final void draw() {
		// The gameplay screen is drawn first so the menu appears over it.
		game.getScreen(8).draw();

		menu.root.drawAt(0, 0);
	}

}
