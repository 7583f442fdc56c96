// Launcher of the game stand-in, doing Fabric Loader's part (not the real one): the Mixin service over the game class loader.
package stub.launcher;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterAbstract;
import org.spongepowered.asm.mixin.MixinEnvironment.CompatibilityLevel;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.*;
import org.spongepowered.asm.util.ReEntranceLock;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.*;

public final class LauncherMixinService implements IMixinService, IClassProvider, IClassBytecodeProvider, IClassTracker {
    static volatile GameClassLoader loader; // the current run's loader
    static volatile IMixinTransformerFactory factory;
    static String side = "SERVER";
    private final ReEntranceLock lock = new ReEntranceLock(1);
    private final IContainerHandle container = new ContainerHandleVirtual("stub-launcher");
    private final Map<String, ILogger> loggers = new HashMap<>();

    public String getName() { return "StubLauncher"; }
    public boolean isValid() { return true; }
    public void prepare() { }
    public Phase getInitialPhase() { return Phase.PREINIT; }
    public void offer(IMixinInternal internal) { if (internal instanceof IMixinTransformerFactory f) factory = f; }
    public void init() { }
    public void beginPhase() { }
    public void checkEnv(Object bootSource) { }
    public ReEntranceLock getReEntranceLock() { return lock; }
    public IClassProvider getClassProvider() { return this; }
    public IClassBytecodeProvider getBytecodeProvider() { return this; }
    public ITransformerProvider getTransformerProvider() { return null; }
    public IClassTracker getClassTracker() { return this; }
    public IMixinAuditTrail getAuditTrail() { return null; }
    public Collection<String> getPlatformAgents() { return List.of(); }
    public IContainerHandle getPrimaryContainer() { return container; }
    public Collection<IContainerHandle> getMixinContainers() { return List.of(); }
    public InputStream getResourceAsStream(String name) { return loader.getResourceAsStream(name); }
    public String getSideName() { return side; }
    public CompatibilityLevel getMinCompatibilityLevel() { return CompatibilityLevel.JAVA_8; }
    public CompatibilityLevel getMaxCompatibilityLevel() { return CompatibilityLevel.JAVA_25; }
    public synchronized ILogger getLogger(String name) { return loggers.computeIfAbsent(name, Log::new); }

    public URL[] getClassPath() { return loader.getURLs(); }
    public Class<?> findClass(String name) throws ClassNotFoundException { return Class.forName(name, true, loader); }
    public Class<?> findClass(String name, boolean init) throws ClassNotFoundException { return Class.forName(name, init, loader); }
    public Class<?> findAgentClass(String name, boolean init) throws ClassNotFoundException {
        return Class.forName(name, init, LauncherMixinService.class.getClassLoader());
    }

    public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException { return getClassNode(name, true, 0); }
    public ClassNode getClassNode(String name, boolean transformers) throws ClassNotFoundException, IOException { return getClassNode(name, transformers, 0); }
    /**
     * The transformers argument is not used: the node always comes from the raw class file the
     * game loader finds, never from bytes that Mixin or another transformer has changed.
     */
    public ClassNode getClassNode(String name, boolean transformers, int flags) throws ClassNotFoundException, IOException {
        URL url = loader.getResource(name.replace('.', '/') + ".class");
        if (url == null) throw new ClassNotFoundException(name);
        try (InputStream in = url.openStream()) {
            ClassNode node = new ClassNode();
            new ClassReader(in).accept(node, flags);
            return node;
        }
    }

    public void registerInvalidClass(String name) { }
    public boolean isClassLoaded(String name) { return loader.isLoaded(name); }
    public String getClassRestrictions(String name) { return ""; }

    public static final class Bootstrap implements IMixinServiceBootstrap {
        public String getName() { return "StubLauncher"; }
        public String getServiceClassName() { return LauncherMixinService.class.getName(); }
        public void bootstrap() { }
    }

    public static final class Properties implements IGlobalPropertyService {
        private record Key(String name) implements IPropertyKey { }
        private final Map<IPropertyKey, Object> map = Collections.synchronizedMap(new HashMap<>());

        public IPropertyKey resolveKey(String name) { return new Key(name); }
        @SuppressWarnings("unchecked")
        public <T> T getProperty(IPropertyKey key) { return (T) map.get(key); }
        public void setProperty(IPropertyKey key, Object value) { map.put(key, value); }
        @SuppressWarnings("unchecked")
        public <T> T getProperty(IPropertyKey key, T def) { return (T) map.getOrDefault(key, def); }
        public String getPropertyString(IPropertyKey key, String def) { Object v = map.get(key); return v == null ? def : v.toString(); }
    }

    /** Mixin's logger routed to slf4j. */
    static final class Log extends LoggerAdapterAbstract {
        private final Logger log;

        Log(String name) { super(name); log = LoggerFactory.getLogger(name); }

        public String getType() { return "slf4j"; }
        public void catching(Level level, Throwable t) { log(level, "Catching {}", t.toString(), t); }
        public <T extends Throwable> T throwing(T t) { log(Level.WARN, "Throwing {}", t.toString(), t); return t; }
        public void log(Level level, String message, Throwable t) { log(level, message, new Object[] {t}); }
        /**
         * FATAL has no slf4j level, so it is logged as error.
         */
        public void log(Level level, String message, Object... args) {
            switch (level) {
                case FATAL, ERROR -> log.error(message, args);
                case WARN -> log.warn(message, args);
                case INFO -> log.info(message, args);
                case DEBUG -> log.debug(message, args);
                case TRACE -> log.trace(message, args);
            }
        }
    }
}
