// A stand-in of the game for MapMinecraft, written from the mod's calls; not the game itself.
package net.minecraft.client.input;

/** A mouse button at a point in GUI units; buttons are 1 left, 2 middle, 3 right. */
public record MouseButtonEvent(double x, double y, int button) {
}
