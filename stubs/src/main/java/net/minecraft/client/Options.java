// A stand-in of the game for MapMinecraft, written from the mod's calls; not the game itself.
package net.minecraft.client;

/** The game's options that the mod reads. */
public class Options {
    public String languageCode = "en_us";
    public int renderDistance = 6;

    public int getEffectiveRenderDistance() {
        return renderDistance;
    }
}
