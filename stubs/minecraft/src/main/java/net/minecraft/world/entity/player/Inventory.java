// Stand-in for Minecraft's Inventory (not the real game): 36 slots, slot 0 is the selected hotbar slot.
package net.minecraft.world.entity.player;

import net.minecraft.util.Prediction;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    private final ItemStack[] items = new ItemStack[36];

    public Inventory() {
        java.util.Arrays.fill(items, ItemStack.EMPTY);
    }

    public int getContainerSize() {
        return items.length;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack stack) {
        items[slot] = stack;
    }

    public ItemStack getSelectedItem() {
        return items[0];
    }

    /** Puts the stack into the first empty slot, the hand first; a full inventory drops it. */
    public void placeItemBackInInventory(ItemStack stack, Prediction prediction) {
        for (int slot = 0; slot < items.length; slot++) {
            if (items[slot].isEmpty()) {
                items[slot] = stack;
                return;
            }
        }
    }
}
