// A stand-in of the game for MapMinecraft, written from the mod's calls; not the game itself.
package net.fabricmc.api;

/** The mod's common entrypoint, "main" in fabric.mod.json. */
public interface ModInitializer {
    void onInitialize();
}
