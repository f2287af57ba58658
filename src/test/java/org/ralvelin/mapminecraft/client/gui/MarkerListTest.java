/*
 * Works the marker list on the live map, with markers added straight to the live session. Clicking
 * the first row selects that marker and centres the view on it. The sort button cycles the order
 * and saves it. The search also matches descriptions, ignoring case. The row eye hides one marker,
 * and the top eye toggles all of them.
 */
package org.ralvelin.mapminecraft.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.ralvelin.mapminecraft.Game;
import org.ralvelin.mapminecraft.client.data.Marker;
import org.ralvelin.mapminecraft.client.data.ModConfig;
import org.ralvelin.mapminecraft.client.map.MapManager;

import standin.Host;

/** J10: the marker list: search, sorting, eyes, and a click that opens and centres a marker. */
class MarkerListTest {
    // search box 100,30; sort button 80,52; the eye for all 148,52; first row 80,76, its eye 150,76

    private static Marker add(String name, String desc, int x) {
        // Appends to the live session's list directly, bypassing any GUI.
        Marker m = new Marker();
        m.name = name;
        m.description = desc;
        m.x = x;
        m.z = -30;
        MapManager.live().markers.add(m);
        return m;
    }

    @Test
    void searchesSortsHidesAndOpensMarkers() {
        Host host = Game.host();
        MapScreen map = Game.liveMap("list");
        Marker far = add("Alpha", "", 400);
        Marker near = add("Beta", "old mine", 50);
        host.key("J");
        // The first row under the default name sort is Alpha.
        host.click(80, 76, 1);
        assertSame(far, Game.field(map, "selected"), "by name: Alpha first");
        MapView view = Game.field(map, "view");
        // Centring goes to the block's middle, x 400 + 0.5.
        assertEquals(400.5, view.cx, 1e-9);

        // A left click moves the sort to the next order, 1, by distance.
        host.click(80, 52, 1);
        assertEquals(1, ModConfig.get().markerSort);
        host.click(80, 76, 1);
        assertSame(near, Game.field(map, "selected"), "by distance: Beta first");
        // A right click steps back to 0, and the config file on disk says so.
        host.click(80, 52, 3);
        assertEquals(0, Game.savedConfig().markerSort);

        host.click(100, 30, 1);
        // "MINE" matches Beta's description "old mine" despite the case, leaving Beta in the first
        // row.
        host.type("MINE");
        host.click(80, 76, 1);
        assertSame(near, Game.field(map, "selected"), "found by its description");

        host.click(150, 76, 1);
        assertTrue(near.hidden);
        // With one marker hidden, the top eye hides all of them; a second click shows all again.
        host.click(148, 52, 1);
        assertTrue(far.hidden && near.hidden);
        host.click(148, 52, 1);
        assertFalse(far.hidden || near.hidden);

        host.key("J");
        // J closes the list again while the map stays open.
        assertFalse((Boolean) Game.field(map, "listOpen"));
    }
}
