/*
 * Checks the minimap HUD by reading frame pixels in the top-right corner. The corner shows only
 * sky until a local world is joined and mapped. Drawing stops while the map screen is open. The =,
 * - and N keys change the config and save it.
 */
package org.ralvelin.mapminecraft.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;
import org.ralvelin.mapminecraft.Game;
import org.ralvelin.mapminecraft.client.data.ModConfig;

import net.minecraft.client.gui.GuiGraphicsExtractor;

import standin.Host;

/** J4: the minimap in the top-right corner; N, = and - change it and save the config. */
class MinimapTest {
    /**
     * The frame's background colour where nothing else is drawn.
     */
    private static final int SKY = 0xFF5A6E8A;

    @Test
    void drawnWithALiveSessionHiddenUnderTheMapAndChangedByKeys() {
        Host host = Game.host();
        // Game.pixel reads GUI units, doubled to frame pixels.
        assertEquals(SKY, Game.pixel(380, 30), "no live session, no minimap");
        host.joinLocal("mini", null);
        host.move(40, -30, 0);
        // Sixty ticks let the map fill tiles around the player.
        host.tick(60);
        assertNotEquals(SKY, Game.pixel(380, 30), "tiles in the corner");

        host.key("M");
        host.tick(1);
        assertInstanceOf(MapScreen.class, host.mc.gui.screen());
        // A fresh 480 by 270 extractor, so only what MinimapHud draws lands in it.
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(480, 270);
        new MinimapHud().extractRenderState(g, t -> 1f);
        // (760, 60) is GUI point (380, 30) at twice the size; 0 means nothing was drawn there.
        assertEquals(0, g.image().getRGB(760, 60), "not drawn while the map is open");
        host.key("ESCAPE");

        int zoom = ModConfig.get().minimapZoomIndex;
        host.key("EQUALS");
        host.tick(1);
        // Each key press is saved right away: = gives one up, two presses of - then one below the
        // start.
        assertEquals(zoom + 1, Game.savedConfig().minimapZoomIndex);
        host.key("MINUS");
        host.key("MINUS");
        host.tick(1);
        assertEquals(zoom - 1, Game.savedConfig().minimapZoomIndex);

        host.key("N");
        host.tick(1);
        assertFalse(Game.savedConfig().minimapEnabled);
        // With the minimap off the corner shows sky again.
        assertEquals(SKY, Game.pixel(380, 30));
    }
}
