/*
 * Checks T.searchIcons and T.iconName. Each query word must match a word prefix of an icon's id or
 * of one of its names. Blank queries return the full MARKER_ICONS list. Hidden icons are never
 * offered. The name shown follows the client's language code.
 */
package org.ralvelin.mapminecraft.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.ralvelin.mapminecraft.Game;

/** T.searchIcons: word prefixes of the id and both names; Russian adjective endings are cut. */
class IconSearchTest {

    @Test
    void findsByEitherLanguageAndEveryWord() {
        Game.host();
        assertEquals(List.of("mine"), T.searchIcons("abandoned"));
        // Matching ignores case.
        assertEquals(List.of("mine"), T.searchIcons("Шахта"));
        // A different ending of the same Russian adjective still finds the icon.
        assertEquals(List.of("mine"), T.searchIcons("заброшенные"), "an adjective in another form");
        assertEquals(List.of("house"), T.searchIcons("родной"));
        // "por" matches as a prefix of a word.
        assertEquals(List.of("portal"), T.searchIcons("nether por"));
        assertTrue(T.searchIcons("nether castle").isEmpty(), "every word must match");
        assertTrue(T.searchIcons("spawn").isEmpty(), "hidden icons are not offered");
        // Whitespace only counts as no query and returns every icon in MARKER_ICONS order.
        assertEquals(T.MARKER_ICONS, T.searchIcons("  "));
        assertEquals("Home", T.iconName("house"));
        // Switching the language code changes the name returned for the same id.
        Game.host().mc.options.languageCode = "ru_ru";
        assertEquals("Родной дом", T.iconName("house"));
    }
}
