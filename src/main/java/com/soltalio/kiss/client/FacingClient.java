/*
 * Holds players' body yaw fixed on the client for a limited time, as instructed by FacingPacket
 * messages. The receiver stores a Pose per entity id and applies it at once. Each end-of-tick
 * handler drops expired poses and reapplies the rest, so normal body rotation cannot drift them.
 * Poses belong to one ClientLevel and are cleared whenever the level changes or the client
 * disconnects.
 */
package com.soltalio.kiss.client;

import com.soltalio.kiss.FacingPacket;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public final class FacingClient implements ClientModInitializer {
    private final Map<Integer, Pose> poses = new HashMap<>();
    private ClientLevel level;
    /**
     * Client tick counter, counted from initialization, against which pose expiry is measured.
     */
    private int tick;

    @Override
    public void onInitializeClient() {
        ClientPlayNetworking.registerGlobalReceiver(FacingPacket.TYPE, (payload, context) -> {
            ClientLevel clientLevel = context.client().level;
            setLevel(clientLevel);
            if (clientLevel == null) {
                return;
            }
            // A zero or negative duration releases the entity early; a non-finite yaw is ignored
            // rather than stored.
            if (payload.ticks() <= 0) {
                poses.remove(payload.entityId());
            } else if (Float.isFinite(payload.yaw())) {
                // Hold the pose for at most 120 ticks
                poses.put(payload.entityId(), new Pose(payload.yaw(),
                        tick + Math.min(payload.ticks(), 120)));
                apply(clientLevel, payload.entityId(), payload.yaw());
            }
        });
        ClientTickEvents.END_CLIENT_TICK.register(minecraft -> {
            setLevel(minecraft.level);
            tick++;
            if (level == null || poses.isEmpty()) {
                return;
            }
            // A pose set at tick 50 for 200 ticks is capped to expire at 170 and is removed once
            // the counter reaches 170.
            poses.values().removeIf(pose -> pose.expiresAt() <= tick);
            poses.forEach((entityId, pose) -> apply(level, entityId, pose.yaw()));
        });
        ClientPlayConnectionEvents.DISCONNECT.register((listener, minecraft) -> setLevel(null));
    }

    /**
     * Entity ids only mean something inside one level, so switching to another level or to null
     * drops every pose.
     */
    private void setLevel(ClientLevel next) {
        if (level != next) {
            level = next;
            poses.clear();
        }
    }

    /**
     * Setting the previous-tick body rotation as well stops rendering interpolation from blending
     * back toward the old angle; entities that are not players are left alone.
     */
    private static void apply(ClientLevel level, int entityId, float yaw) {
        if (level.getEntity(entityId) instanceof Player player) {
            player.yBodyRot = yaw;
            player.yBodyRotO = yaw;
        }
    }

    private record Pose(float yaw, int expiresAt) {
    }
}
