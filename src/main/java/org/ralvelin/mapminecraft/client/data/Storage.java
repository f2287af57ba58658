/*
 * Manages the mod's files under the game directory's mapminecraft folder. It builds per-world
 * paths, turns arbitrary names into folder-safe ids, reads and writes JSON through one shared
 * Gson, and lists or deletes saved worlds. Every write goes to a .tmp sibling first and is then
 * moved over the target, so a reader sees either the old file or the new one. Read failures,
 * missing files and empty results give back the caller's fallback, and write failures are only
 * logged. writeJsonAsync sends its writes to the single IO thread, where they run in the order
 * they were submitted.
 */
package org.ralvelin.mapminecraft.client.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Storage {

    public static final Logger LOG = LoggerFactory.getLogger("MapMinecraft");
    public static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    /**
     * Background writes share one daemon thread and run in submission order.
     */
    public static final ExecutorService IO = Executors.newSingleThreadExecutor(r -> {
        // Marked daemon, so this thread does not keep the JVM alive on exit.
        Thread t = new Thread(r, "MapMinecraft-IO");
        t.setDaemon(true);
        return t;
    });

    private Storage() {}

    public static Path root() {
        return Minecraft.getInstance().gameDirectory.toPath().resolve("mapminecraft");
    }

    public static Path worldsDir() {
        return root().resolve("worlds");
    }

    public static Path worldDir(String id) {
        return worldsDir().resolve(id);
    }

    public static String sanitize(String s) {
        // Lowercases; anything but letters, digits, '.', '_' and '-' becomes '_'.
        // If a character other than a space was replaced, or the result is empty
        // or only underscores, a hash of the original is appended so distinct
        // inputs don't collide.
        StringBuilder b = new StringBuilder();
        boolean changed = false;
        // isLetterOrDigit also accepts non-ASCII letters, so they are kept here, unlike in
        // asciiId. For example, "My World" becomes "my_world" with no hash, while "a/b" becomes
        // "a_b_" plus the hex hash.
        for (int i = 0; i < s.length(); i++) {
            char c = Character.toLowerCase(s.charAt(i));
            if (Character.isLetterOrDigit(c) || c == '.' || c == '_' || c == '-') b.append(c);
            else { b.append('_'); changed = changed || c != ' '; }
        }
        String r = b.toString();
        if (changed || r.isEmpty() || r.chars().allMatch(ch -> ch == '_'))
            r = r + "_" + Integer.toHexString(s.hashCode());
        return r;
    }

    /** Strict filesystem-safe id, for values that become directory names. */
    public static String asciiId(String s) {
        // Appended hash keeps ids that map to the same text distinct.
        String r = s.toLowerCase().replaceAll("[^a-z0-9._-]", "_");
        // The hash is appended every time, even when nothing was replaced.
        return r + "_" + Integer.toHexString(s.hashCode());
    }

    public static String dimFolder(String dim) {
        // Colons are turned into '_' first, so they don't count as replacements.
        // "minecraft:overworld" therefore becomes "minecraft_overworld" with no hash.
        return sanitize(dim.replace(':', '_'));
    }

    // ---- JSON ----

    public static <T> T readJson(Path file, Type type, T fallback) {
        // The fallback may be null, as listWorlds uses it. Gson returns null for an empty file,
        // and that also gives the fallback.
        if (!Files.isRegularFile(file)) return fallback;
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            T v = GSON.fromJson(r, type);
            return v == null ? fallback : v;
        } catch (Exception e) {
            LOG.warn("Failed to read {}", file, e);
            return fallback;
        }
    }

    public static void writeJson(Path file, Object value) {
        try {
            Files.createDirectories(file.getParent());
            // The write goes to a sibling temp file and then an atomic replace, so an interrupted
            // write never leaves a half-written target.
            Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
            try (Writer w = Files.newBufferedWriter(tmp, StandardCharsets.UTF_8)) {
                GSON.toJson(value, w);
            }
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            LOG.warn("Failed to write {}", file, e);
        }
    }

    /**
     * Like {@link #writeJson} but serializes now (on the caller's thread) and
     * writes on {@link #IO}.
     */
    public static void writeJsonAsync(Path file, Object value) {
        // Serialising here snapshots the value at call time, so later changes by the caller don't
        // reach the file. Because writes run in submission order, the last write submitted for a
        // file is the one that remains.
        String json = GSON.toJson(value);
        IO.execute(() -> {
            try {
                Files.createDirectories(file.getParent());
                Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
                Files.writeString(tmp, json, StandardCharsets.UTF_8);
                Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException e) {
                LOG.warn("Failed to write {}", file, e);
            }
        });
    }

    public static final Type MARKER_LIST = new TypeToken<List<Marker>>() {}.getType();
    public static final Type STROKE_MAP = new TypeToken<Map<String, List<Stroke>>>() {}.getType();

    // ---- World CRUD ----

    /** All saved worlds, newest-played first. */
    public static List<WorldMeta> listWorlds() {
        List<WorldMeta> out = new ArrayList<>();
        Path dir = worldsDir();
        if (!Files.isDirectory(dir)) return out;
        try (Stream<Path> s = Files.list(dir)) {
            s.filter(Files::isDirectory).forEach(p -> {
                WorldMeta m = readJson(p.resolve("meta.json"), WorldMeta.class, null);
                // The id always comes from the folder name, replacing any id read from the JSON.
                // Folders without a readable meta.json are skipped.
                if (m != null) { m.id = p.getFileName().toString(); out.add(m); }
            });
        } catch (IOException e) {
            LOG.warn("Failed to list worlds", e);
        }
        // Sorted by lastPlayed, largest first.
        out.sort(Comparator.comparingLong((WorldMeta m) -> m.lastPlayed).reversed());
        return out;
    }

    public static int countMarkers(String worldId) {
        // A missing or unreadable file gives an empty list, so the count is 0.
        List<Marker> l = readJson(worldDir(worldId).resolve("markers.json"), MARKER_LIST, List.of());
        return l.size();
    }

    /** Logs failures and keeps deleting. */
    public static void deleteRecursive(Path p) {
        if (!Files.exists(p)) return;
        try (Stream<Path> walk = Files.walk(p)) {
            // In reverse path order, children come before their parent directory, so each
            // directory is empty by the time it is deleted.
            walk.sorted(Comparator.reverseOrder()).forEach(f -> {
                try { Files.deleteIfExists(f); } catch (IOException e) { LOG.warn("Failed to delete {}", f, e); }
            });
        } catch (IOException e) {
            LOG.warn("Failed to delete {}", p, e);
        }
    }
}
