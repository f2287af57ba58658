package org.ralvelin.mapminecraft;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ExecutionException;

import org.ralvelin.mapminecraft.client.data.ModConfig;
import org.ralvelin.mapminecraft.client.data.Storage;

import standin.Host;

/** The game as the launcher starts it, once per test class (each class runs in its own JVM). */
public final class Game {
    /**
     * Created on first use and kept for the rest of the JVM, so every test of a class shares one
     * host and whatever it left behind.
     */
    private static Host host;

    private Game() {}

    public static Host host() {
        // dir() runs before the Host is built, so a config written by writeConfig is already there
        // when the mod loads.
        if (host == null) host = new Host(dir());
        return host;
    }

    /** The game directory, made before the host starts so that tests can put files in it. */
    public static Path dir() {
        try {
            // The pid keeps test JVMs running side by side out of each other's game directories.
            // createDirectories also succeeds when the folder already exists, so dir() may be
            // called any number of times.
            return Files.createDirectories(Path.of(System.getProperty("java.io.tmpdir"), "mapminecraft-test-" + ProcessHandle.current().pid()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Joins a singleplayer world at (40, -30), maps it a little and opens the map with M. */
    public static org.ralvelin.mapminecraft.client.gui.MapScreen liveMap(String folder) {
        host().joinLocal(folder, null);
        host().move(40, -30, 0);
        host().tick(40);
        host().key("M");
        host().tick(1);
        return (org.ralvelin.mapminecraft.client.gui.MapScreen) host().mc.gui.screen();
    }

    /** A private field of the mod's object, read as the test needs it. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object o, String name) {
        try {
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The colour of the frame at a point in GUI units. */
    public static int pixel(int x, int y) {
        // The frame is drawn at twice the GUI scale, so GUI point (380, 30) is image pixel (760,
        // 60).
        return host().frame().image().getRGB(x * 2, y * 2);
    }

    /** Writes the mod's config file, before the mod reads it. */
    public static void writeConfig(String json) {
        try {
            // This is the same config/mapminecraft.json that savedConfig reads back.
            Files.writeString(Files.createDirectories(dir().resolve("config")).resolve("mapminecraft.json"), json);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The config as the mod saved it. */
    public static ModConfig savedConfig() {
        // With a null fallback this gives null when the file is missing or unreadable.
        return Storage.readJson(dir().resolve("config/mapminecraft.json"), ModConfig.class, null);
    }

    /** Waits for the mod's background writes, then runs the tasks they queued. */
    public static void flush() {
        try {
            // An empty task waits behind the writes already submitted. This relies on IO running
            // its tasks in the order they were given.
            Storage.IO.submit(() -> {}).get();
        } catch (InterruptedException | ExecutionException e) {
            throw new IllegalStateException(e);
        }
        // The writes may hand work back to the game thread, and that work only runs here.
        host().waitIdle(0);
    }
}
