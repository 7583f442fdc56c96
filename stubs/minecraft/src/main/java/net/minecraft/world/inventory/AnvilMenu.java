// Stand-in for Minecraft's AnvilMenu (not the real game): renames the input item into the result slot.
package net.minecraft.world.inventory;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class AnvilMenu {
    private ItemStack input = ItemStack.EMPTY;
    private ItemStack result = ItemStack.EMPTY;
    private String itemName;

    public void setInput(ItemStack stack) {
        input = stack;
        createResult();
    }

    public boolean setItemName(String name) {
        itemName = name;
        createResult();
        return true;
    }

    /** The result is a copy of the input named as typed; a blank name removes the custom name. */
    public void createResult() {
        if (input.isEmpty()) {
            result = ItemStack.EMPTY;
            return;
        }
        result = input.copy();
        if (itemName == null || itemName.isBlank()) result.remove(DataComponents.CUSTOM_NAME);
        else result.set(DataComponents.CUSTOM_NAME, Component.literal(itemName));
    }

    /** Takes the result out; the input is used up. */
    public ItemStack takeResult() {
        ItemStack taken = result;
        if (!taken.isEmpty()) input = ItemStack.EMPTY;
        result = ItemStack.EMPTY;
        return taken;
    }
}
