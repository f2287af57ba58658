/*
 * Tests the atlas screen of saved worlds. Visiting worlds creates their folders and meta.
 * Game.flush waits for those writes before the atlas reads them. Clicks then open a card's map for
 * viewing and delete a world, but only after confirmation. A second test shows that the world
 * currently joined survives a confirmed delete.
 */
package org.ralvelin.mapminecraft.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.ralvelin.mapminecraft.Game;
import org.ralvelin.mapminecraft.client.data.Storage;
import org.ralvelin.mapminecraft.client.data.WorldMeta;
import org.ralvelin.mapminecraft.client.map.MapManager;
import org.ralvelin.mapminecraft.client.map.MapSession;

import net.minecraft.client.gui.screens.TitleScreen;
import standin.Host;

/** J6: the atlas lists the saved worlds, opens their maps and deletes them on confirmation. */
class AtlasTest {
    // card rows of the 480 x 270 screen: the first card at y 72..110, the next 42 lower;
    // a card's trash at its right end; the confirmation's Delete button at (156..236, 146..162)

    private static void visit(String folder) throws InterruptedException {
        // Joins, ticks twice so the session exists, then leaves, which records the world.
        Game.host().joinLocal(folder, null);
        Game.host().tick(2);
        Game.host().leave();
        Thread.sleep(5); // distinct lastPlayed times
    }

    /**
     * Reads the screen's private list of WorldMeta in the given field and returns their ids in
     * order.
     */
    private static List<String> ids(WorldsScreen s, String column) {
        List<WorldMeta> l = Game.field(s, column);
        return l.stream().map(m -> m.id).toList();
    }

    @Test
    void listsNewestFirstOpensAMapAndDeletesOnConfirm() throws Exception {
        Host host = Game.host();
        // beta is visited after alpha, so it has the later lastPlayed and should come first.
        visit("alpha");
        visit("beta");
        host.joinServer("play.example.net", "Example");
        host.tick(2);
        host.leave();
        // Lets the meta writes from the three visits finish before the atlas lists them.
        Game.flush();

        host.title();
        host.click(350, 120, 1);
        WorldsScreen atlas = (WorldsScreen) host.mc.gui.screen();
        // Only the first two are checked because the other test may have already added local_live
        // in this JVM.
        assertEquals(List.of("local_beta", "local_alpha"), ids(atlas, "locals").subList(0, 2));
        assertEquals(1, ids(atlas, "servers").size());

        // (340, 90) is inside the first card row (y 72..110), which holds beta.
        host.click(340, 90, 1);
        MapScreen map = assertInstanceOf(MapScreen.class, host.mc.gui.screen());
        MapSession s = Game.field(map, "session");
        assertEquals("local_beta", s.meta.id);
        // A world opened from the atlas is only viewed, not the live one.
        assertFalse(s.isLive());
        host.key("ESCAPE");
        // Escape returns to the same atlas instance, not a new one.
        assertEquals(atlas, host.mc.gui.screen());

        // y 133 lies in the second row, 72 + 42 = 114 to 152, so this is alpha's trash.
        host.click(446, 133, 1); // alpha's trash
        host.key("ESCAPE");
        // (196, 154) is where Delete would be; with the confirmation dismissed it must do nothing.
        host.click(196, 154, 1); // no confirmation open: nothing there
        Game.flush();
        assertTrue(Files.isDirectory(Storage.worldDir("local_alpha")));

        // The same trash click, then Delete while the confirmation is open, removes the folder and
        // the entry.
        host.click(446, 133, 1);
        host.click(196, 154, 1);
        Game.flush();
        assertFalse(Files.exists(Storage.worldDir("local_alpha")));
        assertFalse(ids(atlas, "locals").contains("local_alpha"));

        host.click(240, 253, 1); // Back
        assertInstanceOf(TitleScreen.class, host.mc.gui.screen());
    }

    @Test
    void neverDeletesTheLiveWorld() {
        Host host = Game.host();
        host.joinLocal("live", null);
        host.tick(2);
        // An atlas with a null parent screen is opened directly while the world is still joined.
        host.mc.gui.setScreen(new WorldsScreen(null));
        // Clicks the first card's trash (y 91 in row 72..110), then the confirmation's Delete.
        host.click(446, 91, 1);
        host.click(196, 154, 1);
        Game.flush();
        assertTrue(Files.isDirectory(Storage.worldDir("local_live")));
        // The live session still belongs to this world after the attempt.
        assertEquals("local_live", MapManager.live().meta.id);
    }
}
