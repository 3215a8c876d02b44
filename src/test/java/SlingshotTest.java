import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The slingshot and the birds' abilities through the game's own input path: pointer events go to
 * GameController.handleEvent in the game's landscape screen pixels (as GameplayScreen.onPointer passes them), with
 * GameController.update frames between them as the game loop runs them. A level holds one bird and a
 * target behind it.
 */
public class SlingshotTest {
    /**
     * Replaced by each load. run and the pointer helpers always act on the latest level.
     */
    private static GameController game;

    @BeforeClass
    public static void startGame() {
        GameHarness.start();
    }

    /** Loads a level with the given bird kinds at the slingshot, as GameplayScreen.resume loads one, and waits for the first bird to sit in it. */
    private static GameLevel load(String... birds) {
        List<Object> world = new ArrayList<Object>();
        for (int i = 0; i < birds.length; i++) {
            // The birds stand 2.6 units apart, going left from x = 0, and startNumber i + 1 gives
            // their order.
            world.add(Wire.map("name", "bird" + i, "definition", birds[i], "x", -2.6f * i, "y", -0.93f, "angle", 0f,
                    "startNumber", i + 1));
        }
        world.add(Wire.map("name", "pig", "definition", "Pig", "x", -15f, "y", -0.93f, "angle", 0f));
        game = GameHarness.playLevel(Wire.bytes(Wire.map("world", world, "castleCameraData", camera(600f),
                "birdCameraData", camera(-100f), "joints", new ArrayList<Object>())));
        // The view pans from the targets back to the slingshot; the first bird is then picked and carried into it.
        run(130);
        assertTrue("a bird sits in the slingshot", game.world.slingshot.selectedIndex >= 0);
        return game.world;
    }

    private static Map<String, Object> camera(float x) {
        return Wire.map("s40", Wire.map("screenWidth", 1024, "screenHeight", 768, "sx", 1f, "sy", 1f, "px", x, "py", -250f));
    }

    private static void run(int frames) {
        for (int i = 0; i < frames; i++) game.update();
    }

    private static int screenX(float worldX) {
        LevelCamera camera = game.world.camera;
        // This is the same mapping as screenX, on the vertical axis.
        return Math.round(Game.width / 2 + (worldX - camera.cameraX / 20f) * 6.4f * camera.cameraZ);
    }

    private static int screenY(float worldY) {
        LevelCamera camera = game.world.camera;
        return Math.round(Game.height / 2 + (worldY - camera.cameraY / 20f) * 6.4f * camera.cameraZ);
    }

    /**
     * Presses on the slingshot, drags the finger by (dx, dy) world units in five moves a frame apart and
     * lets go; returns the pull the finger made in world units, as the view showed it when the press began.
     */
    private static Point pull(float dx, float dy) {
        GameLevel level = game.world;
        Point sling = level.slingshot.seat.body.transform.position;
        int x0 = screenX(sling.x), y0 = screenY(sling.y), x1 = screenX(sling.x + dx), y1 = screenY(sling.y + dy);
        // The pull is measured back from the rounded end pixel, so it matches what the game reads
        // rather than the exact (dx, dy).
        Point made = new Point(level.camera.toWorldX(x1) - sling.x, level.camera.toWorldY(y1) - sling.y);
        game.handleEvent(64, x0, y0);
        run(1);
        for (int i = 1; i <= 5; i++) {
            // Each move goes one fifth of the way. At i = 5 the integer arithmetic lands exactly
            // on (x1, y1).
            game.handleEvent(67, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5);
            run(1);
        }
        // No frame runs after the release, so callers must run the frame that launches.
        game.handleEvent(65, x1, y1);
        return made;
    }

    @Test
    public void pullLaunchesTheBirdAgainstItAtASpeedGrowingWithItsLength() {
        GameLevel level = load("RedBird", "RedBird");
        LevelBlock bird = (LevelBlock) level.bodies.elements[level.slingshot.selectedIndex];
        // (-2.2, 2) is about 2.97 long and stays inside the 2.8 to 3.2 band after rounding to
        // pixels.
        Point made = pull(-2.2f, 2f);
        run(1);
        float length = made.length();
        assertTrue(length > 2.8f && length < 3.2f);
        // The speed is 46.25 at the longest pull of 5.5, in proportion below it, against the pull.
        Point v = bird.body.linearVelocity;
        // A 2.97 pull gives 46.25 x 2.97 / 5.5, about 25 units/s, pointing opposite the pull.
        assertEquals(-46.25f * made.x / 5.5f, v.x, 0.01f);
        assertEquals(-46.25f * made.y / 5.5f, v.y, 0.01f);
        assertEquals("the launched bird is the one in flight", bird, level.bodies.elements[level.selectedIndex]);

        // The next bird is brought in and the view goes back to it; a pull past 5.5 launches at the top speed.
        run(150);
        bird = (LevelBlock) level.bodies.elements[level.slingshot.selectedIndex];
        // 8 is past the 5.5 cap, so the speed comes out at 46.25.
        pull(-8f, 0f);
        run(1);
        assertEquals(46.25f, bird.body.linearVelocity.length(), 0.05f);
    }

