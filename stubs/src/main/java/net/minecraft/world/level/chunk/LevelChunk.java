// A stand-in of the game for MapMinecraft, written from the mod's calls; not the game itself.
package net.minecraft.world.level.chunk;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

import standin.Terrain;

/** A loaded chunk of a level; its blocks come from the level's terrain, column by column. */
public class LevelChunk {
    private final ClientLevel level;
    private final ChunkPos pos;
    private final Terrain.Column[] columns = new Terrain.Column[256];

    public LevelChunk(ClientLevel level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public ChunkPos getPos() {
        return pos;
    }

    /** False: a loaded chunk is never the empty placeholder of an unloaded one. */
    public boolean isEmpty() {
        return false;
    }

    private Terrain.Column column(int lx, int lz) {
        int i = (lz & 15) * 16 + (lx & 15);
        if (columns[i] == null) {
            columns[i] = level.terrain().column(pos.getMinBlockX() + (lx & 15), pos.getMinBlockZ() + (lz & 15));
        }
        return columns[i];
    }

    public BlockState getBlockState(BlockPos p) {
        return column(p.getX(), p.getZ()).state(p.getY());
    }

    /** The heightmap at local (lx, lz): the first free Y above the surface. */
    public int getHeight(Heightmap.Types type, int lx, int lz) {
        return column(lx, lz).surface();
    }
}
