/*
 * Empties every worn trinket slot whose item CeremonyItems gives a replacement for, and puts that
 * replacement into the player's inventory.
 */
package com.soltalio.kiss;

import eu.pb4.trinkets.api.TrinketAttachment;
import eu.pb4.trinkets.api.TrinketsApi;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Prediction;
import net.minecraft.world.item.ItemStack;

final class TrinketMementos {
    private TrinketMementos() {}

    static void refresh(ServerPlayer player) {
        TrinketAttachment attachment = TrinketsApi.getAttachment(player);
        if (attachment == null) return;
        // Swaps worn mementos that are no longer active for their replacement item.
        attachment.forEach((access, stack) -> {
            ItemStack replacement = CeremonyItems.inactiveReplacement(player, stack);
            // The replacement is handed out only after the slot was actually emptied; a refused
            // clear leaves the worn item and gives nothing.
            if (replacement != null && access.set(ItemStack.EMPTY)) {
                player.getInventory().placeItemBackInInventory(replacement, Prediction.SERVER_ONLY);
            }
        });
    }
}
