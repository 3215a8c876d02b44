/**
 * Builds a GameLevel from stored level data. A named resource is read into a ByteCursor, copied
 * into a byte array and parsed by WireReader into a DataNode tree. The "world" section becomes
 * LevelBlock bodies, and the castle and bird camera sections set up a new LevelCamera. The gravity
 * multiplier and the raw "joints" section are stored on the level as well.
 */
public final class LevelLoader {
    public static boolean loadFromFile(String path, GameLevel level) {
        final ByteCursor cursor = new ByteCursor();
        BaseScreen.loadDrmResource(path, cursor);
        // The cursor's position after loading is taken as the data length, and the cursor is then
        // rewound so the copy starts at byte 0.
        cursor.length = cursor.position;
        cursor.position = 0;
        final byte[] buffer = new byte[cursor.length - cursor.position];
        for (int i = 0; i < buffer.length; i++) buffer[i] = cursor.data[cursor.position++];
        return loadFromBytes(buffer, level);
    }

    public static boolean loadFromBytes(byte[] buffer, GameLevel level) {
        boolean success = true;
        final DataNode root = new WireReader(buffer, 0);

        final DataNode worldSection = root.getSection("world");
        // first pass adds the non-controllable entities, second pass the controllable ones
        for (int index = 0; index < 2; index++) {
            for (int i = 0; i < worldSection.getCount(); i++) {
                final DataNode worldEntry = worldSection.getChild(i);
                String entityName = worldEntry.getStringByKey("name");
                String entityType = worldEntry.getStringByKey("definition");
                final float x = worldEntry.getFloatByKey("x");
                final float y = worldEntry.getFloatByKey("y");
                final float angle = worldEntry.getFloatByKey("angle");
                final LevelBlock entity;
                // A LevelBlock is built for every entry on both passes but added only on the pass
                // that matches isControllable. As a result, all non-controllable bodies come
                // before the controllable ones in level.bodies, each in file order.
                if ((!(entity = new LevelBlock(entityName, entityType, x, y, angle, worldEntry)).isControllable() && index == 0) || (entity.isControllable() && index == 1)) {
                    level.bodies.add(entity);
                }
            }
        }

        final DataNode castleCamera = root.getSection("castleCameraData");
        final DataNode birdCamera = root.getSection("birdCameraData");

        // The camera must exist before applyCamera runs. The castle section sets end X, start Y
        // and start Z; the bird section sets start X, end Y and end Z.
        level.camera = new LevelCamera(level);
        applyCamera(castleCamera, true, level.camera);
        applyCamera(birdCamera, false, level.camera);

        // Defaults to 4 when the key is absent.
        level.gravityMultiplier = root.getFloatOrDefault("gravityForceMultiplier", 4f);
        level.jointDefinitions = root.getSection("joints");

        return success;
    }

    /**
     * The first key found, in the order s40, S40, ipad, iphone, osx, selects the settings. If none
     * is present, basePoint stays null and the first lookup on it throws NullPointerException.
     */
    private static void applyCamera(final DataNode camera, final boolean castle, LevelCamera levelCamera) {
        final String[] SIZES = {"s40", "S40", "ipad", "iphone", "osx"};
        DataNode basePoint = null;
        for (int j = 0; j < SIZES.length; j++) {
            if (camera.hasKey(SIZES[j])) {
                basePoint = camera.getSection(SIZES[j]);
                break;
            }
        }
        // Defaults used when a key is missing: left 0, top 1, right 1, bottom 0.
        double[] environmentScreenBounds = {
                basePoint.getDoubleOrDefault("left", 0.0), // minX
                basePoint.getDoubleOrDefault("top", 1.0), // minY
                basePoint.getDoubleOrDefault("right", 1.0), // maxX
                basePoint.getDoubleOrDefault("bottom", 0.0) // maxY
        };
        // Without "left", the bounds are half a screen either side of the pivot in each axis. With
        // screenWidth 480, sx 2 and px 100, minX is 100 - 120 = -20 and maxX is 220.
        if (!basePoint.hasKey("left")) { // environmentScreenBounds are not defined - calculate them
            final int width = basePoint.getIntByKey("screenWidth");
            final int height = basePoint.getIntByKey("screenHeight");
            final float scaleX = basePoint.getFloatByKey("sx");
            final float scaleY = basePoint.getFloatByKey("sy");
            final float px = basePoint.getFloatByKey("px");
            final float py = basePoint.getFloatByKey("py");

            // screen_x=(environment_x-artwork_px)*artwork_sx+screenWidth/2
            // environment_x=(screen_x-screenWidth/2)/artwork_sx+artwork_px
            // environment_x=screen_x/artwork_sx-screenWidth/2/artwork_sx+artwork_px
            environmentScreenBounds[0] = px - width / 2.0f / scaleX;
            environmentScreenBounds[1] = py - height / 2.0f / scaleY;
            environmentScreenBounds[2] = px + width / 2.0f / scaleX;
            environmentScreenBounds[3] = py + height / 2.0f / scaleY;
        }
        // px and py are read without defaults, so both keys must exist.
        final double[] camScreenPos = {
                basePoint.getDoubleByKey("px"),
                basePoint.getDoubleByKey("py")
        };

        // Only the horizontal bounds are passed on to the camera.
        levelCamera.extendMinBound((float) environmentScreenBounds[0]);
        levelCamera.extendMaxBound((float) environmentScreenBounds[2]);
        LevelCamera.onStart();
        LevelCamera.onStop();

        final float scaleX = basePoint.getFloatByKey("sx");
        final float scaleY = basePoint.getFloatByKey("sy");
        // Both scales are divided by screenWidth to bring them to a 1024-wide screen; sx 0.5 with
        // screenWidth 512 gives 1.0. The smaller result becomes the camera's Z.
        final float sx = scaleX * 1024 / basePoint.getIntByKey("screenWidth");
        final float sy = scaleY * 1024 / basePoint.getIntByKey("screenWidth");
        if (castle) {
            levelCamera.setEndX((float) camScreenPos[0]);
            levelCamera.setStartY((float) camScreenPos[1]);
            levelCamera.setStartZ(Math.min(sx, sy));
        } else {
            levelCamera.setStartX((float) camScreenPos[0]);
            levelCamera.setEndY((float) camScreenPos[1]);
            levelCamera.setEndZ(Math.min(sx, sy));
        }
    }
}
