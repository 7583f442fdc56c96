// Stand-in for Fabric Loader's ClientModInitializer (not the real Fabric Loader): a mod entrypoint the launcher calls.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
