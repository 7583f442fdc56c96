// Stand-in for Trinkets' TrinketsApi (not the real mod): one attachment per player UUID, created on demand.
package eu.pb4.trinkets.api;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public final class TrinketsApi {
    private static final Map<UUID, TrinketAttachment> ATTACHMENTS = new HashMap<>();

    private TrinketsApi() {}

    public static TrinketAttachment getAttachment(ServerPlayer player) {
        return ATTACHMENTS.computeIfAbsent(player.getUUID(), id -> new TrinketAttachment());
    }
}
