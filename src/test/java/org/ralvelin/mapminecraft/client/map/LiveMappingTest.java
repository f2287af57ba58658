/*
 * Follows one session through a full cycle using Host. It joins a local world, moves the player
 * and ticks so that the chunks there get mapped. It then leaves, which clears the live session
 * and, after a flush, leaves meta.json and the tile PNG on disk. Rejoining must load the same
 * pixel from that file. Joining a server last must open a separate session with a server id and
 * type.
 */
package org.ralvelin.mapminecraft.client.map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.ralvelin.mapminecraft.Game;
import org.ralvelin.mapminecraft.client.data.Storage;
import org.ralvelin.mapminecraft.client.data.WorldMeta;

import standin.Host;

/** J3: joining opens the session, the loaded chunks are mapped, leaving saves, rejoining loads. */
class LiveMappingTest {

    @Test
    void mapsTheWorldSavesItOnLeavingAndLoadsItOnRejoining() throws Exception {
        Host host = Game.host();
        host.joinLocal("demo", "Demo world");
        host.move(40, -30, 0);
        // Ticking gives the mod time to scan the chunks around the player's new position.
        host.tick(120);
        MapSession live = MapManager.live();
        assertEquals("local_demo", live.meta.id);
        // Block 40,-30 lies in tile 0,-1 because tiles are 256 blocks wide; inside that tile its
        // row is 256-30 = 226.
        int pixel = live.layer("minecraft:overworld").getOrCreate(0, -1).getPixel(40, 256 - 30);
        assertNotEquals(0, pixel);

        host.leave();
        assertNull(MapManager.live());
        // Game.flush comes before any file is read, so the writes from leaving have finished.
        Game.flush();
        Path dir = Storage.worldDir("local_demo");
        WorldMeta meta = Storage.readJson(dir.resolve("meta.json"), WorldMeta.class, null);
        assertEquals("Demo world", meta.name);
        assertEquals(WorldMeta.LOCAL, meta.type);
        // lastX holds the player's x of 40 from the move above.
        assertEquals(40.0, meta.lastX);
        assertTrue(meta.lastPlayed > 0);
        // The tile file is named by tile x and z, under a folder where the dimension's ':' has
        // become '_'.
        try (InputStream in = Files.newInputStream(dir.resolve("tiles/minecraft_overworld/0_-1.png"))) {
            NativeImage img = NativeImage.read(in);
            assertEquals(256, img.getWidth());
            assertEquals(pixel, img.getPixel(40, 256 - 30));
        }

        host.joinLocal("demo", "Demo world");
        // waitIdle lets the rejoined session finish loading before the tile is read.
        host.waitIdle(0);
        MapTile loaded = MapManager.live().layer("minecraft:overworld").getForRender(0, -1);
        assertNotNull(loaded);
        assertEquals(pixel, loaded.getPixel(40, 256 - 30));

        host.joinServer("localhost:25565", "Test");
        host.waitIdle(0);
        // The address's ':' becomes '_' in the id; the check uses startsWith, so the id may go on
        // after that.
        assertTrue(MapManager.live().meta.id.startsWith("server_localhost_25565"));
        assertEquals(WorldMeta.SERVER, MapManager.live().meta.type);
    }
}
