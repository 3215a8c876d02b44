import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** Damage and score through the game's own frame: LevelBlock.applyDamage as PhysicsResolver deals it, then GameController.update. */
public class ScoringTest {
    @BeforeClass
    public static void startGame() {
        GameHarness.start();
    }

    @Test
    public void hitsScoreTenAPointAndABrokenBlockOrTargetScoresItsWorth() {
        List<Object> world = new ArrayList<Object>();
        world.add(Wire.map("name", "bird", "definition", "RedBird", "x", 0f, "y", -0.93f, "angle", 0f, "startNumber", 1));
        world.add(Wire.map("name", "box", "definition", "WoodBox", "x", 20f, "y", -1.16f, "angle", 0f));
        world.add(Wire.map("name", "pig", "definition", "Pig", "x", 40f, "y", -0.93f, "angle", 0f, "destroyedScoreInc", 7000));
        // pig2 keeps a target standing after the first pig breaks.
        world.add(Wire.map("name", "pig2", "definition", "Pig", "x", 55f, "y", -0.93f, "angle", 0f));
        Object camera = Wire.map("s40", Wire.map("screenWidth", 1024, "screenHeight", 768, "sx", 1f, "sy", 1f, "px", 600f, "py", -250f));
        GameController game = GameHarness.playLevel(Wire.bytes(Wire.map("world", world, "castleCameraData", camera,
                "birdCameraData", camera, "joints", new ArrayList<Object>())));
        GameLevel level = game.world;
        // bodies lists the box at 0 and the pig at 1, even though the bird comes first in the
        // world list.
        LevelBlock box = (LevelBlock) level.bodies.elements[0], pig = (LevelBlock) level.bodies.elements[1];
        game.update();

        // A wood box (defence 1, strength 6) takes an impact of 10: 10 hits less its defence of 1 is 9 hits, 90 points,
        // and leaves it no health, so the next frame breaks it for another 100.
        box.applyDamage(10f, true, true);
        assertEquals(90, level.score);
        game.update();
        assertNull("broken", box.body);
        assertEquals(190, level.score);

        // A target is worth what its level entry says.
        pig.applyDamage(4f, true, true);
        game.update();
        assertNull(pig.body);
        // 4 less a defence of 1 is 3 hits, 30 points, and destroyedScoreInc adds its 7000.
        assertEquals(190 + 30 + 7000, level.score);
    }
}
