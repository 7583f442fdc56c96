/*
 * Accessor mixin that exposes the packet listener's private awaitingPositionFromClient field, the
 * position a pending teleport is waiting for the client to confirm.
 */
package com.soltalio.kiss.mixin;

import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ServerGamePacketListenerImpl.class)
public interface PlayerTeleportAccess {
    @Accessor("awaitingPositionFromClient")
    Vec3 nixuKiss$pendingPosition();
}
