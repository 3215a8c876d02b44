import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The physics engine through the game's own step: a level is built as GameplayScreen.resume builds it (materials,
 * LevelLoader, GameLevel.loadLevel with its built-in ground, slingshot and joints) and advanced frame by
 * frame with GameController.update. World units: y grows down, the ground's top is y = 0, gravity is 20.
 */
public class PhysicsStepTest {
    /**
     * Set by each load; run steps this controller, so a test loads its level before it runs any
     * frame.
     */
    private static GameController game;

    @BeforeClass
    public static void startGame() {
        GameHarness.start();
    }

    /** A world entry of the level file. */
    private static Map<String, Object> block(String name, String definition, float x, float y, float angle) {
        return Wire.map("name", name, "definition", definition, "x", x, "y", y, "angle", angle);
    }

    @SafeVarargs
    /** Loads a level holding a waiting bird in its slingshot, a target far off and the given entries. */
    private static GameLevel load(List<Object> joints, Map<String, Object>... entries) {
        // Copied into an ArrayList because the list from Arrays.asList is fixed in size and the
        // bird and target are added after it.
        List<Object> world = new ArrayList<Object>(Arrays.asList((Object[]) entries));
        Map<String, Object> bird = block("bird1", "RedBird", 0f, -0.93f, 0f);
        bird.put("startNumber", 1);
        world.add(bird);
        // The target stands 80 units off, out of reach of every block these tests place between x
        // = 30 and x = 50.
        world.add(block("far", "Pig", 80f, -0.93f, 0f));
        Map<String, Object> camera = Wire.map("s40", Wire.map("screenWidth", 1024, "screenHeight", 768,
                "sx", 1f, "sy", 1f, "px", 600f, "py", -250f));
        byte[] level = Wire.bytes(Wire.map("world", world, "castleCameraData", camera, "birdCameraData", camera,
                "joints", joints));

        // A static plank kind (density 0) with a defence no hit gets through, for the level's own use.
        ListRegistry.addBlocks(new WireReader(Wire.bytes(Wire.map("ThinPlank", Wire.map("sprite", "BLOCK_WOOD_1_2",
                "material", "wood", "density", 0f, "height", 0.3f, "defence", 1e8f))), 0));
        // ThinPlank is registered before playLevel so that the level file can name it. Every load
        // registers it again.
        game = GameHarness.playLevel(level);
        return game.world;
    }

    /**
     * Looks a block up by its level-file name and fails the test rather than returning null.
     */
    private static LevelBlock named(GameLevel level, String name) {
        for (int i = 0; i < level.bodies.size; i++) {
            LevelBlock b = (LevelBlock) level.bodies.elements[i];
            if (name.equals(b.typeName)) return b;
        }
        throw new AssertionError(name);
    }

    private static void run(int frames) {
        for (int i = 0; i < frames; i++) game.update();
    }

    @Test
    public void boxFallsOntoTheGroundAndComesToRest() {
        GameLevel level = load(new ArrayList<Object>(), block("box", "RockBox", 30f, -4f, 0f));
        LevelBlock box = named(level, "box");
        // Read before any frame, so the landing's damage shows as a drop from full health.
        float whole = box.health;
        run(150);
        // The landing is one hit (the next step's contact update deals it again only if the time of
        // impact went uncounted), so the rock box stays whole.
        assertNotNull("the box broke on landing", box.body);
        assertTrue(box.health > 0f && box.health < whole);
        // A rock box is 2.3 units high, so its centre rests 1.15 above the ground's top.
        assertEquals(-1.15f, box.body.transform.position.y, 0.05f);
        assertEquals(30f, box.body.transform.position.x, 0.05f);
        assertEquals(0f, box.body.getAngle(), 0.01f);
        assertEquals("asleep", 0, box.body.flags & 2);
    }

    @Test
    public void fallingRockDamagesThePigItLandsOn() {
        GameLevel level = load(new ArrayList<Object>(), block("pig", "Pig", 30f, -0.93f, 0f),
                block("rock", "RockBox", 30f, -12f, 0f));
        LevelBlock pig = named(level, "pig");
        float health = pig.health;
        // Steps one frame at a time and stops at the first frame where the pig loses health or its
        // body goes, after at most 60 frames.
        for (int i = 0; i < 60 && pig.body != null && pig.health == health; i++) run(1);
        assertTrue("the rock's hit reached PhysicsResolver", pig.health < health);
        // The destruction happens on a later update, not in the frame that dealt the damage.
        run(5);
        assertNull("a pig with no health left is destroyed", pig.body);
    }

