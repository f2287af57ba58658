// A stand-in of the game for MapMinecraft, written from the mod's calls; not the game itself.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.InputConstants;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientChunkEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.locale.Language;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * The host's part of the game: loads the mods as Fabric Loader does, then plays the game
 * for them: worlds joined and left, the player moved, ticks, frames and the player's input.
 */
public final class Host {
    private static final PacketSender SENDER = new PacketSender() {};
    public final Minecraft mc;
    private double mouseX = -1, mouseY = -1;

    public Host(Path gameDir) {
        try {
            Files.createDirectories(gameDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        mc = new Minecraft(gameDir.toFile());
        loadMods();
    }

    /** Reads each fabric.mod.json on the classpath and runs its main, then its client entrypoints. */
    private static void loadMods() {
        List<JsonObject> mods = new ArrayList<>();
        try {
            for (URL url : Collections.list(Host.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (var in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject mod = JsonParser.parseReader(in).getAsJsonObject();
                    Language.getInstance().load(mod.get("id").getAsString());
                    mods.add(mod);
                }
            }
            for (String kind : List.of("main", "client")) {
                for (JsonObject mod : mods) {
                    JsonObject points = mod.getAsJsonObject("entrypoints");
                    if (points == null || !points.has(kind)) continue;
                    for (var e : points.getAsJsonArray(kind)) {
                        // Only a plain class name with a no-argument constructor works here.
                        // Fabric Loader also accepts an entry given as an object with an adapter,
                        // and Class::member references; either of those fails here.
                        Object o = Class.forName(e.getAsString()).getConstructor().newInstance();
                        if (o instanceof ModInitializer m) m.onInitialize();
                        if (o instanceof ClientModInitializer c) c.onInitializeClient();
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to load a mod", e);
        }
    }

    public void title() {
        mc.gui.setScreen(new TitleScreen());
    }

    /** Joins the singleplayer world saves/{@code folder}. */
    public void joinLocal(String folder, String name) {
        leave();
        Path dir = mc.gameDirectory.toPath().resolve("saves").resolve(folder);
        mc.setConnection(new IntegratedServer(dir, name == null ? folder : name), null);
        join();
    }

    /** Joins a server; there is no network, so the address is only its name. */
    public void joinServer(String address, String name) {
        leave();
        mc.setConnection(null, new ServerData(name == null ? "Minecraft Server" : name, address));
        join();
    }

    private void join() {
        mc.gui.setScreen(null);
        mc.player = new LocalPlayer();
        mc.level = new ClientLevel("minecraft:overworld");
        ClientPlayConnectionEvents.JOIN.fire(l -> l.onPlayReady(mc.player.connection, SENDER, mc));
        move(0, 0, 0);
    }

    /** Moves the player to (x, z) on the ground and loads the chunks in view around it. */
    public void move(double x, double z, float yaw) {
        int ground = mc.level.terrain().column((int) Math.floor(x), (int) Math.floor(z)).ground();
        mc.player.setPos(x, ground, z, yaw);
        int r = mc.options.getEffectiveRenderDistance();
        int pcx = mc.player.getBlockX() >> 4, pcz = mc.player.getBlockZ() >> 4;
        for (LevelChunk c : List.copyOf(mc.level.chunks())) {
            if (Math.max(Math.abs(c.getPos().x() - pcx), Math.abs(c.getPos().z() - pcz)) > r) {
                mc.level.unload(c.getPos().x(), c.getPos().z());
            }
        }
        for (int cx = pcx - r; cx <= pcx + r; cx++) {
            for (int cz = pcz - r; cz <= pcz + r; cz++) {
                LevelChunk c = mc.level.load(cx, cz);
                if (c != null) ClientChunkEvents.CHUNK_LOAD.fire(l -> l.onChunkLoad(mc.level, c));
            }
        }
    }

    /** Takes the player into another dimension, at the same x and z. */
    public void dim(String dim) {
        mc.level = new ClientLevel(dim.contains(":") ? dim : "minecraft:" + dim);
        move(mc.player.getX(), mc.player.getZ(), mc.player.getYRot());
    }

    public void leave() {
        if (mc.level == null) return;
        ClientPlayConnectionEvents.DISCONNECT.fire(l -> l.onPlayDisconnect(mc.player.connection, mc));
        mc.runAllTasks();
        mc.level = null;
        mc.player = null;
        mc.setConnection(null, null);
        title();
    }

    public void quit() {
        ClientLifecycleEvents.CLIENT_STOPPING.fire(l -> l.onClientStopping(mc));
        waitIdle(0);
    }

    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            mc.runAllTasks();
            if (mc.player != null) mc.player.tickStart();
            ClientTickEvents.END_CLIENT_TICK.fire(l -> l.onEndTick(mc));
            frame();
        }
    }

    /** Presses a key, by name: with a screen open the screen takes it, else the key mappings. */
    public void key(String name) {
        int mods = 0;
        if (name.toLowerCase().startsWith("ctrl+")) {
            mods = KeyEvent.MOD_CONTROL;
            name = name.substring(5);
        }
        int code = InputConstants.code(name);
        if (code < 0) throw new IllegalArgumentException("Unknown key " + name);
        Screen s = mc.gui.screen();
        if (s != null) {
            frame();
            // The key code is passed as the scancode too, whereas in the game the two differ.
            s.keyPressed(new KeyEvent(code, code, mods));
        } else {
            for (KeyMapping k : KeyMappingHelper.ALL) if (k.key() == code) k.click();
        }
    }

    public void type(String text) {
        frame();
        text.codePoints().forEach(c -> {
            if (mc.gui.screen() != null) mc.gui.screen().charTyped(new CharacterEvent(c, 0));
        });
    }

    private MouseButtonEvent mouse(double x, double y, int button) {
        mouseX = x;
        mouseY = y;
        return new MouseButtonEvent(x, y, button);
    }

    public void click(double x, double y, int button) {
        if (mc.gui.screen() == null) return;
        mouse(x, y, button);
        frame();
        // A click is never reported as a double click, even when two follow quickly; the game
        // reports those.
        mc.gui.screen().mouseClicked(mouse(x, y, button), false);
        if (mc.gui.screen() != null) mc.gui.screen().mouseReleased(mouse(x, y, button));
    }

    /** Presses at (x1, y1), moves to (x2, y2) in steps and releases there. */
    public void drag(double x1, double y1, double x2, double y2, int button) {
        if (mc.gui.screen() == null) return;
        mouse(x1, y1, button);
        frame();
        mc.gui.screen().mouseClicked(mouse(x1, y1, button), false);
        int steps = 10;
        for (int i = 1; i <= steps && mc.gui.screen() != null; i++) {
            double x = x1 + (x2 - x1) * i / steps, y = y1 + (y2 - y1) * i / steps;
            mc.gui.screen().mouseDragged(mouse(x, y, button), (x2 - x1) / steps, (y2 - y1) / steps);
        }
        if (mc.gui.screen() != null) mc.gui.screen().mouseReleased(mouse(x2, y2, button));
    }

    public void scroll(double x, double y, double amount) {
        if (mc.gui.screen() == null) return;
        mouse(x, y, 0);
        frame();
        mc.gui.screen().mouseScrolled(x, y, 0, amount);
    }

    /** Drops files on the window. */
    public void drop(List<Path> files) {
        if (mc.gui.screen() != null) mc.gui.screen().onFilesDrop(files);
    }

    /** Lets background work finish, for at least {@code ms}, running the tasks it queues. */
    public void waitIdle(long ms) {
        long start = System.currentTimeMillis();
        int idle = 0;
        while (idle < 2 || System.currentTimeMillis() - start < ms) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            idle = mc.runAllTasks() || backgroundBusy() ? 0 : idle + 1;
            if (System.currentTimeMillis() - start > 30_000) break;
        }
        frame();
    }

    /** Whether a pool thread is running a task rather than waiting for one. */
    private static boolean backgroundBusy() {
        for (var e : Thread.getAllStackTraces().entrySet()) {
            if (e.getKey() == Thread.currentThread()) continue;
            for (StackTraceElement f : e.getValue()) {
                if (f.getMethodName().equals("getTask")) break;
                if (f.getMethodName().equals("runWorker")) return true;
            }
        }
        return false;
    }

    /**
     * Draws a frame: a plain sky for the world, the HUD while a world is joined, then the
     * open screen and its tooltip.
     */
    public GuiGraphicsExtractor frame() {
        mc.runAllTasks();
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(Gui.WIDTH, Gui.HEIGHT);
        int mx = (int) Math.floor(mouseX), my = (int) Math.floor(mouseY);
        g.fill(0, 0, Gui.WIDTH, Gui.HEIGHT, 0xFF5A6E8A); // the world itself is not drawn
        if (mc.level != null) HudElementRegistry.render(g, running -> 1f);
        Screen s = mc.gui.screen();
        if (s != null) {
            s.extractBackground(g, mx, my, 1f);
            s.extractRenderState(g, mx, my, 1f);
        }
        g.drawTooltip(mc.font);
        return g;
    }

    /** Writes the current frame as a PNG. */
    public void shot(Path file) {
        try {
            if (file.getParent() != null) Files.createDirectories(file.getParent());
            ImageIO.write(frame().image(), "png", file.toFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
