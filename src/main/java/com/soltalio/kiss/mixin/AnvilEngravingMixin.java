package com.soltalio.kiss.mixin;

import com.soltalio.kiss.CeremonyItems;

import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AnvilMenu.class)
abstract class AnvilEngravingMixin {
    @Shadow
    private ItemStack result;
    @Shadow
    private String itemName;

    /**
     * Runs once the anvil has built its result, so the renamed item is engraved with the name the
     * player typed; CeremonyItems.engrave leaves any other result untouched.
     */
    @Inject(method = "createResult", at = @At("TAIL"))
    private void nixuKiss$engrave(CallbackInfo callback) {
        CeremonyItems.engrave(result, itemName);
    }
}
