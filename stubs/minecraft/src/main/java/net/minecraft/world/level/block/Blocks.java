// Stand-in for Minecraft's Blocks (not the real game): the blocks the flat world and PartnerTravel use.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Blocks {
    /**
     * Blocks live only in this map; Minecraft registers them in BuiltInRegistries.BLOCK.
     */
    private static final Map<String, Block> BY_ID = new LinkedHashMap<>();
    public static final Block AIR = register("air", false, false);
    public static final Block STONE = register("stone", true, false);
    public static final Block WATER = register("water", false, true);
    public static final Block LAVA = register("lava", false, true);
    public static final Block FIRE = register("fire", false, false);
    public static final Block SOUL_FIRE = register("soul_fire", false, false);
    public static final Block POWDER_SNOW = register("powder_snow", false, false);
    public static final Block MAGMA_BLOCK = register("magma_block", true, false);
    public static final Block CAMPFIRE = register("campfire", true, false);
    public static final Block SOUL_CAMPFIRE = register("soul_campfire", true, false);
    public static final Block CACTUS = register("cactus", true, false);

    private Blocks() {
    }

    private static Block register(String path, boolean solid, boolean fluid) {
        Block block = new Block("minecraft:" + path, solid, fluid);
        BY_ID.put("minecraft:" + path, block);
        return block;
    }

    /** The block with that id ("stone" or "minecraft:stone"), or null. */
    public static Block byId(String id) {
        return BY_ID.get(id.contains(":") ? id : "minecraft:" + id);
    }
}
