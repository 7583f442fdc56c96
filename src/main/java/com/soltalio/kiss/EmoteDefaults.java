/*
 * Prepares the bundled emotes when the mod starts. It creates config/nixu-kiss/emotes.json with
 * installation enabled when the file is missing, reads it, and unless installation is explicitly
 * disabled copies each bundled emote into the game's emotes folder. Files already there are kept,
 * and I/O or JSON errors are logged instead of thrown.
 */
package com.soltalio.kiss;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.LoggerFactory;

/**
 * Copia los emotes iniciales que falten, salvo que la configuración lo desactive.
 */
final class EmoteDefaults {
    private static final Gson JSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * A boxed Boolean lets a missing key read as null, which behaves like true; only an explicit
     * false stops the copy.
     */
    private record Settings(Boolean instalarEmotes) {
    }

    private EmoteDefaults() {
    }

    static void install() {
        var loader = FabricLoader.getInstance();
        var path = loader.getConfigDir().resolve("nixu-kiss/emotes.json");
        var emotes = loader.getGameDir().resolve("emotes");
        try {
            Files.createDirectories(path.getParent());
            if (Files.notExists(path)) {
                Files.writeString(path, JSON.toJson(new Settings(true)));
            }
            Settings config = JSON.fromJson(Files.readString(path), Settings.class);
            // A null config, as from an empty file, also carries on with the copy.
            if (config != null && Boolean.FALSE.equals(config.instalarEmotes)) return;
            Files.createDirectories(emotes);
            for (String name : List.of("blow kiss.emotecraft", "Hug.emotecraft")) {
                copyIfMissing(emotes, name);
            }
        } catch (IOException | JsonParseException exception) {
            LoggerFactory.getLogger("Nixu Kiss").warn("No se pudieron preparar los emotes iniciales.", exception);
        }
    }

    private static void copyIfMissing(Path emotes, String name) throws IOException {
        try (InputStream resource = EmoteDefaults.class.getResourceAsStream("/nixu-kiss/default-emotes/" + name)) {
            // Files.copy without options throws FileAlreadyExistsException when the target exists,
            // which the catch turns into a no-op; a resource missing from the jar is skipped
            // silently.
            if (resource != null) Files.copy(resource, emotes.resolve(name));
        } catch (FileAlreadyExistsException ignored) {
            // Se conserva el fichero existente.
        }
    }
}
