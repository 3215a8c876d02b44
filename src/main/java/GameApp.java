/**
 * Sets up the game at startup and answers per-episode lookups. initResources fills the level
 * counts and the episode-to-theme map, creates the shared Game, registers eleven screens by id and
 * pushes screen 1. It then builds the sine table, starts music, checks a DRM resource before
 * billing setup, and loads saved progress. getThreeStarScore reads TrackRenderer.episodeThemes, so
 * it needs initResources to have run first. loadMaterials reads the material, block and sprite
 * resources into ListRegistry. drawLoadingScreen draws a dimmed backdrop, a centered box and an
 * animated icon, unless the screen stack's top and previous screen call for nothing or a black
 * fill.
 */
public final class GameApp extends GameBase implements ThreeStarScores {
    /**
     * Four transform codes the loading icon cycles through, one for each group of three animation
     * steps; in landscape each code is remapped before drawing.
     */
    private int[] spinnerTransforms;

    public GameApp() {
        this.spinnerTransforms = new int[]{0, 5, 3, 6};
    }

    @Override
    public final void initResources() {
        super.initResources();

        // Levels per episode. An entry of 0 drops that episode and packs the rest to the front.
        // With six entries of 45, episodeCount is 6, levelCounts holds six 45s and episodeThemes
        // maps each slot to itself.
        int[] episodeLevels = new int[]{45, 45, 45, 45, 45, 45};
        int episodeCount = 0;
        for (int i = 0; i < episodeLevels.length; i++) {
            if (episodeLevels[i] > 0) episodeCount++;
        }
        LevelData.levelCounts = new int[episodeCount];
        int dest = 0;
        for (int i = 0; i < episodeLevels.length; i++) {
            if (episodeLevels[i] > 0) {
                LevelData.levelCounts[dest] = episodeLevels[i];
                // episodeThemes keeps the original index, so getThreeStarScore and the title
                // background still find the right theme after packing.
                TrackRenderer.episodeThemes[dest] = i;
                dest++;
            }
        }

        // Rows are picked by kind and columns by theme 0 to 5; TitleScreen reads row 3 as its
        // clear color.
        TrackRenderer.tileTable = new int[][]{
            {398, 399, 400, 401, 402, 403},
            {406, 409, 412, 415, 418, 421},
            {1118483, 16777215, 1902343, 2102286, 6654984, 6684929},
            {3211520, 3305103, 8986914, 5814271, 3774184, 6298737},
            {404, 407, 410, 413, 416, 419},
            {26737, 21817, 8867840, 26737, 21817, 8867840}
        };

        TrackRenderer.colors[0] = -13553615;
        TrackRenderer.colors[1] = -12439511;
        TrackRenderer.colors[2] = -15202304;
        TrackRenderer.colors[3] = -13559808;
        TrackRenderer.colors[4] = -12572664;
        TrackRenderer.colors[5] = -13561848;

        // pushScreen and the DRM check below both go through GameBase.game, so it must be assigned
        // before them.
        GameBase.game = new Game(this, this.screenStack, resources);

        // Each screen is stored under the id its own constructor sets.
        BaseScreen intro = new IntroScreen();
        screens.put(intro.id, intro);
        BaseScreen title = new TitleScreen();
        screens.put(title.id, title);
        BaseScreen menu = new AboutScreen();
        screens.put(menu.id, menu);
        BaseScreen levelSelect = new LevelSelectScreen();
        screens.put(levelSelect.id, levelSelect);
        BaseScreen level = new EpisodeStoryScreen();
        screens.put(level.id, level);
        BaseScreen gameplay = new GameplayScreen();
        screens.put(gameplay.id, gameplay);
        BaseScreen bonus = new ResultsScreen();
        screens.put(bonus.id, bonus);
        BaseScreen menuScreen = new PauseScreen();
        screens.put(menuScreen.id, menuScreen);
        BaseScreen play = new EpisodesScreen();
        screens.put(play.id, play);
        BaseScreen sound = new HelpScreen();
        screens.put(sound.id, sound);
        BaseScreen options = new OptionsScreen();
        screens.put(options.id, options);

        GameBase.game.pushScreen(1);

        // Built only once. Entry i holds sin(2πi/512), a full turn in 512 steps; for example,
        // entry 128 is sin(π/2) = 1.
        if (!SineTable.built) {
            SineTable.built = true;
            SineTable.values = new float[512];
            for (int i = 0; i < 512; i++) {
                SineTable.values[i] = (float) Math.sin((i << 1) * 3.1415927f / 512.0f);
            }
        }

        MusicPlayer.init();

        GameBase.game.gameplayGroups = new int[]{36, 1, 34, 24};

        // A readable DRM resource sets game.paused, and that flag decides whether the billing
        // product is registered and restored purchases are verified.
        if (BaseScreen.loadDrmResource("drm/data/resourceid_907700/l11", new ByteCursor())) {
            GameBase.game.paused = true;
        }
        if (!GameBase.game.paused) {
            Billing.addProductId(GameBase.game.iapItemId);
            Billing.verifyRestoredProducts();
        }

        LevelProgress.load();
    }

