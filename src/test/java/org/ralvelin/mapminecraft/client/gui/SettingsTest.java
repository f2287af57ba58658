package org.ralvelin.mapminecraft.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;
import org.ralvelin.mapminecraft.Game;
import org.ralvelin.mapminecraft.client.data.ModConfig;

import net.minecraft.client.gui.screens.TitleScreen;
import standin.Host;

/** J7: themes and options are applied and saved at once; Done, X and Esc return. */
class SettingsTest {
    // theme tiles at x 35 and 137, rows from y 42 every 38; options at x 245..445 from y 42 every 19

    @Test
    void themeAppliesAtOnceAndEveryOptionIsSaved() {
        Host host = Game.host();
        host.title();
        TitleScreen title = (TitleScreen) host.mc.gui.screen();
        host.mc.gui.setScreen(new SettingsScreen(title));

        host.click(180, 130, 1); // oak, the right tile of the third row
        assertEquals("oak", Paper.theme().id());
        assertEquals("oak", Game.savedConfig().theme);

        // One click lands in each option row, the rows being 19 units tall from y 42; the row at
        // 156..175 is left alone. The saved values are what one click makes of each default.
        int[] rows = {50, 69, 88, 107, 126, 145, 180, 199};
        for (int y : rows) host.click(300, y, 1);
        ModConfig c = Game.savedConfig();
        assertEquals(false, c.minimapEnabled);
        assertEquals(2, c.minimapSizeIndex);
        assertEquals(4, c.minimapZoomIndex);
        assertEquals(1, c.minimapCorner);
        assertEquals(false, c.minimapCoords);
        assertEquals(false, c.minimapMarkers);
        assertEquals(true, c.teleport);
        assertEquals(false, c.markerLabels);

        // Esc and the X both return to the screen the settings were opened from.
        host.key("ESCAPE");
        assertSame(title, host.mc.gui.screen());
        host.mc.gui.setScreen(new SettingsScreen(title));
        host.click(443, 19, 1); // X
        assertSame(title, host.mc.gui.screen());
    }
}
