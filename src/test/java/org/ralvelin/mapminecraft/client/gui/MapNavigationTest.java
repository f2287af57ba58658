/*
 * Drives the live map's view through mouse and keys and checks its centre and zoom after each
 * step. It also checks the dimension switcher, and that closing a viewed world's map writes its
 * last centre into meta.json. The first test visits the nether before opening the map, so a second
 * dimension is on offer.
 */
package org.ralvelin.mapminecraft.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;
import org.ralvelin.mapminecraft.Game;
import org.ralvelin.mapminecraft.client.data.Storage;
import org.ralvelin.mapminecraft.client.data.WorldMeta;
import org.ralvelin.mapminecraft.client.map.MapManager;

import standin.Host;

/** J8: dragging, the wheel, zoom buttons and keys, centring, dimensions; a viewed world's view is kept. */
class MapNavigationTest {

    @Test
    void pansZoomsCentresAndSwitchesDimension() {
        Host host = Game.host();
        host.joinLocal("nav", null);
        // Spends ticks in the nether so it becomes a known dimension of this world.
        host.dim("the_nether");
        host.tick(5);
        host.dim("overworld");
        MapScreen map = Game.liveMap("nav");
        MapView view = Game.field(map, "view");
        // The map opens centred on the player's x of 40.
        assertEquals(40, view.cx, 1e-9);
        map.setView(40, -30, 2);

        // At zoom 2 a drag of 40 right and 20 down moves the centre by -20 and -10 blocks: 40 to
        // 20, -30 to -40.
        host.drag(200, 150, 240, 170, 1);
        assertEquals(20, view.cx, 1e-9);
        assertEquals(-40, view.cz, 1e-9);

        double wx = view.wx(300), wz = view.wz(100);
        // One wheel step zooms 2 to 2.4 about the cursor, so the world point under (300, 100)
        // stays put.
        host.scroll(300, 100, 1);
        assertEquals(2.4f, view.zoom, 1e-5);
        assertEquals(wx, view.wx(300), 1e-6);
        assertEquals(wz, view.wz(100), 1e-6);

        // 2.4 to 3.6, a factor of 1.5, unlike the wheel's 1.2.
        host.key("EQUALS");
        assertEquals(3.6f, view.zoom, 1e-5);
        host.click(16, 177, 1); // zoom-out button
        assertEquals(2.4f, view.zoom, 1e-5);
        // C re-centres on the player at (40, -30).
        host.key("C");
        assertEquals(40, view.cx, 1e-9);
        assertEquals(-30, view.cz, 1e-9);

        host.click(16, 200, 1); // dimensions
        // Picks the second entry of the dimension list that opened, the nether.
        host.click(109, 239, 1); // the second one
        assertEquals("minecraft:the_nether", Game.field(map, "dim"));
        // M closes the map even while it shows another dimension.
        host.key("M");
        assertNull(host.mc.gui.screen());
    }

    @Test
    void theViewOfAWorldThatIsNotLiveIsKeptInItsMeta() {
        Host host = Game.host();
        host.joinLocal("viewed", null);
        host.tick(2);
        host.leave();
        Game.flush();
        WorldMeta meta = Storage.readJson(Storage.worldDir("local_viewed").resolve("meta.json"), WorldMeta.class, null);
        // Opens a saved world's map for viewing, not as the live session.
        MapScreen map = new MapScreen(null, MapManager.openForViewing(meta), true);
        host.mc.gui.setScreen(map);
        // A zoom of 99 is limited to 16.
        map.setView(123, -456, 99);
        assertEquals(16f, ((MapView) Game.field(map, "view")).zoom);
        // Closing the viewed map stores its centre; the flush lets the write finish before
        // reading.
        host.key("ESCAPE");
        Game.flush();
        WorldMeta saved = Storage.readJson(Storage.worldDir("local_viewed").resolve("meta.json"), WorldMeta.class, null);
        assertEquals(123, saved.lastX);
        assertEquals(-456, saved.lastZ);
    }
}