    /**
     * Maps the group through episodeThemes to one of six score tables; the table is chosen by
     * theme number, not by letter order. A theme outside 0 to 5 gives 0.
     */
    public static int getThreeStarScore(int group, int index) {
        int mapped = TrackRenderer.episodeThemes[group];
        switch (mapped) {
            case 0: return ThreeStarScores.tableC[index];
            case 1: return ThreeStarScores.tableF[index];
            case 2: return ThreeStarScores.tableA[index];
            case 3: return ThreeStarScores.tableB[index];
            case 4: return ThreeStarScores.tableE[index];
            case 5: return ThreeStarScores.tableD[index];
            default: return 0;
        }
    }

    public static int getTrackDecoration(int episode) {
        if (episode != 0) return 0;
        return 397;
    }

    public static String getEpisodeName(int episode) {
        switch (episode) {
            case 0: return "TRICK OR TREAT";
            case 1: return "SEASON'S GREEDINGS";
            case 2: return "YEAR OF THE DRAGON";
            case 3: return "EASTER EGGS";
            case 4: return "SUMMER PIGNIC";
            case 5: return "MOON FESTIVAL";
            default: return "UNKNOWN";
        }
    }

    /**
     * Ids 1, 2 and 3 give sprites 30, 29 and 27; any other id gives 0.
     */
    public static int getDestroyedSprite(int i) {
        if (i == 1) return 30;
        if (i == 2) return 29;
        if (i != 3) return 0;
        return 27;
    }

    /**
     * The reader for resource 17 is kept until the end because its damageFactors section is read
     * after the sprite files.
     */
    public static void loadMaterials() {
        WireReader reader = new WireReader(Resources.readBytes(17), 0);
        ListRegistry.addMaterials(reader.getSection("materials"));
        ListRegistry.addBlocks(reader.getSection("blocks"));

        // Resource 18's block section is appended only when no base block list exists yet, and the
        // array is doubled when it is full.
        if (ListRegistry.baseBlockLists.size == 0) {
            byte[] bytes = Resources.readBytes(18);
            WireReader baseReader = new WireReader(bytes, 0);
            DataNode blocks = baseReader.getSection("blocks");
            ObjectList target = ListRegistry.baseBlockLists;
            if (target.size == target.elements.length) {
                Object[] grown = new Object[target.size << 1];
                Platform.copyArray(target.elements, 0, grown, 0, target.size);
                target.elements = grown;
            }
            target.elements[target.size++] = blocks;
        }

        // Resources 3 to 16 are sprite files. After each file, all sprite lists read so far are
        // scanned, and the first one holding DROPPABLE_EGG sets the egg size, so once such a list
        // exists the size is set again after every later file.
        for (int i = 3; i < 17; i++) {
            byte[] bytes = Resources.readBytes(i);
            WireReader spriteReader = new WireReader(bytes, 0);
            ListRegistry.addSprites(spriteReader);
            for (int j = 0; j < ListRegistry.spriteLists.size; j++) {
                DataNode s = (DataNode) ListRegistry.spriteLists.elements[j];
                boolean has = s.hasKey("DROPPABLE_EGG");
                if (has) {
                    int[] data = s.getSection("DROPPABLE_EGG").getIntArray();
                    ListRegistry.setEggSpriteSize(data);
                    break;
                }
            }
        }

        DataNode factors = reader.getSection("damageFactors");
        ModifierLookup.setProvider(factors);
    }

