/*
 * Checks ChunkScanner's colouring in two ways. papyrus is called with fixed arguments and the
 * brightness of its results is compared. In a Nether level, scan is run on a chunk with lava in
 * it, and the colours it writes to the tile are checked. The Nether test scans one chunk into a
 * new session's layer and reads the pixels back from tile 0,0.
 */
package org.ralvelin.mapminecraft.client.map;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.ralvelin.mapminecraft.Game;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.material.MapColor;

/** ChunkScanner's colouring: water by depth, contour lines, the Nether mapped under its roof. */
class ChunkScannerTest {

    /**
     * The sum of red, green and blue, ignoring alpha, so it ranges from 0 to 765.
     */
    private static int brightness(int argb) {
        return (argb >> 16 & 0xFF) + (argb >> 8 & 0xFF) + (argb & 0xFF);
    }

    @Test
    void deeperWaterIsDarker() {
        // Only the fifth argument changes between the two calls, from 2 to 12.
        int shallow = ChunkScanner.papyrus(MapColor.WATER.col, 60, 60, 60, 2, 1, 1);
        int deep = ChunkScanner.papyrus(MapColor.WATER.col, 60, 60, 60, 12, 1, 1);
        assertTrue(brightness(deep) < brightness(shallow));
        assertTrue((deep & 0xFF) > (deep >> 16 & 0xFF), "water reads blue");
    }

    @Test
    void crossingAnEightBlockBandDrawsAContourLine() {
        // 66 and 65 both fall in the band 64..71 (floor of height/8 is 8), while 64 and 63 fall in
        // bands 8 and 7, so only the second call crosses a band edge.
        int sameBand = ChunkScanner.papyrus(MapColor.GRASS.col, 66, 65, 66, 0, 0, 0);
        int crossing = ChunkScanner.papyrus(MapColor.GRASS.col, 64, 63, 64, 0, 0, 0);
        int crossingWest = ChunkScanner.papyrus(MapColor.GRASS.col, 64, 63, 63, 0, 0, 0);
        assertTrue(brightness(crossing) < brightness(sameBand));
        // Only the third argument changes, from 64 to 63, and the brightness stays the same.
        assertTrue(brightness(crossingWest) == brightness(crossing));
    }

    @Test
    void theNetherIsMappedUnderItsRoof() {
        Game.host();
        ClientLevel nether = new ClientLevel("minecraft:the_nether");
        int lx = 0, lz = 0;
        // The labelled break leaves both loops at the first column whose state at y 31 is lava,
        // and keeps lx and lz at that column.
        search:
        for (lx = 0; lx < 512; lx++) {
            for (lz = 0; lz < 64; lz++) {
                if (nether.terrain().column(lx, lz).state(31).name().equals("lava")) break search;
            }
        }
        // Shifting right by 4 turns block coordinates into the chunk coordinates load expects.
        LevelChunk chunk = nether.load(lx >> 4, lz >> 4);
        MapLayer layer = MapSession.open(new org.ralvelin.mapminecraft.client.data.WorldMeta()).layer("minecraft:the_nether");
        ChunkScanner.scan(nether, chunk, layer);
        MapTile tile = layer.getOrCreate(0, 0);
        // Masking with 255 gives the block's position inside a 256-wide tile.
        int lava = tile.getPixel(lx & 255, lz & 255);
        assertTrue((lava >> 16 & 0xFF) > 170, "the lava on the floor shows, not the roof");
        for (int z = 0; z < 16; z++) {
            for (int x = 0; x < 16; x++) {
                // lx & ~15 and lz & ~15 are the chunk's north-west corner, so the loops cover all
                // 16 by 16 of its pixels.
                int p = tile.getPixel((lx & ~15) + x, (lz & ~15) + z);
                // Red has to exceed green by more than 30, which a grey pixel with near-equal
                // channels cannot do.
                assertTrue((p >> 16 & 0xFF) > (p >> 8 & 0xFF) + 30, "no grey bedrock from the roof");
            }
        }
    }
}
