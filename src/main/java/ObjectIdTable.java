/**
 * Fills one shared name-to-id map with the object, block, particle and decoration names the level
 * data uses. NameIdLookup calls registerObjectIds when that map is empty and returns 0 for a name
 * it cannot find, so no name here is given id 0.
 */
public final class ObjectIdTable {
    /**
     * Shared with NameIdLookup, which reads the keys and values arrays directly.
     */
    public static ObjectIntMap registry = new ObjectIntMap();

    /**
     * Ids start at 1 but are not contiguous. 33 is given late to BLOCK_GIFT_1, 143 to 157 and 171
     * to 206 go unused, and each id is used once.
     */
    public static void registerObjectIds() {
        // Birds take 1 to 5, and their flying and special forms take 23 to 30.
        registry.put("BIRD_BLUE", 1);
        registry.put("BIRD_RED", 2);
        registry.put("BIRD_YELLOW", 3);
        registry.put("BIRD_GREY", 4);
        registry.put("BIRD_GREEN", 5);
        // Within each piglette size the suffix counts down as the id counts up; for example,
        // BIG_03 is 6 and BIG_01 is 8.
        registry.put("PIGLETTE_BIG_03", 6);
        registry.put("PIGLETTE_BIG_02", 7);
        registry.put("PIGLETTE_BIG_01", 8);
        registry.put("PIGLETTE_MEDIUM_03", 9);
        registry.put("PIGLETTE_MEDIUM_02", 10);
        registry.put("PIGLETTE_MEDIUM_01", 11);
        registry.put("PIGLETTE_SMALL_03", 12);
        registry.put("PIGLETTE_SMALL_02", 13);
        registry.put("PIGLETTE_SMALL_01", 14);
        registry.put("PIGLETTE_KING_01", 15);
        // The same key that loadMaterials looks for in the sprite lists.
        registry.put("DROPPABLE_EGG", 16);
        registry.put("PIGLETTE_HELMET_01", 17);
        registry.put("PIGLETTE_HELMET_02", 18);
        registry.put("PIGLETTE_HELMET_03", 19);
        registry.put("PIGLETTE_GRANDPA_01", 20);
        registry.put("PIGLETTE_GRANDPA_02", 21);
        registry.put("PIGLETTE_GRANDPA_03", 22);
        registry.put("BIRD_RED_FLYING", 23);
        registry.put("BIRD_YELLOW_FLYING", 24);
        registry.put("BIRD_YELLOW_SPECIAL", 25);
        registry.put("BIRD_GREEN_FLYING", 26);
        registry.put("BIRD_GREEN_SPECIAL", 27);
        registry.put("BIRD_GREY_FLYING", 28);
        registry.put("BIRD_GREY_1", 29);
        registry.put("BIRD_GREY_3", 30);
        // KING_02 and KING_03 come after the bird forms, apart from KING_01 at 15.
        registry.put("PIGLETTE_KING_02", 31);
        registry.put("PIGLETTE_KING_03", 32);
        // The 1_x block families run from suffix 6 down to 1, so BLOCK_ROCK_1_6 is 34 and
        // BLOCK_ROCK_1_1 is 39.
        registry.put("BLOCK_ROCK_1_6", 34);
        registry.put("BLOCK_ROCK_1_5", 35);
        registry.put("BLOCK_ROCK_1_4", 36);
        registry.put("BLOCK_ROCK_1_3", 37);
        registry.put("BLOCK_ROCK_1_2", 38);
        registry.put("BLOCK_ROCK_1_1", 39);

        registry.put("BLOCK_WOOD_1_6", 40);
        registry.put("BLOCK_WOOD_1_5", 41);
        registry.put("BLOCK_WOOD_1_4", 42);
        registry.put("BLOCK_WOOD_1_3", 43);
        registry.put("BLOCK_WOOD_1_2", 44);
        registry.put("BLOCK_WOOD_1_1", 45);

        registry.put("BLOCK_LIGHT_1_6", 46);
        registry.put("BLOCK_LIGHT_1_5", 47);
        registry.put("BLOCK_LIGHT_1_4", 48);
        registry.put("BLOCK_LIGHT_1_3", 49);
        registry.put("BLOCK_LIGHT_1_2", 50);
        registry.put("BLOCK_LIGHT_1_1", 51);

        registry.put("ROCK_PARTICLE_1", 52);
        registry.put("WOOD_PARTICLE_1", 53);
        registry.put("LIGHT_PARTICLE_1", 54);

        // The 4_x families instead run from suffix 1 up to 6; for example, BLOCK_ROCK_4_1 is 55.
        registry.put("BLOCK_ROCK_4_1", 55);
        registry.put("BLOCK_ROCK_4_2", 56);
        registry.put("BLOCK_ROCK_4_3", 57);
        registry.put("BLOCK_ROCK_4_4", 58);
        registry.put("BLOCK_ROCK_4_5", 59);
        registry.put("BLOCK_ROCK_4_6", 60);

        registry.put("BLOCK_WOOD_4_1", 61);
        registry.put("BLOCK_WOOD_4_2", 62);
        registry.put("BLOCK_WOOD_4_3", 63);
        registry.put("BLOCK_WOOD_4_4", 64);
        registry.put("BLOCK_WOOD_4_5", 65);
        registry.put("BLOCK_WOOD_4_6", 66);

        registry.put("BLOCK_LIGHT_4_1", 67);
        registry.put("BLOCK_LIGHT_4_2", 68);
        registry.put("BLOCK_LIGHT_4_3", 69);
        registry.put("BLOCK_LIGHT_4_4", 70);
        registry.put("BLOCK_LIGHT_4_5", 71);
        registry.put("BLOCK_LIGHT_4_6", 72);

        // The suffix-8 blocks of all three materials take 75 to 80, which splits the 7s: rock 7s
        // are 73 and 74, while wood and light 7s are 81 to 84.
        registry.put("BLOCK_ROCK_1_7", 73);
        registry.put("BLOCK_ROCK_4_7", 74);
        registry.put("BLOCK_ROCK_1_8", 75);
        registry.put("BLOCK_ROCK_4_8", 76);
        registry.put("BLOCK_WOOD_1_8", 77);
        registry.put("BLOCK_WOOD_4_8", 78);
        registry.put("BLOCK_LIGHT_1_8", 79);
        registry.put("BLOCK_LIGHT_4_8", 80);

        registry.put("BLOCK_WOOD_1_7", 81);
        registry.put("BLOCK_WOOD_4_7", 82);
        registry.put("BLOCK_LIGHT_1_7", 83);
        registry.put("BLOCK_LIGHT_4_7", 84);

        registry.put("SHOOTING_PLATFORM", 85);
        registry.put("BLOCK_EXTRA_TNT", 86);
        registry.put("ESTRADE_02", 87);
        registry.put("BLOCK_TIRE_01", 88);
        registry.put("BLOCK_TIRE_02", 89);
        registry.put("BLOCK_TIRE_03", 90);
        // Particle frames 2 and up continue at 91 to 98, apart from the first frames at 52 to 54.
        registry.put("ROCK_PARTICLE_2", 91);
        registry.put("ROCK_PARTICLE_3", 92);
        registry.put("WOOD_PARTICLE_2", 93);
        registry.put("WOOD_PARTICLE_3", 94);
        registry.put("LIGHT_PARTICLE_2", 95);
        registry.put("LIGHT_PARTICLE_3", 96);
        registry.put("LIGHT_PARTICLE_4", 97);
        registry.put("LIGHT_PARTICLE_5", 98);

        registry.put("BLOCK_PILLAR", 99);
        registry.put("BLOCK_STOLEN_EGG", 100);
        registry.put("BLOCK_WOOD_10X1_1", 101);
        registry.put("BLOCK_WOOD_10X1_4", 102);
        registry.put("BLOCK_LIGHT_10X1_1", 103);
        registry.put("BLOCK_LIGHT_10X1_4", 104);
        registry.put("BLOCK_ROCK_10X1_1", 105);
        registry.put("BLOCK_ROCK_10X1_4", 106);
        registry.put("BLOCK_ROCK_TRIANGLE_L_1", 107);
        registry.put("BLOCK_ROCK_TRIANGLE_L_4", 108);
        registry.put("BLOCK_WOOD_4X4_1", 109);
        registry.put("BLOCK_WOOD_4X4_4", 110);

        registry.put("BLOCK_WOOD_TRIANGLE_M_1", 111);
        registry.put("BLOCK_WOOD_TRIANGLE_M_4", 112);

        registry.put("BLOCK_WOOD_TRIANGLE_L_1", 113);
        registry.put("BLOCK_WOOD_TRIANGLE_L_4", 114);

        registry.put("BLOCK_LIGHT_TRIANGLE_L_1", 115);
        registry.put("BLOCK_LIGHT_TRIANGLE_L_4", 116);

        registry.put("BLOCK_LIGHT_TRIANGLE_M_1", 117);
        registry.put("BLOCK_LIGHT_TRIANGLE_M_4", 118);

        registry.put("BLOCK_ROCK_TRIANGLE_M_1", 119);
        registry.put("BLOCK_ROCK_TRIANGLE_M_4", 120);

        registry.put("BLOCK_LIGHT_4X4_1", 121);
        registry.put("BLOCK_LIGHT_4X4_4", 122);

        registry.put("BLOCK_ROCK_4X4_1", 123);
        registry.put("BLOCK_ROCK_4X4_4", 124);

        registry.put("BLOCK_ICE_4X4_1", 125);
        registry.put("BLOCK_ICE_4X4_4", 126);
        registry.put("BLOCK_SUPER_BALL", 127);
        registry.put("BLOCK_STEEL_BALL", 128);
        registry.put("BLOCK_TRAMPOLINE_01", 129);

        registry.put("BLOCK_ROPE_THICK_1", 130);
        registry.put("BLOCK_BALLOON_1", 131);
        registry.put("BLOCK_BALLOON_2", 132);
        registry.put("BLOCK_BALLOON_3", 133);
        registry.put("GROUND_BLOCK_06", 134);

        // BLOCK_GIFT_1 takes 33, which no other name uses, between the last piglette king and the
        // first rock block.
        registry.put("BLOCK_GIFT_1", 33);
        registry.put("BLOCK_LANTERN_1", 159);
        registry.put("BLOCK_PUMPKIN_2", 163);
        registry.put("BLOCK_PUMPKIN_PIG_1", 164);
        registry.put("BLOCK_PUMPKIN_3", 165);
        registry.put("BLOCK_PUMPKIN_PIG_2", 166);
        registry.put("BLOCK_PUMPKIN_1", 167);
        registry.put("PARTICLE_PUMPKIN_1", 168);
        registry.put("PARTICLE_PUMPKIN_2", 169);
        registry.put("PARTICLE_PUMPKIN_3", 170);

        // Decorations take 135 to 142 and continue from 158 to 170 with the lantern, pumpkin and
        // Chinese-themed entries above.
        registry.put("XMAS_BALL_01", 135);
        registry.put("XMAS_WREATH", 136);
        registry.put("B_BERRYSTICK_1", 137);
        registry.put("B_BERRYSTICK_2", 138);
        registry.put("B_CHINESE_LANTERN_4", 139);
        registry.put("B_EASTER_GRASS_1", 140);
        registry.put("B_EASTEREGG_3", 141);
        registry.put("B_EASTEREGG_2", 142);

        registry.put("BLOCK_JINGLE_BELL_2", 158);
        registry.put("B_CHINESE_GRASS_1", 160);
        registry.put("B_CHINESE_LANTERN_1", 161);
        registry.put("B_CHINESE_TEAPOT_1", 162);

        // The last two decorations jump to 207 and 208.
        registry.put("B_FLOWER_6", 207);
        registry.put("B_LEMONADE_GLASS_1", 208);
    }
}
