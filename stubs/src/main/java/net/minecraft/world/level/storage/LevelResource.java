// A stand-in of the game for MapMinecraft, written from the mod's calls; not the game itself.
package net.minecraft.world.level.storage;

/** A path inside a world's save folder. */
public record LevelResource(String id) {
    public static final LevelResource ROOT = new LevelResource(".");
}
