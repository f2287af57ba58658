/*
 * Unit tests of MapView's maths, without the host. With the rect at (10, 20), 200 by 100 units,
 * its middle is screen (110, 70). There zoom 2 maps one block to two units around the centre (50,
 * -30). sx/sy and wx/wz convert between the two systems. zoomAt keeps the world point under the
 * cursor. markerAt and distanceTo measure in screen units.
 */
package org.ralvelin.mapminecraft.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.ralvelin.mapminecraft.client.data.Marker;
import org.ralvelin.mapminecraft.client.data.Stroke;

/** MapView's coordinate maths, zooming at the cursor and its hit tests. */
class MapViewTest {

    /**
     * Rect from (10, 20) at 200 by 100, centre (50, -30), zoom 2: screen (110, 70) shows world
     * (50, -30).
     */
    private static MapView view() {
        MapView v = new MapView();
        v.setRect(10, 20, 200, 100);
        v.cx = 50;
        v.cz = -30;
        v.zoom = 2;
        return v;
    }

    @Test
    void screenAndWorldCoordinatesRoundTripAndZoomKeepsTheCursorPoint() {
        MapView v = view();
        // sx(50) = 110 + (50 - 50) * 2 = 110.
        assertEquals(110, v.sx(50), 1e-6);
        assertEquals(70, v.sy(-30), 1e-6);
        // wx(130) = 50 + (130 - 110) / 2 = 60; wz(50) = -30 + (50 - 70) / 2 = -40.
        assertEquals(60, v.wx(130), 1e-9);
        assertEquals(-40, v.wz(50), 1e-9);
        double wx = v.wx(40), wz = v.wz(100);
        // Zooming to 5 at (40, 100) moves the centre so that the world point under that pixel
        // stays the same.
        v.zoomAt(40, 100, 5);
        assertEquals(wx, v.wx(40), 1e-9);
        assertEquals(wz, v.wz(100), 1e-9);
        assertEquals(5, v.zoom);
    }

    @Test
    void markerAtPicksTheNearestVisibleMarkerOfTheDimensionWithinReach() {
        MapView v = view();
        Marker a = marker(50, -30, "minecraft:overworld");
        Marker b = marker(54, -30, "minecraft:overworld");
        Marker hidden = marker(52, -30, "minecraft:overworld");
        hidden.hidden = true;
        Marker nether = marker(52, -30, "minecraft:the_nether");
        List<Marker> all = List.of(a, b, hidden, nether);
        // a is drawn at (111, 71), b at (119, 71)
        assertSame(a, v.markerAt(all, "minecraft:overworld", 114, 71, 16));
        // The cursor at 116 is 3 from b (119) but 5 from a (111). The hidden marker (115) and the
        // nether one are skipped for the overworld.
        assertSame(b, v.markerAt(all, "minecraft:overworld", 116, 71, 16));
        // In the nether only that marker counts, though it sits where the hidden one does.
        assertSame(nether, v.markerAt(all, "minecraft:the_nether", 115, 71, 16));
        // 13 units below a, past 3/4 of 16 = 12, so nothing is picked.
        assertNull(v.markerAt(all, "minecraft:overworld", 111, 84, 16), "beyond three quarters of the size");
    }

    private static Marker marker(int x, int z, String dim) {
        Marker m = new Marker();
        m.x = x;
        m.z = z;
        m.dim = dim;
        return m;
    }

    @Test
    void distanceToStrokesOfEachKind() {
        MapView v = view();
        // On screen the pen runs from (110, 70) to (130, 70); (120, 73) is 3 off it.
        Stroke pen = new Stroke("pen", 0, 2, new double[]{50, -30, 60, -30});
        assertEquals(3, v.distanceTo(pen, 120, 73), 1e-9);
        // (135, 70) lies 5 past the end at 130.
        assertEquals(5, v.distanceTo(pen, 135, 70), 1e-9, "past the end, to the end point");
        Stroke dot = new Stroke("pen", 0, 2, new double[]{50, -30});
        // A one-point stroke measures to its point (110, 70): offsets 3 and 4 give 5.
        assertEquals(5, v.distanceTo(dot, 113, 74), 1e-9);
        Stroke rect = new Stroke("rect", 0, 2, new double[]{50, -30, 60, -20});
        // The rect spans (110, 70) to (130, 90); (120, 72) is 2 below its top side.
        assertEquals(2, v.distanceTo(rect, 120, 72), 1e-9, "to the nearest side");
        Stroke circle = new Stroke("circle", 0, 2, new double[]{50, -30, 53, -26});
        // The second point (116, 78) sets the radius to 10 (offsets 6 and 8); (123, 70) is 13 from
        // the centre, 3 from the rim.
        assertEquals(3, v.distanceTo(circle, 123, 70), 1e-9, "to the rim, 10 pixels from the centre");
    }
}
