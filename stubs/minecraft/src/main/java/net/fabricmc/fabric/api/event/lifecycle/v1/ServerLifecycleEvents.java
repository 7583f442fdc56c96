// Stand-in for Fabric API's ServerLifecycleEvents (not the real library).
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

/**
 * Only three events here; Fabric API also has SERVER_STOPPING and data-pack reload events, among
 * others.
 */
public final class ServerLifecycleEvents {
    public static final Event<ServerStarting> SERVER_STARTING = new Event<>(all -> server -> all.forEach(l -> l.onServerStarting(server)));
    public static final Event<ServerStarted> SERVER_STARTED = new Event<>(all -> server -> all.forEach(l -> l.onServerStarted(server)));
    public static final Event<ServerStopped> SERVER_STOPPED = new Event<>(all -> server -> all.forEach(l -> l.onServerStopped(server)));

    private ServerLifecycleEvents() {
    }

    public interface ServerStarting {
        void onServerStarting(MinecraftServer server);
    }

    public interface ServerStarted {
        void onServerStarted(MinecraftServer server);
    }

    public interface ServerStopped {
        void onServerStopped(MinecraftServer server);
    }
}
