/*
 * Declares a server-to-client payload carrying an entity's network ID, a yaw and a tick count,
 * together with its Fabric setup. The nested Registry entry point installs the default emotes and
 * registers the payload type with its codec for the play phase.
 */
package com.soltalio.kiss;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Paquete del servidor al cliente que orienta una entidad durante unos ticks.
 */
public record FacingPacket(int entityId, float yaw, int ticks) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<FacingPacket> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("nixu_kiss", "facing"));

    /**
     * Field order here is the wire order: the ID and the ticks go as var-ints and the yaw as a
     * float, and both sides decode through this same codec.
     */
    private static final StreamCodec<RegistryFriendlyByteBuf, FacingPacket> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, FacingPacket::entityId,
            ByteBufCodecs.FLOAT, FacingPacket::yaw,
            ByteBufCodecs.VAR_INT, FacingPacket::ticks,
            FacingPacket::new);

    public static final class Registry implements ModInitializer {
        @Override
        public void onInitialize() {
            EmoteDefaults.install();
            // The payload is registered only in the clientbound play direction, so it goes from
            // server to client.
            PayloadTypeRegistry.clientboundPlay().register(TYPE, CODEC);
        }
    }

    @Override
    public CustomPacketPayload.Type<FacingPacket> type() {
        return TYPE;
    }
}
