/*
 * Holds the kiss and hug distance limits and the wedding dialogue templates, read from boda.json
 * in the Fabric config directory. load() resets to defaults, writes a default file if none exists,
 * then reads it and validates both distances. current() returns the latest snapshot, and text()
 * resolves one template, falling back to the defaults and filling its {name} placeholders.
 */
package com.soltalio.kiss;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.LoggerFactory;

/**
 * Distances and wedding dialogue in {@code config/nixu-kiss/boda.json}.
 */
public record BodaConfig(Double distanciaMaximaBeso,
                         Double distanciaMaximaAbrazo,
                         Map<String, String> dialogos) {
    private static final Gson JSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    /**
     * Map.ofEntries gives no defined iteration order, which is why ORDER decides the key order
     * when the file is written. Both default distances are 1.5.
     */
    private static final BodaConfig DEFAULT = new BodaConfig(1.5D, 1.5D, new LinkedHashMap<>(Map.ofEntries(
            Map.entry("inicio", "Oficiante: Hoy celebramos la boda de {proponente} y {pareja}."),
            Map.entry("preguntaVotos", "Oficiante: {jugador}, ¿quieres compartir tus aventuras con {otraPersona}?"),
            Map.entry("botonVotos", "[Sí, quiero]"),
            Map.entry("votoConfirmado", "{jugador}: Sí, quiero."),
            Map.entry("esperaTurno", "Todavía no es tu turno de responder."),
            Map.entry("faltanVotos", "Los dos debéis confirmar vuestros votos con /marry si."),
            Map.entry("instruccionBeso", "Oficiante: Acercaos a {distancia} bloques o menos y usad /kiss together para sellar la boda."),
            Map.entry("botonBeso", "[Sellar la boda con un beso]"),
            Map.entry("distanciaBeso", "Poneos en la misma dimensión y a {distancia} bloques o menos para besaros."),
            Map.entry("distanciaAbrazo", "Poneos en la misma dimensión y a {distancia} bloques o menos para abrazaros."),
            Map.entry("esperaPareja", "Tu pareja tiene que estar presente en la misma dimensión."),
            Map.entry("besoEnCurso", "El beso de la ceremonia ya está en curso."),
            Map.entry("besoInterrumpido", "El beso se ha interrumpido. Podéis intentarlo otra vez con /kiss together."),
            Map.entry("cancelada", "La ceremonia se ha cancelado."),
            Map.entry("caducada", "Se ha agotado el tiempo de la ceremonia. Podéis enviar una nueva propuesta."),
            Map.entry("ocupados", "Ya hay una ceremonia en curso para uno de los dos."),
            Map.entry("sinCeremonia", "No tienes una ceremonia pendiente."),
            Map.entry("cierre", "Oficiante: {proponente} y {pareja} han sellado su boda con un beso. ¡Felicidades!")
    )));
    /**
     * Only keys listed here are copied into a newly written file, so a new dialogue key must be
     * added both here and to DEFAULT.
     */
    private static final List<String> ORDER = List.of("inicio", "preguntaVotos", "botonVotos",
            "votoConfirmado", "esperaTurno", "faltanVotos", "instruccionBeso", "botonBeso",
            "distanciaBeso", "distanciaAbrazo", "esperaPareja", "besoEnCurso", "besoInterrumpido", "cancelada", "caducada", "ocupados", "sinCeremonia", "cierre");
    private static BodaConfig current = DEFAULT;

    static void load() {
        Path path = FabricLoader.getInstance().getConfigDir().resolve("nixu-kiss").resolve("boda.json");
        // Resetting first means a failed read leaves the defaults in place instead of values from
        // an earlier load.
        current = DEFAULT;
        try {
            if (Files.notExists(path)) {
                Files.createDirectories(path.getParent());
                LinkedHashMap<String, String> ordered = new LinkedHashMap<>();
                ORDER.forEach(key -> ordered.put(key, DEFAULT.dialogos.get(key)));
                try (BufferedWriter writer = Files.newBufferedWriter(path)) {
                    JSON.toJson(new BodaConfig(DEFAULT.distanciaMaximaBeso, DEFAULT.distanciaMaximaAbrazo, ordered), writer);
                }
            }
            try (BufferedReader reader = Files.newBufferedReader(path)) {
                // Gson returns null for an empty file, which keeps the defaults. Fields missing
                // from the JSON come back as null and are handled below.
                BodaConfig loaded = JSON.fromJson(reader, BodaConfig.class);
                if (loaded != null) {
                    current = new BodaConfig(distance(loaded.distanciaMaximaBeso, 2.15D, "distanciaMaximaBeso"),
                            distance(loaded.distanciaMaximaAbrazo, 1.9D, "distanciaMaximaAbrazo"),
                            loaded.dialogos == null ? Map.of() : loaded.dialogos);
                }
            }
        } catch (IOException | JsonParseException | NumberFormatException exception) {
            LoggerFactory.getLogger("Nixu Kiss").warn("No se pudo leer {}; se usarán los valores por defecto.", path, exception);
        }
    }

    /**
     * A null value silently yields 1.5. Values outside 0.65 to maximum, or NaN or infinite values,
     * log a warning and also yield 1.5. For example, a kiss distance of 3.0 against the 2.15 limit
     * becomes 1.5, while 2.0 is kept. The hug limit is 1.9.
     */
    private static double distance(Double configured, double maximum, String key) {
        if (configured == null) return 1.5D;
        if (!Double.isFinite(configured) || configured < 0.65D || configured > maximum) {
            LoggerFactory.getLogger("Nixu Kiss").warn("{} debe estar entre 0.65 y {}; se usará 1.5.", key, maximum);
            return 1.5D;
        }
        return configured;
    }

    public static BodaConfig current() {
        return current;
    }

    /**
     * Placeholders are name/value pairs. For example, text("inicio", "proponente", "A", "pareja",
     * "B") replaces every {proponente} and {pareja}. An odd count throws
     * ArrayIndexOutOfBoundsException. A key missing from both maps yields null, or a
     * NullPointerException if any placeholders are given.
     */
    public String text(String key, String... placeholders) {
        String value = this.dialogos.get(key);
        // The fallback works per key, so a file that overrides only some lines still gets default
        // text for the rest.
        if (value == null) value = DEFAULT.dialogos.get(key);
        for (int index = 0; index < placeholders.length; index += 2) {
            value = value.replace("{" + placeholders[index] + "}", placeholders[index + 1]);
        }
        return value;
    }
}
