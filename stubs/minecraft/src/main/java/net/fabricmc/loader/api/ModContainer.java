// Stand-in for Fabric Loader's ModContainer (not the real Fabric Loader): one loaded mod's jar or folder.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Optional;

public interface ModContainer {
    /** The file inside the mod's jar or folder, if it exists. */
    Optional<Path> findPath(String file);
}
