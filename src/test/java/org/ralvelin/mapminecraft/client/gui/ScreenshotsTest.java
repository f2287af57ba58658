/*
 * Adds screenshots to a marker through the edit panel's picker and by dropped files, and checks
 * that the session's screenshots folder holds exactly the names the marker lists. The clicks use
 * the screen positions given in the class comment, so a layout change breaks them. Game.flush
 * follows each drop and save, so queued file work is done before the folder is listed. One test
 * covers import and removal on Save; the other covers a Cancel that deletes what the edit
 * imported.
 */
package org.ralvelin.mapminecraft.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.ralvelin.mapminecraft.Game;
import org.ralvelin.mapminecraft.client.data.Marker;
import org.ralvelin.mapminecraft.client.map.MapManager;
import org.ralvelin.mapminecraft.client.map.MapSession;

import standin.Host;

/** J13: screenshots imported from the picker and dropped files, removed, and cleaned up on Cancel. */
class ScreenshotsTest {
    // edit panel: "+" 357,216, Save 357,248, Cancel 430,248, a thumbnail's x 386,202;
    // picker: first screenshot 80,90, Done 395,241

    /** One of the example's images. */
    static Path resource(String name) {
        // The path is relative to the working directory, so the example folder must sit under it.
        return Path.of("example", name).toAbsolutePath();
    }

    private static List<String> files(MapSession s) throws Exception {
        // A session that has not imported anything may have no folder yet; an empty list then
        // compares equal to a marker with no shots.
        if (!Files.isDirectory(s.screenshotsDir())) return List.of();
        try (var l = Files.list(s.screenshotsDir())) {
            // Sorting makes the comparison with the marker's sorted list independent of the order
            // the folder is listed in.
            return l.map(p -> p.getFileName().toString()).sorted().toList();
        }
    }

    @Test
    void importsFromThePickerAndDroppedFilesAndRemovesOnSave() throws Exception {
        // The game's screenshots folder gets one file, which is what the picker shows at its first
        // slot, 80,90.
        Path shots = Files.createDirectories(Game.dir().resolve("screenshots"));
        Files.copy(resource("screenshot.png"), shots.resolve("2026-12-10_12.00.00.png"), StandardCopyOption.REPLACE_EXISTING);
        Host host = Game.host();
        Game.liveMap("shots").setView(40, -30, 2);
        MapSession s = MapManager.live();
        // A right click on the map starts a new marker; the clicks after it are at the edit
        // panel's buttons.
        host.click(200, 200, 3);
        host.click(357, 216, 1);
        host.click(80, 90, 1);
        host.click(395, 241, 1);
        // notes.txt is no image, so of the three files offered (one from the picker, two dropped)
        // two end up on the marker.
        host.drop(List.of(resource("photo.jpg"), Game.dir().resolve("notes.txt")));
        Game.flush();
        host.click(357, 248, 1);
        Marker m = s.markers.get(0);
        assertEquals(2, m.screenshots.size());
        assertEquals(m.screenshots.stream().sorted().toList(), files(s));
        for (String f : m.screenshots) {
            // Every stored name ends in .png, the JPEG included, and every stored image is 320
            // wide whatever its source.
            assertTrue(f.endsWith(".png"));
            try (InputStream in = Files.newInputStream(s.screenshot(f))) {
                assertEquals(320, NativeImage.read(in).getWidth());
            }
        }

        // After Save the view panel is shown, and its Edit button sits where Cancel was in the
        // edit panel.
        host.click(430, 248, 1); // Edit
        host.click(386, 202, 1); // x on the first
        // Both files are still on disk after the x, because the removal waits for Save.
        assertEquals(2, files(s).size(), "removed only on Save");
        host.click(357, 248, 1);
        Game.flush();
        assertEquals(List.of(m.screenshots.get(0)), files(s));
    }

    @Test
    void cancellingAnEditDeletesWhatItImported() throws Exception {
        Host host = Game.host();
        Game.liveMap("shots2").setView(40, -30, 2);
        MapSession s = MapManager.live();
        host.click(200, 200, 3);
        host.drop(List.of(resource("photo.jpg")));
        Game.flush();
        assertEquals(1, files(s).size());
        // Cancel on a marker that was never saved discards the marker and deletes the file the
        // drop had imported.
        host.click(430, 248, 1);
        Game.flush();
        assertTrue(s.markers.isEmpty());
        assertFalse(files(s).size() > 0);
    }
}
