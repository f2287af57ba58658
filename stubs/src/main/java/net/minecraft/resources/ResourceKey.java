// A stand-in of the game for MapMinecraft, written from the mod's calls; not the game itself.
package net.minecraft.resources;

/** The key of a registered thing, here the dimension of a level. */
public record ResourceKey(Identifier identifier) {
}
