// Stand-in for Minecraft's SlotAccess (not the real game): reads and writes one item slot.
package net.minecraft.world.entity;

import net.minecraft.world.item.ItemStack;

public interface SlotAccess {
    ItemStack get();

    boolean set(ItemStack stack);

    static SlotAccess forEquipmentSlot(LivingEntity entity, EquipmentSlot slot) {
        return new SlotAccess() {
            @Override
            public ItemStack get() {
                return entity.getItemBySlot(slot);
            }

            @Override
            public boolean set(ItemStack stack) {
                entity.setItemSlot(slot, stack);
                return true;
            }
        };
    }
}
