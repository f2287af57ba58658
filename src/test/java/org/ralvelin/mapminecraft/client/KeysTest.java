/*
 * Drives the mod through its key bindings on the standin host. Without a world, M opens nothing.
 * After joining a local world at (40, -30), M toggles the map screen, J opens it with the marker
 * list's search box showing, and B adds a marker at the player and focuses its Name box. The steps
 * share one live world, so they must run in this order.
 */
package org.ralvelin.mapminecraft.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.ralvelin.mapminecraft.Game;
import org.ralvelin.mapminecraft.client.data.Marker;
import org.ralvelin.mapminecraft.client.gui.MapScreen;
import org.ralvelin.mapminecraft.client.map.MapManager;

import net.minecraft.client.gui.components.EditBox;
import standin.Host;

/** J5: M opens the live map, J with the marker list, B with a new marker at the player. */
class KeysTest {

    /**
     * Draws a frame first, then returns the first EditBox on the current screen whose message
     * equals the label; orElseThrow fails the test when there is none.
     */
    private static EditBox box(String label) {
        Game.host().frame();
        return Game.host().mc.gui.screen().children().stream()
                .filter(c -> c instanceof EditBox e && e.getMessage().getString().equals(label))
                .map(EditBox.class::cast).findFirst().orElseThrow();
    }

    @Test
    void keysOpenTheMapTheListAndANewMarker() {
        Host host = Game.host();
        host.key("M");
        host.tick(1);
        assertNull(host.mc.gui.screen(), "no map without a world");

        host.joinLocal("keys", null);
        host.move(40, -30, 0);
        host.tick(5);
        host.key("M");
        host.tick(1);
        assertInstanceOf(MapScreen.class, host.mc.gui.screen());
        // The search box is there while the list is closed, only hidden, so the lookup still finds
        // it.
        assertTrue(!box("Search").isVisible(), "the list is closed");
        host.key("M");
        assertNull(host.mc.gui.screen(), "M closes it again");

        host.key("J");
        host.tick(1);
        assertTrue(box("Search").isVisible(), "the list is open");
        host.key("ESCAPE");

        host.key("B");
        host.tick(1);
        // This world starts empty, so the marker B made is the first; its x and z are the block
        // moved to above.
        Marker m = MapManager.live().markers.get(0);
        assertEquals(40, m.x);
        assertEquals(-30, m.z);
        assertEquals(host.mc.player.getBlockY(), m.y);
        assertTrue(box("Name").isFocused(), "the edit panel is open on the name");
    }
}
