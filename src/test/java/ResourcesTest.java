import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/** The shipped data files: materials, block kinds, sprite sizes and the ten trial levels; no DRM files. */
public class ResourcesTest {
    @Test
    public void everyTrialLevelLoadsWithItsBlocksSizedFromTheTables() {
        for (int n = 0; n < 10; n++) {
            // As GameplayScreen.resume loads levels 1-10.
            GameApp.loadMaterials();
            GameLevel level = new GameLevel();
            // Resource n + 23 holds level n + 1.
            LevelLoader.loadFromBytes(Resources.readBytes(n + 23), level);
            level.loadLevel();
            level.camera.setup(level);
            ListRegistry.reset();
            assertNotNull("level " + (n + 1) + " slingshot", level.slingshot);
            int goals = 0;
            // One Bounds is reused for every block.
            Bounds box = new Bounds();
            for (int i = 0; i < level.bodies.size; i++) {
                LevelBlock block = (LevelBlock) level.bodies.elements[i];
                String what = "level " + (n + 1) + " " + block.typeName;
                // A kind missing from /b17-/b18 leaves the block without a body; a sprite missing from
                // /b3 leaves a shape of 0.05 units.
                assertNotNull(what, block.body);
                block.body.fixtureList.shape.computeAABB(box, block.body.transform);
                assertTrue(what, box.upper.x - box.lower.x > 0.5f);
                if (block.isLevelGoal()) goals++;
            }
            // Each level must hold at least one target.
            assertTrue("level " + (n + 1) + " targets", goals > 0);
        }
    }

    @Test
    public void noDrmFileIsShipped() {
        // Checked both on the classpath and in the source tree, so a file left in either place
        // fails the test.
        assertNull(ResourcesTest.class.getResource("/drm/data/resourceid_907700/l11"));
        assertNull(ResourcesTest.class.getResource("/drm/"));
        assertFalse(new File("src/main/resources/drm").exists());
    }
}
