import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Level 1 played through the canvas as a user plays it, from the level grid to the results screen (screens 12, 8, 11),
 * then the results screen's ways on. The play scene itself is drawn through M3G, which draws nothing here, so the
 * tests read the game's state (GameplayScreen.sharedState) where a user would look at the scene.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
    /**
     * Read fresh every time, because retry and next level replace sharedState.world.
     */
    private static GameLevel level() {
        return GameplayScreen.sharedState.world;
    }

    private static LevelBlock body(String name) {
        GameLevel level = level();
        for (int i = 0; i < level.bodies.size; i++) {
            LevelBlock b = (LevelBlock) level.bodies.elements[i];
            if (name.equals(b.typeName)) return b;
        }
        throw new AssertionError(name);
    }

    private static int screenX(float worldX) {
        LevelCamera camera = level().camera;
        // cameraX / 20 is the view's centre in world units, and at cameraZ 1 a world unit is 6.4
        // pixels. For example, worldX 10 with cameraX 0 lands 64 pixels right of the screen's
        // centre.
        return Math.round(Game.width / 2 + (worldX - camera.cameraX / 20f) * 6.4f * camera.cameraZ);
    }

    private static int screenY(float worldY) {
        LevelCamera camera = level().camera;
        return Math.round(Game.height / 2 + (worldY - camera.cameraY / 20f) * 6.4f * camera.cameraZ);
    }

    /** Waits until the view rests on the slingshot with the next bird sitting in it. */
    private static void waitForBirdInSling() {
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                GameLevel level = level();
                Slingshot sling = level.slingshot;
                // Position 0 is the view over the slingshot. Test b waits for 10000, the view over
                // the targets.
                if (sling.selectedIndex < 0 || level.camera.state != 0 || level.camera.position != 0f) return false;
                Point bird = ((LevelBlock) level.bodies.elements[sling.selectedIndex]).body.transform.position;
                Point seat = sling.seat.body.transform.position;
                // The bird is carried into the seat over several frames, so it counts as seated
                // once it is within 0.2 units.
                return Math.abs(bird.x - seat.x) < 0.2f && Math.abs(bird.y - seat.y) < 0.2f;
            }
        }, 20000);
    }

    /** Drags the bird in the slingshot by (dx, dy) world units through the canvas and lets go. */
    private static void pullSling(float dx, float dy) {
        Point seat = level().slingshot.seat.body.transform.position;
        // The press starts where the seat is drawn now, so that the drag begins on the bird.
        int x = screenX(seat.x), y = screenY(seat.y);
        GameHarness.dragGame(x, y, screenX(seat.x + dx), screenY(seat.y + dy));
    }

    /**
     * Starts the game. Each later test goes on from the screen the one before it left, and the a_
     * to g_ names fix that order.
     */
    @Test
    public void a_theGridOpensLevelOneWithTheCardOfItsNewBird() {
        GameHarness.start();
        GameHarness.openLevelOne();
        // Red birds are new to a first start: their help card comes first.
        GameHarness.waitForScreen(12);
        assertEquals(1, GameplayScreen.sharedState.birdKindMask);
        // Tapping the card closes it, and the play screen follows.
        GameHarness.tapGame(249, 190);
        GameHarness.waitForScreen(8);
        // Closing the card records the red birds' card as seen in bit 0.
        assertEquals(1, Preferences.helpSeenFlags & 1);
        assertTrue(body("block4").isLevelGoal());
        assertTrue(body("bird3").isRedBird());
        assertEquals(0, level().score);
    }

    @Test
    public void a_thePlayScreenRunsOneUpdateFor33msOfElapsedTime() throws Exception {
        // GameController.update adds 33 to idleTimer and sets it back to 0 past 1000: 31 updates a round.
        java.lang.reflect.Field idle = GameController.class.getDeclaredField("idleTimer");
        idle.setAccessible(true);
        // Updates are counted from idleTimer's steps of 33. Taking them modulo 31 keeps the count
        // right across the reset past 1000.
        int updates = 0, last = idle.getInt(GameplayScreen.sharedState) / 33 % 31;
        long start = System.currentTimeMillis();
        while (System.currentTimeMillis() - start < 2000) {
            // Sampling every 5 ms, well under one 33 ms update, means no whole round of 31 is
            // missed.
            GameHarness.pause(5);
            int now = idle.getInt(GameplayScreen.sharedState) / 33 % 31;
            // For example, going from step 29 to step 2 counts (2 - 29 + 31) % 31 = 4 updates.
            updates += (now - last + 31) % 31;
            last = now;
        }
        // Over 2000 ms this is about 60 updates, with 25% allowed either way.
        assertEquals(1f, updates * 33f / (System.currentTimeMillis() - start), 0.25f);
    }

    @Test
    public void b_draggingTheSkyPansTheViewAndDraggingUpAndDownZoomsIt() {
        waitForBirdInSling();
        final LevelCamera camera = level().camera;
        // A quick swipe to the left sends the view over to the targets.
        GameHarness.dragGame(250, 60, 120, 60);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                // 10000 is the position at which the view rests over the targets.
                return camera.position == 10000f;
            }
        }, 5000);
        assertTrue(camera.cameraX > 400f);
        GameHarness.dragGame(120, 60, 250, 60);
        // The swipe back returns the view to the slingshot before the zoom drag.
        waitForBirdInSling();
        // An upward drag zooms out.
        GameHarness.dragGame(250, 200, 250, 60);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return camera.cameraZ < 0.9f;
            }
        }, 5000);
    }

    @Test
    public void c_theSlingLaunchesTheBirdWhichBreaksTheCastleAndTheWinIsScored() {
        // Undoes the zoom-out that test b left.
        GameHarness.dragGame(250, 60, 250, 200); // zoom back in
        waitForBirdInSling();
        LevelBlock bird = (LevelBlock) level().bodies.elements[level().slingshot.selectedIndex];
        // A full 5.5 pull to the left launches the bird to the right, towards the castle.
        pullSling(-5.5f, 0f);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return body("block4").body == null;
            }
        }, 5000);
        assertFalse("launched", bird.waiting);
        assertTrue("the target scored", level().score >= 21000);
        GameHarness.waitForScreen(11);
        assertTrue(level().won);
        assertTrue(ResultsScreen.levelWon);
        // The two birds left over score 10000 each: 3 stars, saved as the level's best, and level 2 opens.
        int score = level().score;
        assertTrue(score >= 41000);
        GameplayScreen play = (GameplayScreen) GameBase.game.getScreen(8);
        assertEquals(3, play.getRating());
        assertEquals(3, LevelProgress.getStars(0));
        assertEquals(score, LevelProgress.getScore(0));
        // Level 2 opens, but it has no stars yet.
        assertEquals(0, LevelProgress.getStars(1));
    }

    @Test
    public void d_starsFollowTheLevelsThresholdsAndTheBestOnlyRises() {
        GameplayScreen play = (GameplayScreen) GameBase.game.getScreen(8);
        GameController game = GameplayScreen.sharedState;
        int score = level().score;
        // Level 1's three-star score is 37000, two stars are 6000 below it.
        assertEquals(37000, game.threeStarScore);
        // Each score sits on a threshold edge: 37000 is the lowest score for three stars and 31000
        // the lowest for two.
        level().score = 37000;
        assertEquals(3, play.getRating());
        level().score = 36999;
        assertEquals(2, play.getRating());
        level().score = 31000;
        assertEquals(2, play.getRating());
        level().score = 30999;
        assertEquals(1, play.getRating());
        // A lower result leaves the saved best as it was.
        assertFalse(play.unlockNextLevel());
        assertEquals(3, LevelProgress.getStars(0));
        assertEquals(score, LevelProgress.getScore(0));
        // Puts the won score back, so that later tests read the real result.
        level().score = score;
    }

    /** Launches every bird left off the left of the world, and waits for the results. */
    private static void loseTheLevel() {
        // Loops while the play screen is on top. The results screen ends the loop.
        while (GameHarness.top() == 8) {
            GameHarness.waitFor(new GameHarness.Condition() {
                public boolean holds() {
                    return level().slingshot.selectedIndex >= 0 || GameHarness.top() != 8;
                }
            }, 10000);
            if (GameHarness.top() != 8) break;
            // A backward launch leaves the view over the targets: a swipe to the right brings it back.
            if (level().camera.position != 0f) GameHarness.dragGame(120, 60, 250, 60);
            waitForBirdInSling();
            // A full pull to the right throws the bird backwards, away from the targets, so no
            // target falls.
            pullSling(5.5f, 0f);
        }
        GameHarness.waitForScreen(11);
    }

    @Test
    public void e_retryReplaysTheLevelAndALossIsShownAndNotSaved() {
        int best = LevelProgress.getScore(0);
        final GameLevel played = level();
        GameHarness.tapGame(160, 209); // retry
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                // A new GameLevel shows that retry rebuilt the level, rather than the old one
                // coming back.
                return GameHarness.top() == 8 && level() != played;
            }
        }, 5000);
        assertEquals(0, level().score);
        assertNotNull(body("block4").body);
        loseTheLevel();
        assertFalse(level().won);
        assertFalse(ResultsScreen.levelWon);
        assertNotNull("the target stands", body("block4").body);
        assertEquals(best, LevelProgress.getScore(0));
    }

    @Test
    public void f_nextLevelOpensLevelTwoAndTheResultsLeadBackToTheGrid() {
        GameHarness.tapGame(237, 209); // next level
        // Level 2 brings a yellow bird, new so far: its card comes first.
        GameHarness.waitForScreen(12);
        GameHarness.tapGame(249, 190);
        GameHarness.waitForScreen(8);
        assertTrue(body("bird2").isYellowBird());
        assertEquals(44000, GameplayScreen.sharedState.threeStarScore);
        loseTheLevel();
        GameHarness.tapGame(82, 209); // level grid
        GameHarness.waitForScreen(4);
    }

    @Test
    public void g_thePlayRendererDrawsAddedImagesAndImageRegionsAndSeesClearPixelsBelowTheFirstRow() {
        // Holding the app's lock keeps the game thread from drawing into these images meanwhile.
        synchronized (Platform.app) {
            // The clear pixel is only in the second row, so this check has to look past the first
            // row.
            assertTrue(new ImageData(Image.createRGBImage(new int[] {0xff0000ff, 0}, 1, 2, true)).isTransparent());
            int frame = Gfx.createImage(8, 8); // the game made its frame image already
            int red = Gfx.createImage(2, 2);
            Gfx.setTarget(red);
            Gfx.fillBackground(0xff0000);
            Gfx.setTarget(frame);
            Gfx.fillBackground(0);
            Gfx.setRenderer(2);
            DrawState.drawImageAt(red, 1, 1);
            DrawState.drawImageRegion(red, 5, 5, 0, 0, 1, 1);
            Gfx.setTarget(0);
            int[] pixels = new int[64];
            ((Image) Gfx.backend.getImage(frame)).getRGB(pixels, 0, 8, 0, 0, 8, 8);
            // Rows are 8 pixels wide, so the index is 8 x row + column. drawImageAt covers pixels
            // 9 and 18. The 1x1 region at (5, 5) covers only pixel 45, and pixel 46 stays black.
            assertEquals(0xff000000, pixels[0]);
            assertEquals(0xffff0000, pixels[8 + 1]);
            assertEquals(0xffff0000, pixels[16 + 2]);
            assertEquals(0xffff0000, pixels[40 + 5]);
            assertEquals(0xff000000, pixels[40 + 6]);
        }
    }
}
