// Stand-in for Fabric Loader's DedicatedServerModInitializer (not the real Fabric Loader): a mod entrypoint the launcher calls.
package net.fabricmc.api;

public interface DedicatedServerModInitializer {
    void onInitializeServer();
}
