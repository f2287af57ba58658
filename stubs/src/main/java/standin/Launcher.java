// A stand-in of the game for MapMinecraft, written from the mod's calls; not the game itself.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in's start: loads the mods like Fabric Loader, then runs commands, one a line,
 * from a file or standard input, in a game directory (default run/).
 * Usage: Launcher [--dir DIR] [SCRIPT]
 */
public final class Launcher {
    private Launcher() {}

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        Path dir = Path.of("run");
        String script = null;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--dir")) dir = Path.of(args[++i]);
            else script = args[i];
        }
        Host host = new Host(dir);
        try (Reader r = script == null ? new InputStreamReader(System.in, StandardCharsets.UTF_8)
                : Files.newBufferedReader(Path.of(script), StandardCharsets.UTF_8)) {
            BufferedReader in = new BufferedReader(r);
            for (String line; (line = in.readLine()) != null; ) {
                line = line.strip();
                if (line.isEmpty() || line.startsWith("#")) continue;
                try {
                    if (!run(host, line)) break;
                } catch (RuntimeException e) {
                    System.err.println("error: " + line + ": " + e);
                }
            }
        }
    }

    /** Runs one command; false after quit. */
    static boolean run(Host host, String line) {
        String[] a = line.split("\\s+");
        // Buttons are numbered 1 for left and 3 for right here, whereas the game's GLFW mouse
        // input numbers left 0 and right 1.
        int button = a[a.length - 1].equals("right") ? 3 : 1;
        switch (a[0]) {
            case "title" -> host.title();
            case "join" -> {
                String name = a.length > 3 ? line.split("\\s+", 4)[3] : null;
                if (a[1].equals("local")) host.joinLocal(a[2], name);
                else if (a[1].equals("server")) host.joinServer(a[2], name);
                else throw new IllegalArgumentException("join local|server");
            }
            case "move" -> host.move(num(a[1]), num(a[2]), a.length > 3 ? (float) num(a[3]) : 0);
            case "dim" -> host.dim(a[1]);
            case "tick" -> host.tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
            case "key" -> host.key(a[1]);
            case "type" -> host.type(line.substring(4).strip());
            case "click" -> host.click(num(a[1]), num(a[2]), button);
            case "drag" -> host.drag(num(a[1]), num(a[2]), num(a[3]), num(a[4]), button);
            case "scroll" -> host.scroll(num(a[1]), num(a[2]), num(a[3]));
            case "drop" -> {
                List<Path> files = new ArrayList<>();
                for (int i = 1; i < a.length; i++) files.add(Path.of(a[i]).toAbsolutePath());
                host.drop(files);
            }
            case "wait" -> host.waitIdle(a.length > 1 ? Long.parseLong(a[1]) : 0);
            case "shot" -> host.shot(Path.of(a[1]));
            case "leave" -> host.leave();
            case "quit" -> {
                host.quit();
                return false;
            }
            default -> throw new IllegalArgumentException("Unknown command");
        }
        return true;
    }

    private static double num(String s) {
        return Double.parseDouble(s);
    }
}
