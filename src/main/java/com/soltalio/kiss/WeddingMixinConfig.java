/*
 * Mixin config plugin that keeps the wedding mixins away from another mod's classes when that mod
 * or those classes are missing. getMixins lists each mixin only when the mod container holds its
 * target class file, and shouldApplyMixin also refuses any target in the de.firegarlic.hug package
 * unless that mod is loaded. The remaining hooks do nothing.
 */
package com.soltalio.kiss;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

public final class WeddingMixinConfig implements IMixinConfigPlugin {
    @Override
    public void onLoad(String mixinPackage) {
    }

    @Override
    public String getRefMapperConfig() {
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // Targets outside that package are always allowed.
        return !targetClassName.startsWith("de.firegarlic.hug.")
                || FabricLoader.getInstance().isModLoaded("hug");
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        // Stays empty when the mod is not installed, so no conditional mixins are registered.
        ArrayList<String> mixins = new ArrayList<>();
        // Only add mixins whose target classes exist in the installed mod version
        FabricLoader.getInstance().getModContainer("hug").ifPresent(mod -> {
            if (mod.findPath("de/firegarlic/hug/WeddingCeremony.class").isPresent()) {
                mixins.add("WeddingCeremonyMixin");
            }
            if (mod.findPath("de/firegarlic/hug/WeddingTeleport.class").isPresent()) {
                mixins.add("WeddingTravelControlMixin");
            }
        });
        return mixins;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }
}
