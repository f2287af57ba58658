// A stand-in of the game for MapMinecraft, written from the mod's calls; not the game itself.
package net.minecraft.world.level;

/** The position of a 16 x 16 chunk. */
public record ChunkPos(int x, int z) {
    public int getMinBlockX() {
        return x << 4;
    }

    public int getMinBlockZ() {
        return z << 4;
    }
}
