// Stand-in for Fabric API's ServerMessageDecoratorEvent (not the real library): the server's chat hook.
package net.fabricmc.fabric.api.message.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.network.chat.ChatDecorator;
import net.minecraft.network.chat.Component;

public final class ServerMessageDecoratorEvent {
    public static final Event<ChatDecorator> EVENT = new Event<>(all -> (sender, message) -> {
        Component decorated = message;
        for (ChatDecorator decorator : all) decorated = decorator.decorate(sender, decorated);
        return decorated;
    });

    private ServerMessageDecoratorEvent() {
    }
}
