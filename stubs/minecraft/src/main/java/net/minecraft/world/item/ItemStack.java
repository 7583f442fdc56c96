// Stand-in for Minecraft's ItemStack (not the real game): an item, a count and a map of data components.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);
    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    public ItemStack(Item item) { this(item, 1); }
    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    /** Null when empty (no AIR item here). */
    public Item getItem() { return isEmpty() ? null : item; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int count) { if (this != EMPTY) this.count = count; }
    public void shrink(int n) { setCount(count - n); }
    public boolean isEmpty() { return item == null || count <= 0; }
    public boolean is(Item item) { return !isEmpty() && this.item == item; }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.components.putAll(components);
        return copy;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) { return (T) components.get(type); }
    public <T> T getOrDefault(DataComponentType<T> type, T def) { return get(type) != null ? get(type) : def; }
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<T> type, T value) {
        return this == EMPTY ? null : (T) (value == null ? components.remove(type) : components.put(type, value));
    }
    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<T> type) { return (T) components.remove(type); }

    public Component getCustomName() { return get(DataComponents.CUSTOM_NAME); }
    public Component getHoverName() {
        // An empty stack with no custom name gets the literal "Air", where Minecraft gives the air
        // item's translatable name.
        return getCustomName() != null ? getCustomName() : isEmpty() ? Component.literal("Air") : item.getName();
    }
}
