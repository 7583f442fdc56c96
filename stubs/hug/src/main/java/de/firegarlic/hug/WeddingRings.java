// Stand-in for Hug & Marry's WeddingRings (not the real mod): the proposal ring is taken from a slot when the wedding closes.
package de.firegarlic.hug;

import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.item.ItemStack;

public final class WeddingRings {
    private WeddingRings() {}

    // Takes one item out of the slot and returns it (EMPTY when the slot is empty).
    public static ItemStack takeProposalRing(SlotAccess slot) {
        ItemStack held = slot.get();
        if (held.isEmpty()) return ItemStack.EMPTY;
        ItemStack ring = held.copy();
        ring.setCount(1);
        held.shrink(1);
        slot.set(held.isEmpty() ? ItemStack.EMPTY : held);
        return ring;
    }
}
