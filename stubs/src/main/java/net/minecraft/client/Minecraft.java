// A stand-in of the game for MapMinecraft, written from the mod's calls; not the game itself.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.SoundManager;

/**
 * The client. Its executor runs tasks on the game thread: the host runs the queued
 * ones at each tick and frame.
 */
public class Minecraft implements Executor {
    private static Minecraft instance;

    public final File gameDirectory;
    public final Gui gui = new Gui(this);
    public final Options options = new Options();
    public final Font font = new Font();
    public ClientLevel level;
    public LocalPlayer player;

    private final TextureManager textureManager = new TextureManager();
    private final SoundManager soundManager = new SoundManager();
    private final Window window = new Window();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private IntegratedServer singleplayerServer;
    private ServerData currentServer;

    public Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the queued tasks, those they queue included; true if any ran. */
    public boolean runAllTasks() {
        boolean ran = false;
        for (Runnable r; (r = tasks.poll()) != null; ran = true) r.run();
        return ran;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public Window getWindow() {
        return window;
    }

    public IntegratedServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public ServerData getCurrentServer() {
        return currentServer;
    }

    /** Sets the world being played: a singleplayer server or a server's data, or neither. */
    public void setConnection(IntegratedServer server, ServerData data) {
        singleplayerServer = server;
        currentServer = data;
    }
}
