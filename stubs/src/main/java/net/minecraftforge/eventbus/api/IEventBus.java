// Stand-in for Forge's IEventBus. The stand-in host posts one kind of event, common setup, to
// every listener.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

/**
 * Only addListener here. Forge's bus also registers handler objects and posts events.
 */
public interface IEventBus {
    <T extends Event> void addListener(Consumer<T> listener);
}
