package com.soltalio.kiss;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Pattern;

import stub.launcher.Launcher;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Starts the stand-in server in-process through the launcher, on a game folder whose mods/ holds the
 * mod (its compiled classes) and the chosen stand-in jars, and drives it only by console lines.
 */
final class Console {
    static final String HUG = "../stubs/hug/target/hug.jar";
    static final String HUG_CLASSIC = "../stubs/hug/target/hug-classic.jar";
    static final String TRINKETS = "../stubs/trinkets/target/trinkets.jar";
    static final String EMOTECRAFT = "../stubs/emotecraft/target/emotecraft.jar";

    final Path game;

    /** A fresh game folder with the mod and the given stand-in jars in mods/. */
    Console(String... mods) {
        try {
            game = Files.createTempDirectory("nixu-kiss");
            Path folder = Files.createDirectories(game.resolve("mods"));
            Files.createSymbolicLink(folder.resolve("nixu-kiss"), Path.of("target/classes").toAbsolutePath());
            for (String mod : mods) Files.copy(Path.of(mod), folder.resolve(Path.of(mod).getFileName()));
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
    }

    /** Writes a file under the game folder, e.g. "config/nixu-kiss/vinculos.json". */
    Console file(String path, String text) {
        try {
            Files.createDirectories(game.resolve(path).getParent());
            Files.writeString(game.resolve(path), text);
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
        return this;
    }

    String read(String path) {
        try {
            return Files.readString(game.resolve(path));
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
    }

    /** Runs one server start with these console lines (then "stop") and returns what it printed. */
    String run(String... lines) {
        return start("server", String.join("\n", lines) + "\nstop\n");
    }

    /** Runs one client start with these console lines and returns what it printed. */
    String runClient(String... lines) {
        return start("client", String.join("\n", lines) + "\n");
    }

    private String start(String side, String lines) {
        var output = new ByteArrayOutputStream();
        var input = new ByteArrayInputStream(lines.getBytes(StandardCharsets.UTF_8));
        try (var out = new PrintStream(output, true, StandardCharsets.UTF_8)) {
            Launcher.run(side, game, input, out);
        } catch (Exception error) {
            throw new IllegalStateException(error);
        }
        return output.toString(StandardCharsets.UTF_8);
    }

    /** Like run, with what the start logged on standard error appended to its output. */
    String runWithLog(String... lines) {
        PrintStream err = System.err;
        var log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
        try {
            return run(lines) + log.toString(StandardCharsets.UTF_8);
        } finally {
            System.setErr(err);
        }
    }

    /** Asserts that each line was printed whole. */
    static void has(String out, String... lines) {
        for (String line : lines) assertTrue(out.contains(line + "\n"), () -> "missing «" + line + "» in:\n" + out);
    }

    static void lacks(String out, String... texts) {
        for (String text : texts) assertFalse(out.contains(text), () -> "unexpected «" + text + "» in:\n" + out);
    }

    static int count(String out, String text) {
        return out.split(Pattern.quote(text), -1).length - 1;
    }
}
