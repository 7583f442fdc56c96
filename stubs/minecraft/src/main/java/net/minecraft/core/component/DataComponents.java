// Stand-in for Minecraft's DataComponents (not the real game): the item components the mod uses.
package net.minecraft.core.component;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.item.component.ItemLore;

/**
 * Holds only seven of the game's many components, each a bare key.
 */
public final class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = new DataComponentType<>();
    public static final DataComponentType<Integer> MAX_STACK_SIZE = new DataComponentType<>();
    public static final DataComponentType<Component> CUSTOM_NAME = new DataComponentType<>();
    public static final DataComponentType<Identifier> ITEM_MODEL = new DataComponentType<>();
    public static final DataComponentType<ItemLore> LORE = new DataComponentType<>();
    public static final DataComponentType<CustomModelData> CUSTOM_MODEL_DATA = new DataComponentType<>();
    public static final DataComponentType<Boolean> ENCHANTMENT_GLINT_OVERRIDE = new DataComponentType<>();

    private DataComponents() {}
}
