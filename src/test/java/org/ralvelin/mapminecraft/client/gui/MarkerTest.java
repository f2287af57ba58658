/*
 * Covers the marker panels on the live map. A right click makes a marker at the clicked block and
 * opens its edit panel. Edits there stay pending until Save, and then reach markers.json. Invalid
 * coordinates are ignored, and Cancel drops a new marker. Hide and teleport work from the view
 * panel, and deleting asks first. Older files with aliased icons are also loaded. Each test joins
 * its own world folder, so their markers do not mix.
 */
package org.ralvelin.mapminecraft.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.ralvelin.mapminecraft.Game;
import org.ralvelin.mapminecraft.client.data.Marker;
import org.ralvelin.mapminecraft.client.data.ModConfig;
import org.ralvelin.mapminecraft.client.data.Storage;
import org.ralvelin.mapminecraft.client.data.WorldMeta;
import org.ralvelin.mapminecraft.client.map.MapManager;
import org.ralvelin.mapminecraft.client.map.MapSession;

import net.minecraft.world.level.levelgen.Heightmap;
import standin.Host;

/** J9: markers made, edited, saved, deleted and teleported to. */
class MarkerTest {
    // edit panel: name 327,42; icon 330,69; X box 345,102; description 390,150; Save 357,248; Cancel 430,248
    // view panel: Hide 357,228; Go to 430,228; Delete 357,248; with teleport everything 20 higher

    private static List<Marker> markers() {
        // The live session's marker list, read again at each call.
        return MapManager.live().markers;
    }

    /**
     * Moves the cursor to the end and deletes up to n characters before it.
     */
    private static void clear(int n) {
        Game.host().key("END");
        for (int i = 0; i < n; i++) Game.host().key("BACKSPACE");
    }

    @Test
    void rightClickMakesAMarkerThatIsEditedAndSaved() throws Exception {
        Host host = Game.host();
        MapScreen map = Game.liveMap("markers");
        map.setView(40, -30, 2);
        // From the screen's middle (240, 135) at zoom 2: (300-240)/2 = 30 and (100-135)/2 = -17.5,
        // which is block 70, -48 from (40, -30).
        host.click(300, 100, 3);
        Marker m = markers().get(0);
        assertEquals(70, m.x);
        assertEquals(-48, m.z);
        // The height is taken from the world-surface heightmap at that column.
        assertEquals(host.mc.level.getHeight(Heightmap.Types.WORLD_SURFACE, 70, -48), m.y);

        // The edit panel opens with the name box focused, so clearing and typing go there.
        clear(20);
        host.type("Home");
        host.click(330, 69, 1); // the icon picker, searching as one types
        // A Russian word form finds "house" in the icon search, and the result is then picked.
        host.type("родные");
        host.click(53, 70, 1);
        // A right click on the icon opens the colours instead.
        host.click(330, 69, 3); // colours
        host.click(141, 159, 1); // a pure colour of the second row
        host.click(345, 102, 1);
        clear(9);
        host.type("12");
        host.click(390, 150, 1);
        host.type("By the lake");
        // Every edit so far is held in the panel; the marker keeps its default "pin".
        assertEquals("pin", m.icon, "nothing changes before Save");
        host.click(357, 248, 1);
        assertEquals("Home", m.name);
        assertEquals("house", m.icon);
        assertEquals(0xFF7A4E2A, m.color);
        assertEquals(12, m.x);
        assertEquals("By the lake", m.description);

        // Lets the background save finish before reading the file.
        Game.flush();
        List<Marker> saved = Storage.readJson(MapManager.live().dir.resolve("markers.json"), Storage.MARKER_LIST, List.of());
        assertEquals("Home", saved.get(0).name);
        assertEquals(12, saved.get(0).x);
    }

    @Test
    void badCoordinatesKeepTheOldOnesAndCancelRemovesANewMarker() {
        Host host = Game.host();
        Game.liveMap("markers2").setView(40, -30, 2);
        host.key("B");
        Marker m = markers().get(markers().size() - 1);
        host.click(345, 102, 1);
        clear(9);
        // "12x" is not a number, so it is not taken.
        host.type("12x");
        // "here" fills in the player's place; x stays 40.
        host.click(459, 88, 1); // "here": the player's place
        assertEquals(40, m.x);
        host.click(345, 102, 1);
        clear(9);
        // "1.5" is not a whole number either, so Save keeps x at 40.
        host.type("1.5");
        host.click(357, 248, 1);
        assertEquals(40, m.x);

        int n = markers().size();
        host.click(200, 200, 3);
        assertEquals(n + 1, markers().size());
        // Cancel on a marker just made removes it again.
        host.click(430, 248, 1);
        assertEquals(n, markers().size());
    }

    @Test
    void deleteAsksFirstAndTeleportSendsTheCommand() {
        Host host = Game.host();
        Game.liveMap("markers3").setView(-40, -70, 2);
        // The view is centred at (-40, -70) in this test.
        host.click(200, 200, 3); // a marker at -60, -38: the block's centre is -59.5, -37.5
        // Saves the new marker, which opens its view panel.
        host.click(357, 248, 1);
        Marker m = markers().get(0);
        // Hide toggles: the first click hides it, the second shows it again.
        host.click(357, 228, 1);
        assertTrue(m.hidden);
        host.click(357, 228, 1);

        ModConfig.get().teleport = true;
        PrintStream out = System.out;
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        // Captures System.out, where the standin host prints the command sent; the finally
        // restores output and the setting even if the click throws.
        System.setOut(new PrintStream(sent, true));
        try {
            host.click(390, 248, 1);
        } finally {
            System.setOut(out);
            ModConfig.get().teleport = false;
        }
        // The teleport targets the block's centre in the marker's dimension, at the marker's y.
        assertEquals("command: execute in minecraft:overworld run tp @s -59.5 " + m.y + " -37.5",
                sent.toString().strip());
        // Sending the command also closes the map.
        assertEquals(null, host.mc.gui.screen());

        // Leaving and joining again shows the marker was saved and reloads it.
        host.leave();
        Game.flush();
        Game.liveMap("markers3").showMarker(markers().get(0));
        // Delete asks first: Escape keeps the marker, Enter removes it.
        host.key("DELETE");
        host.key("ESCAPE");
        assertEquals(1, markers().size(), "Esc keeps it");
        host.key("DELETE");
        host.key("ENTER");
        assertEquals(0, markers().size());
    }

    @Test
    void aliasedIconsOfOlderFilesMapToTheirIconAndColour() throws Exception {
        Game.host();
        WorldMeta meta = new WorldMeta();
        meta.id = "local_old";
        Files.createDirectories(Storage.worldDir(meta.id));
        Files.writeString(Storage.worldDir(meta.id).resolve("markers.json"),
                "[{\"name\": \"a\", \"icon\": \"home\"}, {\"name\": \"b\", \"icon\": \"home\", \"color\": 255}, {\"name\": \"c\"}]");
        // Opening the session reads the old file written above.
        List<Marker> l = MapSession.open(meta).markers;
        // An "home" icon without a colour becomes "house" with that icon's colour.
        assertEquals("house", l.get(0).icon);
        assertEquals(0xFFB03A2E, l.get(0).color);
        // A colour given in the file stays as written.
        assertEquals(255, l.get(1).color);
        assertEquals("pin", l.get(2).icon);
        // A marker with no icon gets "pin" and an empty screenshot list, not null.
        assertTrue(l.get(2).screenshots.isEmpty());
    }
}
