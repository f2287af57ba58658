/*
 * Exercises the drawing bar on the live map of a fresh world. Bar clicks set the width, colour and
 * tool, and drags draw one stroke each. Ctrl+Z, the eraser, the undo button and clearing change
 * the live stroke list in place. The final flush shows the strokes saved per dimension in
 * drawings.json.
 */
package org.ralvelin.mapminecraft.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.ralvelin.mapminecraft.Game;
import org.ralvelin.mapminecraft.client.data.ModConfig;
import org.ralvelin.mapminecraft.client.data.Storage;
import org.ralvelin.mapminecraft.client.data.Stroke;
import org.ralvelin.mapminecraft.client.map.MapManager;

import standin.Host;

/** J12: G opens the drawing bar; every tool draws, Ctrl+Z undoes, the eraser and clearing remove. */
class DrawingTest {
    // the bar at x 137..372: pen 150, line 170, rect 190, circle 210, eraser 230 (y 20);
    // widths from 248, 14 apart; undo 336, clear 356; the palette from (145, 34), 11 apart

    @Test
    void drawsEveryKindUndoesErasesAndSavesPerDimension() {
        Host host = Game.host();
        // Centring at (0, 0), zoom 2, fixes where the drags fall in world terms.
        Game.liveMap("draw").setView(0, 0, 2);
        // The live list itself, so later checks see each change without reading it again.
        List<Stroke> strokes = MapManager.live().strokes("minecraft:overworld");

        host.key("G");
        // The width and colour chosen here apply to the pen stroke drawn next.
        host.click(296, 20, 1); // width 5
        host.click(156, 45, 1); // a colour
        host.drag(150, 120, 250, 160, 1);
        String[] kinds = {"line", "rect", "circle"};
        for (int i = 0; i < kinds.length; i++) {
            // Tool x positions 170, 190 and 210 select line, rect and circle; each drags a
            // separate band lower down.
            host.click(170 + 20 * i, 20, 1);
            host.drag(150, 180 + 10 * i, 300, 200 + 10 * i, 1);
        }
        assertEquals(List.of("pen", "line", "rect", "circle"), strokes.stream().map(s -> s.type).toList());
        // A pen drag keeps more than two points, unlike the shape tools.
        assertTrue(strokes.get(0).pointCount() > 2);
        assertEquals(5, strokes.get(0).width);
        assertEquals(0xFF000000 | 0x7A4E2A, strokes.get(0).color);
        // A line stores its two ends as x, z pairs: four numbers.
        assertEquals(4, strokes.get(1).pts.length);
        host.click(190, 20, 1);
        // A click with no drag gives a zero-size rectangle, which is not kept.
        host.click(250, 230, 1);
        assertEquals(4, strokes.size(), "a rectangle without size is dropped");

        // Removes the last stroke, the circle, leaving three.
        host.key("ctrl+Z");
        assertEquals(3, strokes.size());
        host.click(230, 20, 1); // eraser
        // The pen ran from (150, 120) to (250, 160), passing (200, 140), which this drag from y
        // 130 to 150 crosses.
        host.drag(200, 130, 200, 150, 1); // across the pen stroke
        assertEquals(List.of("line", "rect"), strokes.stream().map(s -> s.type).toList());
        // The bar's undo button brings back the erased pen stroke.
        host.click(336, 20, 1); // undo
        assertEquals(3, strokes.size());

        // H toggles drawingsVisible; the second press turns it back on.
        host.key("H");
        assertFalse(ModConfig.get().drawingsVisible);
        host.key("H");

        host.click(356, 20, 1);
        assertEquals(3, strokes.size(), "clearing asks first");
        host.click(196, 149, 1); // yes
        assertEquals(0, strokes.size());
        // Undo after clearing restores the three strokes, and those are what get saved.
        host.key("ctrl+Z");
        Game.flush();
        // Drawings are saved as a map from dimension id to its stroke list.
        Map<String, List<Stroke>> saved = Storage.readJson(MapManager.live().dir.resolve("drawings.json"), Storage.STROKE_MAP, Map.of());
        assertEquals(3, saved.get("minecraft:overworld").size());
    }
}
