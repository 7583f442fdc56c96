// Stand-in for Minecraft's CompoundTag (not the real game): string values only, printed as SNBT.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

public final class CompoundTag {
    private final Map<String, String> values = new LinkedHashMap<>();

    public boolean contains(String key) { return values.containsKey(key); }
    public String getStringOr(String key, String def) { return values.getOrDefault(key, def); }
    public void putString(String key, String value) { values.put(key, value); }
    public void remove(String key) { values.remove(key); }

    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        copy.values.putAll(values);
        return copy;
    }

    /** {key:"value",...} in insertion order; unusual keys are quoted too. */
    @Override public String toString() {
        StringBuilder b = new StringBuilder("{");
        values.forEach((k, v) -> b.append(b.length() > 1 ? "," : "")
                .append(k.matches("[A-Za-z0-9._+-]+") ? k : quote(k)).append(':').append(quote(v)));
        return b.append('}').toString();
    }

    private static String quote(String s) {
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
