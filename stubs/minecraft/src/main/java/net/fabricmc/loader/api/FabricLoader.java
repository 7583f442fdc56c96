// Stand-in for Fabric Loader's FabricLoader (not the real Fabric Loader): answered by the launcher of the game stand-in.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Optional;

public interface FabricLoader {
    static FabricLoader getInstance() {
        return stub.launcher.Launcher.loader();
    }

    Path getConfigDir();

    Path getGameDir();

    boolean isModLoaded(String id);

    Optional<ModContainer> getModContainer(String id);
}
