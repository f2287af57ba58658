// A stand-in of the game for MapMinecraft, written from the mod's calls; not the game itself.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** An event: listeners in registration order, fired by the host. */
public final class Event<T> {
    private final List<T> listeners = new ArrayList<>();

    public void register(T listener) {
        listeners.add(listener);
    }

    /** Calls every listener, in registration order. */
    public void fire(Consumer<T> call) {
        for (T l : List.copyOf(listeners)) call.accept(l);
    }
}
