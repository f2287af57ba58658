// A stand-in of the game for MapMinecraft, written from the mod's calls; not the game itself.
package net.minecraft.client.multiplayer;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;

import standin.Terrain;

/** The level of one dimension as the client has it: its type, terrain and loaded chunks. */
public class ClientLevel {
    private final ResourceKey dimension;
    private final DimensionType type;
    private final Terrain terrain;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();

    public ClientLevel(String dim) {
        this.dimension = new ResourceKey(Identifier.parse(dim));
        this.type = switch (dim) {
            case "minecraft:the_nether" -> new DimensionType(true, 0, 256, 128);
            case "minecraft:the_end" -> new DimensionType(false, 0, 256, 256);
            default -> new DimensionType(false, -64, 384, 384);
        };
        this.terrain = new Terrain(dim, type.minY());
    }

    public ResourceKey dimension() {
        return dimension;
    }

    public DimensionType dimensionType() {
        return type;
    }

    public Terrain terrain() {
        return terrain;
    }

    public int getMinY() {
        return type.minY();
    }

    private static long key(int cx, int cz) {
        return ((long) cx << 32) | (cz & 0xFFFFFFFFL);
    }

    public boolean hasChunk(int cx, int cz) {
        return chunks.containsKey(key(cx, cz));
    }

    /** The loaded chunk; null when it is not loaded. */
    public LevelChunk getChunk(int cx, int cz) {
        return chunks.get(key(cx, cz));
    }

    /** Loads a chunk; returns it when it is new, null when it was loaded already. */
    public LevelChunk load(int cx, int cz) {
        if (hasChunk(cx, cz)) return null;
        LevelChunk c = new LevelChunk(this, new ChunkPos(cx, cz));
        chunks.put(key(cx, cz), c);
        return c;
    }

    public void unload(int cx, int cz) {
        chunks.remove(key(cx, cz));
    }

    public Collection<LevelChunk> chunks() {
        return chunks.values();
    }

    /** The heightmap at world (x, z): the first free Y above the surface. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        return terrain.column(x, z).surface();
    }
}
