// Stand-in for Minecraft's Component (not the real game): a text with a style and appended parts.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent empty() {
        return new MutableComponent("");
    }

    /** This part's own text, without the appended parts. */
    String contents();

    Style getStyle();

    List<Component> getSiblings();

    default String getString() {
        StringBuilder text = new StringBuilder(contents());
        getSiblings().forEach(sibling -> text.append(sibling.getString()));
        return text.toString();
    }
}
