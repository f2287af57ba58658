/*
 * Covers Storage's pure name helpers and its JSON file round trip. sanitize lowercases a name and
 * turns spaces into underscores. A name that had other characters replaced gets a hex hash suffix,
 * so different originals stay apart. readJson returns the given fallback for a missing, unparsable
 * or null file. writeJson creates missing folders and leaves no temporary file behind.
 */
package org.ralvelin.mapminecraft.client.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.ralvelin.mapminecraft.Game;

/** Storage's names for folders and its JSON reading and writing. */
class StorageTest {

    @Test
    void sanitizeKeepsSafeNamesAndHashesReplacedOnes() {
        // Lowercased, with the space turned into an underscore and no hash suffix added.
        assertEquals("my_world", Storage.sanitize("My World"));
        assertEquals("a.b-c_1", Storage.sanitize("a.b-c_1"));
        // The slash becomes an underscore and a hash part follows.
        assertTrue(Storage.sanitize("a/b").startsWith("a_b_"));
        // Both names become "a_b" before the suffix; the different hashes keep the results apart.
        assertNotEquals(Storage.sanitize("a/b"), Storage.sanitize("a:b"));
        // Three spaces become three underscores, then "_" and the hex String.hashCode of the
        // original.
        assertEquals("___" + "_" + Integer.toHexString("   ".hashCode()), Storage.sanitize("   "));
        assertEquals("_" + Integer.toHexString(0), Storage.sanitize(""));
    }

    @Test
    void asciiIdAndDimFolder() {
        // The non-ASCII "é" becomes an underscore, and the hash of the original name follows.
        assertEquals("caf__" + Integer.toHexString("Café".hashCode()), Storage.asciiId("Café"));
        // "a b" and "a_b" would read the same after replacement; the hash suffix keeps them
        // different.
        assertNotEquals(Storage.asciiId("a b"), Storage.asciiId("a_b"));
        assertEquals("minecraft_overworld", Storage.dimFolder("minecraft:overworld"));
    }

    @Test
    void readJsonFallsBackAndWriteJsonReplacesTheFileWhole() throws Exception {
        Game.host();
        Path dir = Files.createDirectories(Game.dir().resolve("json"));
        WorldMeta fallback = new WorldMeta();
        // assertSame proves the very fallback object comes back, not a fresh default.
        assertSame(fallback, Storage.readJson(dir.resolve("missing.json"), WorldMeta.class, fallback));
        Files.writeString(dir.resolve("broken.json"), "{ not json");
        assertSame(fallback, Storage.readJson(dir.resolve("broken.json"), WorldMeta.class, fallback));
        Files.writeString(dir.resolve("null.json"), "null");
        // A file holding JSON null also yields the fallback rather than null.
        assertSame(fallback, Storage.readJson(dir.resolve("null.json"), WorldMeta.class, fallback));

        WorldMeta m = new WorldMeta();
        m.name = "Saved";
        // The "sub" folder does not exist yet; writeJson must create it.
        Storage.writeJson(dir.resolve("sub/meta.json"), m);
        assertEquals("Saved", Storage.readJson(dir.resolve("sub/meta.json"), WorldMeta.class, fallback).name);
        // No leftover ".tmp" file next to the result once the write is done.
        assertFalse(Files.exists(dir.resolve("sub/meta.json.tmp")));
    }
}