    @Test
    public void pullNoLongerThanTheThresholdDoesNotLaunch() {
        GameLevel level = load("RedBird");
        int waiting = level.slingshot.selectedIndex;
        LevelBlock bird = (LevelBlock) level.bodies.elements[waiting];
        // A pull of 2.4 is no longer than the threshold, so the bird must go back to the seat.
        pull(-2.4f, 0f);
        // Thirty frames give a launch time to show if one happened.
        run(30);
        assertEquals("no bird in flight", -1, level.selectedIndex);
        assertEquals("the bird still waits in the slingshot", waiting, level.slingshot.selectedIndex);
        Point sling = level.slingshot.seat.body.transform.position;
        assertEquals(sling.x, bird.body.transform.position.x, 0.01f);
        assertEquals(sling.y, bird.body.transform.position.y, 0.01f);
    }

    /** Launches the waiting bird up and to the right, flies it 4 frames and taps the sky. */
    private static LevelBlock launchAndTap() {
        GameLevel level = game.world;
        // (-3.9, 3.9) is about 5.52 long, just past the 5.5 cap, so the bird goes up and right at
        // top speed.
        pull(-3.9f, 3.9f);
        run(5);
        LevelBlock bird = (LevelBlock) level.bodies.elements[level.selectedIndex];
        // A press and a release at (300, 30), high in the sky and away from the slingshot, with no
        // frame between them.
        game.handleEvent(64, 300, 30);
        game.handleEvent(65, 300, 30);
        return bird;
    }

    @Test
    public void aSmallBlueBirdTappedAtRestSplitsWhereItLies() {
        GameLevel level = load("SmallBlueBird");
        int count = level.bodies.size;
        pull(-3.9f, 3.9f);
        run(5);
        LevelBlock bird = (LevelBlock) level.bodies.elements[level.selectedIndex];
        bird.body.setLinearVelocity(new Point(0f, 0f)); // come to rest and put to sleep
        bird.body.flags &= ~2;
        game.handleEvent(64, 300, 30);
        game.handleEvent(65, 300, 30);
        run(1);
        // The split adds two new blocks after the existing ones.
        assertEquals(count + 2, level.bodies.size);
        // Checks the old bird and both new pieces. A NaN in any of the terms makes the sum NaN, so
        // one check covers all of them.
        for (int i = count - 1; i <= count + 1; i++) {
            Body body = i < count ? bird.body : ((LevelBlock) level.bodies.elements[i]).body;
            assertFalse(Float.isNaN(body.transform.position.x + body.transform.position.y + body.linearVelocity.x));
        }
    }

    @Test
    public void tapInFlightUsesTheBirdsAbility() {
        // Yellow: pushed on along its flight by 46.25 units a second at once.
        GameLevel level = load("YellowBird");
        LevelBlock bird = launchAndTap();
        float speed = bird.body.linearVelocity.length();
        run(1);
        assertEquals(speed + 46.25f, bird.body.linearVelocity.length(), 1f);

        // Small blue: splits in three.
        level = load("SmallBlueBird");
        int count = level.bodies.size;
        bird = launchAndTap();
        run(1);
        assertEquals(count + 2, level.bodies.size);
        LevelBlock upper = (LevelBlock) level.bodies.elements[count], lower = (LevelBlock) level.bodies.elements[count + 1];
        assertTrue(upper.isSmallBlueBird() && lower.isSmallBlueBird());
        // The two new pieces move apart at about 14 units/s relative to each other.
        assertEquals(14f, new Point(upper.body.linearVelocity).subtractChained(lower.body.linearVelocity).length(), 0.5f);

        // Black: explodes at once.
        level = load("BlackBird");
        bird = launchAndTap();
        // Five frames allow the explosion to remove the bird.
        run(5);
        assertNull(bird.body);

        // Boomerang: turns back.
        level = load("BoomerangBird");
        bird = launchAndTap();
        // The bird is still heading right when tapped, and the turn shows within 30 frames.
        assertTrue(bird.body.linearVelocity.x > 0f);
        run(30);
        assertTrue(bird.body.linearVelocity.x < 0f);

        // White: drops an egg straight down and is thrown up.
        level = load("BasicBird2");
        count = level.bodies.size;
        bird = launchAndTap();
        // y grows down, so a smaller vy after the drop means the bird was thrown upward.
        float vy = bird.body.linearVelocity.y;
        run(1);
        LevelBlock egg = (LevelBlock) level.bodies.elements[count];
        assertTrue(egg.isEggGrenade());
        // Moving down at over 90 means the egg kept most of its 100 units/s drop speed.
        assertTrue(egg.body.linearVelocity.y > 90f);
        run(1);
        assertTrue(bird.body.linearVelocity.y < vy);
    }
}
