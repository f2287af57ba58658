/*
 * Exercises MapScreen's public methods directly instead of through clicks, and reads the screen's
 * private fields through Game.field to see each call's effect. The single test runs as a chain:
 * each step depends on the screen state the step before left. It opens the screen with and without
 * a live world, toggles the marker list, creates a marker and drops a file on it, closes the
 * panels, switches between view and edit, sets the view, and finally turns on clean mode.
 */
package org.ralvelin.mapminecraft.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.ralvelin.mapminecraft.Game;
import org.ralvelin.mapminecraft.client.data.Marker;
import org.ralvelin.mapminecraft.client.map.MapManager;

import standin.Host;

/** J15: the public calls of MapScreen. */
class PublicCallsTest {

    @Test
    void publicCallsDriveTheScreen() {
        Host host = Game.host();
        // Game.liveMap has not run yet, so openLive finds no world and returns null instead of
        // opening a screen.
        assertNull(MapScreen.openLive(host.mc), "no live world");
        Game.liveMap("calls");
        MapScreen map = MapScreen.openLive(host.mc);
        assertSame(map, host.mc.gui.screen());

        map.openMarkerList();
        assertTrue((Boolean) Game.field(map, "listOpen"));
        map.newMarkerAtPlayer();
        // The world "calls" starts with no markers, so the one newMarkerAtPlayer made is at index
        // 0.
        Marker m = MapManager.live().markers.get(0);
        assertEquals("EDIT", Game.field(map, "panel").toString());
        map.onFilesDrop(List.of(ScreenshotsTest.resource("photo.jpg")));
        // The working copy is read only after Game.flush, so work queued by the drop has run
        // first.
        Game.flush();
        assertEquals(1, ((Marker) Game.field(map, "working")).screenshots.size());

        map.closePanels();
        assertFalse((Boolean) Game.field(map, "listOpen"));
        // The marker itself now holds the screenshot, so closing the panels applied the edit to m
        // rather than dropping it.
        assertEquals(1, m.screenshots.size(), "closing keeps the edit");
        map.showMarker(m);
        assertEquals("VIEW", Game.field(map, "panel").toString());
        map.editMarker(m);
        assertEquals("EDIT", Game.field(map, "panel").toString());

        // Zoom 0.01 reads back as 0.25, so setView raises a too-small zoom to 0.25, while the
        // centre 1000 is kept as given.
        map.setView(1000, 2000, 0.01f);
        MapView view = Game.field(map, "view");
        assertEquals(1000, view.cx);
        assertEquals(0.25f, view.zoom);

        map.setCleanMode(true);
        // With clean mode on, a left click at 16,16 no longer opens the marker list.
        host.click(16, 16, 1); // where the list button was
        assertFalse((Boolean) Game.field(map, "listOpen"));
    }
}
