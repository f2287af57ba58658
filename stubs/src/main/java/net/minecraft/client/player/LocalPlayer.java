// A stand-in of the game for MapMinecraft, written from the mod's calls; not the game itself.
package net.minecraft.client.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.ClientPacketListener;

/** The player: position (and the one of the last tick), facing and connection. */
public class LocalPlayer {
    public final ClientPacketListener connection = new ClientPacketListener();
    public double xo, zo;
    private final List<Object> activeEffects = new ArrayList<>();
    private double x, y, z;
    private float yRot;

    /** Moves the player; the last tick's position stays in xo, zo. */
    public void setPos(double x, double y, double z, float yRot) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yRot;
    }

    /** Starts a tick: the position so far becomes the last tick's. */
    public void tickStart() {
        xo = x;
        zo = z;
    }

    public double getX() {
        return x;
    }

    public double getZ() {
        return z;
    }

    public int getBlockX() {
        return (int) Math.floor(x);
    }

    public int getBlockY() {
        return (int) Math.floor(y);
    }

    public int getBlockZ() {
        return (int) Math.floor(z);
    }

    public float getYRot() {
        return yRot;
    }

    /** The status effects on the player; the stand-in gives none. */
    public List<Object> getActiveEffects() {
        return activeEffects;
    }
}