    @Override
    protected final void drawLoadingScreen() {
        ScreenStack res;
        boolean topIs2Or13;

        // Nothing is drawn when the top screen is 2 or 13 and the previous one was 1 or 13, or
        // when the top is 4 and the previous was 7. An empty stack counts as top 0.
        res = this.screenStack;
        int top = (res.stack.size > 0)
            ? res.stack.values[res.stack.size - 1]
            : 0;
        topIs2Or13 = top == 2;

        if (!topIs2Or13) {
            res = this.screenStack;
            int currentTop = (res.stack.size > 0)
                ? res.stack.values[res.stack.size - 1]
                : 0;
            topIs2Or13 = (currentTop == 13);
        }

        if (topIs2Or13) {
            if (this.screenStack.previousScreen == 1) return;
            if (this.screenStack.previousScreen == 13) return;
        }

        if (this.screenStack.stack.size > 0 && this.screenStack.stack.values[this.screenStack.stack.size - 1] == 4 &&
                this.screenStack.previousScreen == 7) {
            return;
        }

        if (this.screenStack.stack.size > 0 && this.screenStack.stack.values[this.screenStack.stack.size - 1] == 1) {
            Gfx.fillBackground(-16777216);
            ScissorStack.fillTarget();
            return;
        }

        ScissorStack.getTargetRect(scratch);
        int bgImage = GameBase.game.frameImage;
        // Landscape draws use code 5 and pass y before x, both here and for the box and the icon
        // below.
        int flipHorizontal = Game.landscape ? 5 : 0;
        Gfx.drawImageRegion(bgImage, 0, 0, Game.width, Game.height, flipHorizontal, 0, 0);
        Gfx.setArgbColor(-2147483584);
        ScissorStack.fillTarget();
        Gfx.setRgbColor(0);

        // Subtracting 113 and 69 centers the box; on a 240-wide screen, borderX is 63.
        int borderX = (Game.width - 113) / 2;
        int borderY = (Game.height - 69) / 2;
        boolean orientation = Game.landscape;
        int spriteId = 271;
        int x = borderX;
        int y = borderY;
        int w = Gfx.getImageWidth(spriteId);
        int h = Gfx.getImageHeight(spriteId);

        if (orientation) {
            Gfx.drawImageRegion(spriteId, 0, 0, w, h, 5, y, x);
        } else {
            Gfx.drawImageRegion(spriteId, 0, 0, w, h, 0, x, y);
        }

        // The animation step runs from 0 to 11 on elapsed time divided by 100. For example, 2750
        // gives 27 mod 12 = 3, so the transform index is 3/3 = 1 and the sprite is 272 + 3%3 =
        // 272.
        int tick = MathUtil.mod((int) Platform.getElapsedTime() / 100, 12);
        int spinnerIndex = tick / 3;
        int renderFlags = this.spinnerTransforms[spinnerIndex];

        int iconX = (Game.width - 30) / 2;
        int iconY = (Game.height - 30) / 2;
        if (Game.landscape) {
            iconY += 18;
        } else {
            iconY -= 18;
        }

        int ptr = tick % 3;
        int iconSprite = ptr + 272;

        int drawY = iconY;
        int drawX = iconX;
        int drawSprite = iconSprite;
        int sw = Gfx.getImageWidth(drawSprite);
        int sh = Gfx.getImageHeight(drawSprite);

        if (Game.landscape) {
            // Swaps bits 0 and 1, keeps bit 2, then XORs with 5, so 0 becomes 5, 5 becomes 3, 3
            // becomes 6 and 6 becomes 0.
            int flip = ((renderFlags & 1) << 1 | (renderFlags >> 1 & 1) | (renderFlags & 4)) ^ 5;
            Gfx.drawImageRegion(drawSprite, 0, 0, sw, sh, flip & 7, drawY, drawX);
        } else {
            Gfx.drawImageRegion(drawSprite, 0, 0, sw, sh, renderFlags, drawX, drawY);
        }
    }

    /**
     * Episodes 0 to 5 request group 18 + episode and theme group 12 + episode; for example,
     * episode 2 asks for 20 and 14. Group 32 is requested on every call.
     */
    public static final void requestEpisodeGroups(Game game, int episode) {
        int themeGroup = -1;
        int episodeGroup = 18;

        switch (episode) {
            case 0:
                episodeGroup = 18;
                themeGroup = 12;
                break;
            case 1:
                episodeGroup = 19;
                themeGroup = 13;
                break;
            case 2:
                episodeGroup = 20;
                themeGroup = 14;
                break;
            case 3:
                episodeGroup = 21;
                themeGroup = 15;
                break;
            case 4:
                episodeGroup = 22;
                themeGroup = 16;
                break;
            case 5:
                episodeGroup = 23;
                themeGroup = 17;
                break;
        }

        if (episodeGroup != -1) {
            game.requestGroup(episodeGroup);
            game.requestGroup(themeGroup);
        }
        game.requestGroup(32);
    }
}
