// Stand-in for Hug & Marry's HugChatHandler (not the real mod): puts the heart prefix before a married player's chat line.
package de.firegarlic.hug;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class HugChatHandler {
    private HugChatHandler() {}

    public static Component handle(ServerPlayer sender, Component message) {
        MarriageManager manager = HugMod.marriages();
        if (manager == null || !manager.isMarried(sender.getUUID())) return message;
        return Component.empty().append(manager.heartPrefix(sender.getUUID())).append(message);
    }
}
