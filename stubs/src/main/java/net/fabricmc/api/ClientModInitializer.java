// A stand-in of the game for MapMinecraft, written from the mod's calls; not the game itself.
package net.fabricmc.api;

/** The mod's client entrypoint, "client" in fabric.mod.json. */
public interface ClientModInitializer {
    void onInitializeClient();
}
