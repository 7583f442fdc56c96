// Stand-in for Minecraft's Items (not the real game): a handful of vanilla items, registered as minecraft:<path>.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Items {
    public static final Item GOLD_INGOT = register("gold_ingot"), GOLD_NUGGET = register("gold_nugget"),
            AMETHYST_SHARD = register("amethyst_shard"), DIAMOND = register("diamond"), EMERALD = register("emerald"),
            IRON_INGOT = register("iron_ingot"), STICK = register("stick"), STRING = register("string"),
            PAPER = register("paper");

    private Items() {}

    /** Called by BuiltInRegistries so that this class (and its registrations) is loaded. */
    public static void bootstrap() {}

    private static Item register(String path) {
        Identifier id = Identifier.fromNamespaceAndPath("minecraft", path);
        return Registry.register(BuiltInRegistries.ITEM, id, new Item(id));
    }
}
