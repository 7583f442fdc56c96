// Stand-in for Hug & Marry's HugMod (not the real mod): creates the shared objects and hooks commands, chat and server lifecycle.
package de.firegarlic.hug;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.message.v1.ServerMessageDecoratorEvent;
import net.minecraft.server.MinecraftServer;

public final class HugMod implements ModInitializer {
    private static MinecraftServer currentServer;
    private static MarriageManager marriages;

    @Override
    public void onInitialize() {
        MarriageManager manager = new MarriageManager();
        HugDataStore store = new HugDataStore();
        HugServerConfig config = new HugServerConfig();
        marriages = manager;
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                HugCommands.register(dispatcher, manager, store, config));
        ServerMessageDecoratorEvent.EVENT.register(HugChatHandler::handle);
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            manager.load(server);
            currentServer = server;
        });
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> currentServer = null);
    }

    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    static MarriageManager marriages() {
        return marriages;
    }
}
