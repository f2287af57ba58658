package org.ralvelin.mapminecraft;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.ralvelin.mapminecraft.client.gui.Paper;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;

/** J1: the host loads the mod from fabric.mod.json; the configured theme is applied on the first tick. */
class LoadTest {

    @Test
    void loadsEntrypointsAndAppliesTheConfiguredThemeOnTheFirstTick() {
        // This must come before the first Game.host() call, because the mod reads its config while
        // loading.
        Game.writeConfig("{\"theme\": \"nether\"}");

        Game.host();
        // Nine key mappings are expected under the key.mapminecraft. prefix.
        assertEquals(9, KeyMappingHelper.ALL.stream().filter(k -> k.getName().startsWith("key.mapminecraft.")).count());
        // The default theme stays until the first tick.
        assertEquals("papyrus", Paper.theme().id());

        Game.host().tick(1);
        assertEquals("nether", Paper.theme().id());
    }
}
