// Stand-in for Fabric Loader's ModInitializer (not the real Fabric Loader): a mod entrypoint the launcher calls.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
