// Launcher of the game stand-in (not Fabric Loader's Knot): child-first class loader passing every class through Mixin.
package stub.launcher;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.CodeSigner;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.util.*;

final class GameClassLoader extends URLClassLoader {
    private static final List<String> PARENT = List.of("java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.",
            "com.llamalad7.mixinextras.", "org.objectweb.asm.", "com.google.", "org.slf4j.", "org.junit.", "org.opentest4j.",
            "org.apiguardian.", "stub.launcher.", "net.fabricmc.api.", "net.fabricmc.loader.api.");
    private final Map<URL, ProtectionDomain> domains = new HashMap<>();

    GameClassLoader(URL[] urls, ClassLoader parent) {
        super("game", urls, parent);
    }

    static boolean fromParent(String name) {
        return !name.startsWith("org.spongepowered.asm.synthetic.") && PARENT.stream().anyMatch(name::startsWith);
    }

    boolean isLoaded(String name) {
        return findLoadedClass(name) != null;
    }

    /**
     * Child-first, unlike the JDK's parent-first default: names outside the parent prefixes are
     * defined here, through Mixin, and go to the parent only when no bytes result.
     */
    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null && !fromParent(name)) c = define(name);
            if (c == null) c = getParent().loadClass(name);
            if (resolve) resolveClass(c);
            return c;
        }
    }

    private Class<?> define(String name) throws ClassNotFoundException {
        URL url = findResource(name.replace('.', '/') + ".class");
        byte[] bytes = null;
        if (url != null) try (InputStream in = url.openStream()) {
            bytes = in.readAllBytes();
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
        bytes = Launcher.transformer.transformClassBytes(name, name, bytes); // may make a class from no bytes
        return bytes == null ? null : defineClass(name, bytes, 0, bytes.length, domain(url));
    }

    private ProtectionDomain domain(URL classFile) {
        String file = classFile == null ? "" : classFile.toString();
        for (URL u : getURLs())
            if (file.startsWith(u.toString()) || file.startsWith("jar:" + u + "!/"))
                return domains.computeIfAbsent(u, k -> new ProtectionDomain(new CodeSource(k, (CodeSigner[]) null), null, this, null));
        return null;
    }

    /**
     * Own URLs first, the reverse of the JDK's parent-first lookup; getResources below lists them
     * first too.
     */
    @Override
    public URL getResource(String name) {
        URL u = findResource(name);
        return u != null ? u : getParent().getResource(name);
    }

    @Override
    public Enumeration<URL> getResources(String name) throws IOException {
        List<URL> all = Collections.list(findResources(name));
        all.addAll(Collections.list(getParent().getResources(name)));
        return Collections.enumeration(all);
    }
}
