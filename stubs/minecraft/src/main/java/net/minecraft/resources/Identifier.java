// Stand-in for Minecraft's Identifier (not the real game): a "namespace:path" pair.
package net.minecraft.resources;

public record Identifier(String namespace, String path) {
    private static final String NAMESPACE = "[a-z0-9_.-]+", PATH = "[a-z0-9_./-]+";

    public Identifier {
        if (!namespace.matches(NAMESPACE) || !path.matches(PATH)) throw new IllegalArgumentException("Bad id " + namespace + ":" + path);
    }

    public static Identifier fromNamespaceAndPath(String namespace, String path) { return new Identifier(namespace, path); }

    /** Null unless "ns:path" (a bare "path" means minecraft) with valid characters. */
    public static Identifier tryParse(String text) {
        if (text == null) return null;
        int colon = text.indexOf(':');
        String ns = colon <= 0 ? "minecraft" : text.substring(0, colon), path = text.substring(colon + 1);
        return ns.matches(NAMESPACE) && path.matches(PATH) ? new Identifier(ns, path) : null;
    }

    public String getPath() { return path; }
    @Override public String toString() { return namespace + ":" + path; }
}
