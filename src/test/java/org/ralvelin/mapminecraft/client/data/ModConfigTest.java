/*
 * Writes a config with minimapSizeIndex 6, minimapZoomIndex 99 and minimapCorner -1, then starts
 * the host so the mod reads that file. It checks the loaded values: size index 2, zoom at the last
 * index of MINIMAP_ZOOMS, corner 3. Size index 2 gives a 140-unit minimap.
 */
package org.ralvelin.mapminecraft.client.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.ralvelin.mapminecraft.Game;

/** A config file with values out of range is clamped into range. */
class ModConfigTest {

    @Test
    void clampsABadConfigFile() {
        Game.writeConfig("{\"minimapSizeIndex\": 6, \"minimapZoomIndex\": 99, \"minimapCorner\": -1}");
        Game.host();
        ModConfig c = ModConfig.get();
        assertEquals(2, c.minimapSizeIndex);
        assertEquals(ModConfig.MINIMAP_ZOOMS.length - 1, c.minimapZoomIndex);
        assertEquals(3, c.minimapCorner);
        assertEquals(140, c.minimapSize());
    }
}
