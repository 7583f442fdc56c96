// Stand-in for Minecraft's ClickEvent (not the real game): run or suggest a command when clicked.
package net.minecraft.network.chat;

public sealed interface ClickEvent {
    record RunCommand(String command) implements ClickEvent {
    }

    record SuggestCommand(String command) implements ClickEvent {
    }
}
