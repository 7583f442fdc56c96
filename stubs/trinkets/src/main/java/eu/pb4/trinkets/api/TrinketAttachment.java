// Stand-in for Trinkets' TrinketAttachment (not the real mod): a player's worn trinket slots, by slot name.
package eu.pb4.trinkets.api;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.item.ItemStack;

public final class TrinketAttachment {
    private final Map<String, ItemStack> slots = new LinkedHashMap<>();

    TrinketAttachment() {
        slots.put("necklace", ItemStack.EMPTY);
        slots.put("ring", ItemStack.EMPTY);
    }

    /** Visits every slot with its access and current stack; a slot access prints as its slot name. */
    public void forEach(BiConsumer<SlotAccess, ItemStack> action) {
        for (String name : slots.keySet().toArray(String[]::new)) action.accept(new Slot(name), slots.get(name));
    }

    /** Puts a copy of the stack into the first empty slot; false when every slot is taken or the stack is empty. */
    public boolean equip(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        for (Map.Entry<String, ItemStack> slot : slots.entrySet()) {
            if (slot.getValue().isEmpty()) {
                slot.setValue(stack.copy());
                return true;
            }
        }
        return false;
    }

    private final class Slot implements SlotAccess {
        private final String name;

        Slot(String name) { this.name = name; }

        @Override public ItemStack get() { return slots.get(name); }
        @Override public boolean set(ItemStack stack) {
            slots.put(name, stack == null ? ItemStack.EMPTY : stack);
            return true;
        }
        @Override public String toString() { return name; }
    }
}
