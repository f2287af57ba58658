// A stand-in of the game for MapMinecraft, written from the mod's calls; not the game itself.
package net.minecraft.world.level.levelgen;

public final class Heightmap {
    private Heightmap() {}

    /** WORLD_SURFACE: the first free Y above the topmost block that is not air. */
    public enum Types { WORLD_SURFACE }
}
