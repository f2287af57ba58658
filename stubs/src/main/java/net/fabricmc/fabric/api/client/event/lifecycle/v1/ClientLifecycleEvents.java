// A stand-in of the game for MapMinecraft, written from the mod's calls; not the game itself.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;

public final class ClientLifecycleEvents {
    public static final Event<ClientStopping> CLIENT_STOPPING = new Event<>();

    private ClientLifecycleEvents() {}

    public interface ClientStopping {
        void onClientStopping(Minecraft client);
    }
}
