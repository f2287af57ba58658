/*
 * Checks the screenshot viewer on a saved marker with two shots. It opens the viewer from the view
 * panel's first thumbnail and steps between the shots with the arrow keys. It then draws with the
 * quill and checks undo, clear and undo-after-clear on the stroke list of the first shot. Finally
 * it confirms the stroke reaches markers.json after the viewer is closed and queued work is
 * flushed. The test keeps a reference to m.shotDrawings' list for that shot, so each check sees
 * the viewer's edits directly.
 */
package org.ralvelin.mapminecraft.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.ralvelin.mapminecraft.Game;
import org.ralvelin.mapminecraft.client.data.Marker;
import org.ralvelin.mapminecraft.client.data.Storage;
import org.ralvelin.mapminecraft.client.data.Stroke;
import org.ralvelin.mapminecraft.client.map.MapManager;

import standin.Host;

/** J14: the screenshot viewer switches shots and takes annotations that are saved with the marker. */
class ViewerTest {
    // view panel: first thumbnail 357,147; viewer: quill 443,15; with the quill on the photo
    // fills 99..380 x 80..238 and the bar's undo and clear are at 321,20 and 341,20

    @Test
    void switchesShotsAndSavesAnnotations() {
        Host host = Game.host();
        Game.liveMap("viewer").setView(40, -30, 2);
        // Right click, drop two images, flush, then Save at 357,248: a marker with two
        // screenshots.
        host.click(200, 200, 3);
        host.drop(List.of(ScreenshotsTest.resource("photo.jpg"), ScreenshotsTest.resource("screenshot.png")));
        Game.flush();
        host.click(357, 248, 1);
        Marker m = MapManager.live().markers.get(0);
        String first = m.screenshots.get(0);
        MapScreen map = (MapScreen) host.mc.gui.screen();

        host.click(357, 147, 1);
        assertEquals("VIEWER", Game.field(map, "overlay").toString());
        host.key("RIGHT");
        // RIGHT moves from shot 0 to shot 1; LEFT goes back, so the drawing below lands on the
        // first shot.
        assertEquals(1, (int) Game.field(map, "viewerIndex"));
        host.key("LEFT");

        host.click(443, 15, 1);
        host.drag(150, 120, 250, 180, 1);
        List<Stroke> ann = m.shotDrawings.get(first);
        assertEquals(1, ann.size());
        // The drag runs from screen x 150 to 250 inside the photo's area at 99..380, and the
        // stored first x falls between 50 and 320: points are converted to image pixels, not kept
        // in screen pixels.
        assertTrue(ann.get(0).pts[0] > 50 && ann.get(0).pts[0] < 320, "stored in image coordinates");
        // ctrl+Z removes the stroke just drawn.
        host.key("ctrl+Z");
        assertTrue(ann.isEmpty());
        host.drag(150, 120, 250, 180, 1);
        host.click(341, 20, 1);
        assertTrue(ann.isEmpty());
        // Undo after clear brings the stroke back, so clearing is itself undoable.
        host.click(321, 20, 1);
        assertEquals(1, ann.size());

        // Two Escapes are needed to get from the quill back to no overlay.
        host.key("ESCAPE");
        host.key("ESCAPE");
        assertEquals("NONE", Game.field(map, "overlay").toString());
        Game.flush();
        // The file is read only after Game.flush, so the check sees what was written to disk and
        // not just the marker in memory.
        List<Marker> saved = Storage.readJson(MapManager.live().dir.resolve("markers.json"), Storage.MARKER_LIST, List.of());
        assertEquals(1, saved.get(0).shotDrawings.get(first).size());
    }
}
