/*
 * Writes three tile files by hand: text that is not a PNG, a 16 by 16 image, and a good 256 by 256
 * one with one coloured pixel. It then opens a session on that folder. Both bad files must be
 * skipped by getForRender, a rejected slot must come back blank from getOrCreate, and the good
 * tile must keep its pixel.
 */
package org.ralvelin.mapminecraft.client.map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.mojang.blaze3d.platform.NativeImage;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.ralvelin.mapminecraft.Game;
import org.ralvelin.mapminecraft.client.data.Storage;
import org.ralvelin.mapminecraft.client.data.WorldMeta;

/** Tile files that are broken or of the wrong size are skipped; a good one loads. */
class MapLayerTest {

    @Test
    void skipsBrokenAndWrongSizeTiles() throws Exception {
        Game.host();
        WorldMeta meta = new WorldMeta();
        meta.id = "local_tiles";
        Path dir = Files.createDirectories(Storage.worldDir(meta.id).resolve("tiles/minecraft_overworld"));
        // Text in a .png file fails to decode as an image.
        Files.writeString(dir.resolve("0_0.png"), "not a png");
        // A real PNG but 16 pixels wide, where tiles are 256.
        new NativeImage(16, 16, true).writeToFile(dir.resolve("1_0.png"));
        NativeImage good = new NativeImage(256, 256, true);
        good.setPixel(3, 4, 0xFF123456);
        good.writeToFile(dir.resolve("2_0.png"));

        MapLayer layer = MapSession.open(meta).layer("minecraft:overworld");
        // getForRender returns null for both rejected files.
        assertNull(layer.getForRender(0, 0));
        assertNull(layer.getForRender(1, 0));
        // getOrCreate on a rejected slot gives a new tile whose pixels are 0.
        assertEquals(0, layer.getOrCreate(1, 0).getPixel(3, 4), "a broken tile starts blank");
        MapTile t = layer.getForRender(2, 0);
        assertNotNull(t);
        // The good tile loads with the pixel written at 3,4 intact.
        assertEquals(0xFF123456, t.getPixel(3, 4));
    }
}
