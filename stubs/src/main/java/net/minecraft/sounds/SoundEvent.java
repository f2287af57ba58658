// A stand-in of the game for MapMinecraft, written from the mod's calls; not the game itself.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

/** A sound, by id. */
public record SoundEvent(Identifier location) {
}
