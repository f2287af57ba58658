// A stand-in of the game for MapMinecraft, written from the mod's calls; not the game itself.
package com.mojang.blaze3d.textures;

/** How a texture is sampled between its pixels. */
public enum FilterMode { NEAREST, LINEAR }
