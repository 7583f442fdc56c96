// Launcher of the game stand-in, doing Fabric Loader's part (not the real Fabric Loader): mods, Mixin, entrypoints.
package stub.launcher;

import com.google.gson.*;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import net.fabricmc.api.*;
import net.fabricmc.loader.api.*;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.*;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

import java.io.*;
import java.lang.reflect.*;
import java.net.URL;
import java.nio.file.*;
import java.util.*;
import java.util.function.Consumer;
import java.util.stream.Stream;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class Launcher implements FabricLoader {
    private record Mod(String id, Path root, JsonObject json) implements ModContainer {
        public Optional<Path> findPath(String file) {
            Path p = root.resolve(file.replaceFirst("^/+", ""));
            return Files.exists(p) ? Optional.of(p) : Optional.empty();
        }

        /**
         * Each element must be a plain string: Fabric Loader also accepts objects here, such as an
         * entrypoint with an adapter and value, but getAsString throws on them.
         */
        List<String> list(String key, String sub) {
            JsonElement e = json.get(key);
            if (e != null && sub != null) e = e.getAsJsonObject().get(sub);
            List<String> out = new ArrayList<>();
            if (e != null) e.getAsJsonArray().forEach(x -> out.add(x.getAsString()));
            return out;
        }
    }

    private static volatile Launcher current;
    static IMixinTransformer transformer;
    private final Path gameDir;
    private final Map<String, Mod> mods = new LinkedHashMap<>();

    private Launcher(Path gameDir) {
        this.gameDir = gameDir;
    }

    public static FabricLoader loader() {
        if (current == null) throw new IllegalStateException("the game is not running");
        return current;
    }

    public static void main(String[] args) {
        try {
            if (args.length < 1) throw new IllegalArgumentException("usage: server|client [gameDir]");
            PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, UTF_8);
            run(args[0], Path.of(args.length > 1 ? args[1] : "."), System.in, out);
            out.flush();
            System.exit(0);
        } catch (Throwable t) {
            t.printStackTrace();
            System.exit(1);
        }
    }

    /** Loads the mods of gameDir/mods in a fresh class loader, runs their entrypoints, then the game console until it returns. */
    public static void run(String side, Path gameDir, InputStream in, PrintStream out) throws Exception {
        boolean server = switch (side) {
            case "server" -> true;
            case "client" -> false;
            default -> throw new IllegalArgumentException("side must be server or client: " + side);
        };
        Launcher l = new Launcher(gameDir.toAbsolutePath().normalize());
        List<URL> urls = new ArrayList<>(List.of(Launcher.class.getProtectionDomain().getCodeSource().getLocation()));
        List<Closeable> open = new ArrayList<>();
        Thread thread = Thread.currentThread();
        ClassLoader oldContext = thread.getContextClassLoader();
        try {
            Path modsDir = l.gameDir.resolve("mods");
            if (Files.isDirectory(modsDir)) try (Stream<Path> s = Files.list(modsDir)) {
                for (Path p : s.sorted().toList()) l.addMod(p, urls, open);
            }
            GameClassLoader loader = new GameClassLoader(urls.toArray(URL[]::new), Launcher.class.getClassLoader());
            open.add(loader);
            LauncherMixinService.loader = loader;
            current = l;
            thread.setContextClassLoader(loader);
            bootMixin(server ? "SERVER" : "CLIENT", l.mods.values());
            l.entrypoints("main", loader, ModInitializer.class, ModInitializer::onInitialize);
            if (server) l.entrypoints("server", loader, DedicatedServerModInitializer.class, DedicatedServerModInitializer::onInitializeServer);
            else l.entrypoints("client", loader, ClientModInitializer.class, ClientModInitializer::onInitializeClient);
            Method main = Class.forName(server ? "net.minecraft.server.Main" : "net.minecraft.client.main.Main", true, loader)
                    .getMethod("run", BufferedReader.class, PrintStream.class);
            try {
                main.invoke(null, new BufferedReader(new InputStreamReader(in, UTF_8)), out);
            } catch (InvocationTargetException e) {
                throw unwrap(e.getCause());
            }
        } finally {
            thread.setContextClassLoader(oldContext);
            for (Closeable c : open) try { c.close(); } catch (IOException ignored) { }
        }
    }

    /**
     * Reads only the id from fabric.mod.json; unlike Fabric Loader it checks no dependencies,
     * versions or environment and loads no jars nested inside the mod.
     */
    private void addMod(Path p, List<URL> urls, List<Closeable> open) throws IOException {
        Path root = p;
        if (Files.isRegularFile(p) && p.toString().endsWith(".jar")) {
            FileSystem fs = FileSystems.newFileSystem(p);
            open.add(fs);
            root = fs.getPath("/");
        } else if (!Files.isDirectory(p)) return;
        Path json = root.resolve("fabric.mod.json");
        if (!Files.isRegularFile(json)) return;
        JsonObject o;
        try (Reader r = Files.newBufferedReader(json)) { o = JsonParser.parseReader(r).getAsJsonObject(); }
        Mod mod = new Mod(o.get("id").getAsString(), root, o);
        if (mods.putIfAbsent(mod.id, mod) != null) throw new IllegalStateException("two mods with id " + mod.id + ": " + p);
        urls.add(p.toUri().toURL());
    }

    private static synchronized void bootMixin(String side, Collection<Mod> mods) throws Exception {
        if (transformer != null) return; // Mixin boots once per JVM: the first run's configs and side stay
        System.setProperty("mixin.service", LauncherMixinService.class.getName());
        System.setProperty("mixin.bootstrapService", LauncherMixinService.Bootstrap.class.getName());
        LauncherMixinService.side = side;
        MixinBootstrap.init();
        // Configs are added whatever side is booting, with none of Fabric Loader's per-environment
        // filtering of mixin configs.
        for (Mod m : mods) for (String config : m.list("mixins", null)) Mixins.addConfiguration(config);
        transformer = LauncherMixinService.factory.createTransformer();
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        MixinExtrasBootstrap.init();
    }

    /**
     * Entrypoints are built only through a no-argument constructor; Fabric Loader also takes a
     * static field or method reference written as Class::member, a name Class.forName here cannot
     * find.
     */
    private <T> void entrypoints(String key, ClassLoader loader, Class<T> type, Consumer<T> call) throws Exception {
        for (Mod m : mods.values())
            for (String name : m.list("entrypoints", key)) {
                T entry;
                try {
                    entry = type.cast(Class.forName(name, true, loader).getDeclaredConstructor().newInstance());
                } catch (InvocationTargetException e) {
                    throw unwrap(e.getCause());
                }
                call.accept(entry);
            }
    }

    private static Exception unwrap(Throwable t) {
        if (t instanceof Error e) throw e;
        return t instanceof Exception e ? e : new RuntimeException(t);
    }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    public Path getGameDir() {
        return gameDir;
    }

    public boolean isModLoaded(String id) {
        return mods.containsKey(id);
    }

    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }
}