    @Test
    public void motorTurnsTheHingedPlankUpToItsLimit() {
        // A upright plank pinned at its centre to the ground; the limits are given relative to the
        // plank's placed angle (GameLevel.loadLevel stores them shifted by pi).
        Map<String, Object> hinge = Wire.map("type", 3, "end1", "Ground", "end2", "plank", "x1", 30f, "y1", -15f,
                "motor", "true", "motorSpeed", 1f, "limit", "true", "lowerLimit", -0.5f, "upperLimit", 0.5f);
        GameLevel level = load(new ArrayList<Object>(Arrays.asList(hinge)),
                block("plank", "WoodPlank", 30f, -15f, 1.5707964f));
        Body plank = named(level, "plank").body;
        // Ten frames give the motor time to bring the plank up to its speed.
        run(10);
        assertEquals("turning at the motor's speed", 1f, plank.angularVelocity, 0.05f);
        // At 1 rad/s the 0.5 limit is reached well inside these frames, and the rest of them show
        // the plank held there.
        run(50);
        // The limit counts from the placed angle of pi/2, so the plank stops near 1.5708 + 0.5 =
        // 2.0708 rad.
        assertEquals(1.5707964f + 0.5f, plank.getAngle(), 0.03f);
        assertEquals("stopped at the limit", 0f, plank.angularVelocity, 0.01f);
        // The pin at the plank's centre holds its position while it turns.
        assertEquals(30f, plank.transform.position.x, 0.01f);
        assertEquals(-15f, plank.transform.position.y, 0.01f);
    }

    @Test
    public void blocksWeighTheirShapesAndAKindWithNoSpriteIsBuilt() {
        ListRegistry.addBlocks(new WireReader(Wire.bytes(Wire.map("BareBox", Wire.map("material", "wood",
                "density", 1f))), 0));
        GameLevel level = load(new ArrayList<Object>(), block("box", "RockBox", 30f, -4f, 0f),
                block("plank", "ThinPlank", 40f, -10f, 0f), block("bare", "BareBox", 50f, -4f, 0f));
        // The destruction effect is sized by this: the area, less for a long thin shape.
        LevelBlock box = named(level, "box");
        // Mass divided by density gives the shape's area. The box's effect size must be above half
        // of it and no more than all of it.
        float area = box.body.mass / box.body.fixtureList.density;
        assertTrue(box.getEffectSize() + " of " + area, box.getEffectSize() > 0.5f * area && box.getEffectSize() <= area);
        // ThinPlank has density 0, yet its effect size must still be finite and above 0.
        float plank = named(level, "plank").getEffectSize();
        assertTrue("static plank " + plank, plank > 0f && !Float.isInfinite(plank));
        // BareBox has no sprite entry, but it must still get a body.
        assertNotNull(named(level, "bare").body);
    }

    @Test
    public void fastEggDoesNotPassThroughAThinStaticPlank() {
        GameLevel level = load(new ArrayList<Object>(), block("plank", "ThinPlank", 30f, -10f, 0f),
                block("egg", "EggGranade", 30f, -19f, 0f));
        LevelBlock egg = named(level, "egg");
        assertNotNull(named(level, "plank").body);
        // As GameLevel.updateFrame drops an egg: straight down at 100 units/s, as a bullet.
        egg.body.setLinearVelocity(new Point(0f, 100f));
        egg.body.flags |= 8;
        // Keeps the largest y reached, which is the lowest point because y grows down.
        float lowest = -19f;
        for (int i = 0; i < 30 && egg.body != null; i++) {
            run(1);
            if (egg.body != null) lowest = Math.max(lowest, egg.body.transform.position.y);
        }
        // The plank's top is at y = -10.15 and the egg's radius 0.55: it stops on it (or breaks on it).
        assertTrue("egg reached y " + lowest, lowest < -10.6f);
        // An egg that survives must have come down to the plank and not stopped in mid-air. A
        // broken egg may be gone before that.
        assertTrue("egg reached y " + lowest, egg.body == null || lowest > -11f);
    }
}
