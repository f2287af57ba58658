// A stand-in of the game for MapMinecraft, written from the mod's calls; not the game itself.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;

public final class ClientTickEvents {
    public static final Event<EndTick> END_CLIENT_TICK = new Event<>();

    private ClientTickEvents() {}

    public interface EndTick {
        void onEndTick(Minecraft client);
    }
}
