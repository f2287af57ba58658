// A stand-in of the game for MapMinecraft, written from the mod's calls; not the game itself.
package net.minecraft.world.level.block.state;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.material.MapColor;

/** A block: its name and map colour. */
public record BlockState(String name, MapColor mapColor) {
    public static final BlockState AIR = new BlockState("air", MapColor.NONE);

    public MapColor getMapColor(ClientLevel level, BlockPos pos) {
        return mapColor;
    }

    public boolean isAir() {
        return this == AIR;
    }
}
