// A stand-in of the game for MapMinecraft, written from the mod's calls; not the game itself.
package net.minecraft.world.level.dimension;

/** The shape of a dimension: its lowest Y, its height and whether it has a roof. */
public record DimensionType(boolean hasCeiling, int minY, int height, int logicalHeight) {
}
