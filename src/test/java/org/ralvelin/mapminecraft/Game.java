package org.ralvelin.mapminecraft;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ExecutionException;

import org.ralvelin.mapminecraft.client.data.Storage;

import standin.Host;

/** The game as the launcher starts it, once per test class (each class runs in its own JVM). */
public final class Game {
    private static Host host;

    private Game() {}

    public static Host host() {
        if (host == null) host = new Host(dir());
        return host;
    }

    /** The game directory, made before the host starts so that tests can put files in it. */
    public static Path dir() {
        try {
            return Files.createDirectories(Path.of(System.getProperty("java.io.tmpdir"), "mapminecraft-test-" + ProcessHandle.current().pid()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Waits for the mod's background writes, then runs the tasks they queued. */
    public static void flush() {
        try {
            Storage.IO.submit(() -> {}).get();
        } catch (InterruptedException | ExecutionException e) {
            throw new IllegalStateException(e);
        }
        host().waitIdle(0);
    }
}
