/*
 * Drives the ruler tool with keys and clicks on a live map. The test holds the screen's "ruler"
 * list by reference and checks it after each input. A waypoint click near a marker snaps to the
 * marker's centre, a right click removes one waypoint, and Backspace clears the list. Pressing R a
 * second time clears the list and turns the tool off.
 */
package org.ralvelin.mapminecraft.client.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.ralvelin.mapminecraft.Game;
import org.ralvelin.mapminecraft.client.data.Marker;
import org.ralvelin.mapminecraft.client.map.MapManager;

import standin.Host;

/** J11: R toggles the ruler; clicks add waypoints (snapping to markers), right-click and Backspace remove. */
class RulerTest {

    @Test
    void measuresBetweenWaypoints() {
        Host host = Game.host();
        MapScreen map = Game.liveMap("ruler");
        // Centre 0,0 at zoom 2 puts the world origin at screen 240,135, with two screen pixels per
        // block.
        map.setView(0, 0, 2);
        Marker m = new Marker();
        m.x = 30;
        m.z = 40;
        MapManager.live().markers.add(m);
        List<double[]> ruler = Game.field(map, "ruler");

        host.key("R");
        host.click(240, 135, 1);
        // 301,215 is 61 and 80 pixels from the centre, which is 30.5 and 40 blocks; that is close
        // to the marker's centre at 30.5,40.5, so the waypoint snaps there.
        host.click(301, 215, 1); // near the marker: snaps to its centre
        assertArrayEquals(new double[]{0, 0}, ruler.get(0), 1e-9);
        assertArrayEquals(new double[]{30.5, 40.5}, ruler.get(1), 1e-9);
        host.click(240, 215, 1);
        assertEquals(3, ruler.size());
        // The right click lies on none of the three waypoints, yet the list still drops from 3 to
        // 2.
        host.click(200, 200, 3);
        assertEquals(2, ruler.size());
        // One Backspace clears both remaining waypoints.
        host.key("BACKSPACE");
        assertEquals(0, ruler.size());

        host.click(240, 135, 1);
        host.key("R");
        assertEquals(0, ruler.size(), "leaving the tool clears it");
        // With the tool off, a left click adds no waypoint.
        host.click(240, 135, 1);
        assertEquals(0, ruler.size());
    }
}
