// Stand-in for Minecraft's Item (not the real game): an item kind with its id and a name made from the id.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class Item {
    private final Identifier id;
    private final String name;

    public Item(Identifier id) {
        this.id = id;
        StringBuilder b = new StringBuilder();
        for (String word : id.getPath().split("_"))
            if (!word.isEmpty()) b.append(' ').append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        this.name = b.toString().trim();
    }

    public Component getName() { return Component.literal(name); }

    @Override public String toString() { return id.toString(); }
}
