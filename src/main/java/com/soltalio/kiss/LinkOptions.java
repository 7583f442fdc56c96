package com.soltalio.kiss;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

import org.slf4j.LoggerFactory;

/**
 * Ring, necklace, travel and animation switches in {@code config/nixu-kiss/vinculos.json}.
 */
public record LinkOptions(Boolean anillosDeCompromiso,
                          String itemAnilloCompromiso,
                          Boolean grabarAnillos,
                          Boolean collaresDeAmistad,
                          String itemCollarAmistad,
                          Boolean grabarCollares,
                          Boolean teletransporteParejas,
                          Boolean teletransporteMejoresAmigos,
                          Boolean animacionesEmotecraft) {
    private static final Gson JSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private static final LinkOptions DEFAULT = new LinkOptions(true, "jewelry:gold_ring", true,
            true, "jewelry:sapphire_necklace", true, true, true, true);
    private static LinkOptions current = DEFAULT;

    static void load() {
        Path path = FabricLoader.getInstance().getConfigDir().resolve("nixu-kiss").resolve("vinculos.json");
        // Reset first so a failed read never keeps values from an earlier load.
        current = DEFAULT;
        try {
            if (Files.notExists(path)) {
                Files.createDirectories(path.getParent());
                try (BufferedWriter writer = Files.newBufferedWriter(path)) {
                    JSON.toJson(DEFAULT, writer);
                }
            }
            try (BufferedReader reader = Files.newBufferedReader(path)) {
                // An empty file gives null; a key left out arrives as null and takes its default.
                LinkOptions loaded = JSON.fromJson(reader, LinkOptions.class);
                if (loaded != null) {
                    current = new LinkOptions(
                            or(loaded.anillosDeCompromiso, DEFAULT.anillosDeCompromiso),
                            or(loaded.itemAnilloCompromiso, DEFAULT.itemAnilloCompromiso),
                            or(loaded.grabarAnillos, DEFAULT.grabarAnillos),
                            or(loaded.collaresDeAmistad, DEFAULT.collaresDeAmistad),
                            or(loaded.itemCollarAmistad, DEFAULT.itemCollarAmistad),
                            or(loaded.grabarCollares, DEFAULT.grabarCollares),
                            or(loaded.teletransporteParejas, DEFAULT.teletransporteParejas),
                            or(loaded.teletransporteMejoresAmigos, DEFAULT.teletransporteMejoresAmigos),
                            or(loaded.animacionesEmotecraft, DEFAULT.animacionesEmotecraft));
                }
            }
        } catch (IOException | JsonParseException exception) {
            LoggerFactory.getLogger("Nixu Kiss").warn("No se pudo leer {}; se usarán los valores por defecto.", path, exception);
        }
    }

    private static <T> T or(T value, T fallback) {
        return value == null ? fallback : value;
    }

    public static LinkOptions current() {
        return current;
    }

    /** Looked up on every call: items of other mods are registered after this file is read. */
    Item ringItem() {
        return item(itemAnilloCompromiso);
    }

    Item necklaceItem() {
        return item(itemCollarAmistad);
    }

    /** Null when the text is not an id or names no registered item. */
    private static Item item(String id) {
        Identifier key = Identifier.tryParse(id);
        return key == null ? null : BuiltInRegistries.ITEM.getOptional(key).orElse(null);
    }

    /** The feature is on and its item exists; otherwise the commands work without items. */
    boolean ringsRequired() {
        return anillosDeCompromiso && ringItem() != null;
    }

    boolean necklacesRequired() {
        return collaresDeAmistad && necklaceItem() != null;
    }

    /** The ring and the necklace each follow their own switch. */
    boolean canEngrave(boolean ring) {
        return ring ? grabarAnillos : grabarCollares;
    }

    /** The memento's item: the configured jewel, else the decorative memento's item. */
    Item rewardItem(boolean ring) {
        Item item = ring ? ringItem() : necklaceItem();
        return item != null ? item : ring ? Items.GOLD_NUGGET : Items.AMETHYST_SHARD;
    }
}
