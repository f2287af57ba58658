// A stand-in of the game for MapMinecraft, written from the mod's calls; not the game itself.
package net.minecraft.client;

/** How far the frame is between two ticks. */
public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
