// A stand-in of the game for MapMinecraft, written from the mod's calls; not the game itself.
package net.minecraft.util;

/** One line of text laid out for drawing. */
public record FormattedCharSequence(String text) {
}
