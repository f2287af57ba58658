// A stand-in of the game for MapMinecraft, written from the mod's calls; not the game itself.
package com.mojang.blaze3d.textures;

/** How a texture is sampled when drawn. */
public record GpuSampler(FilterMode filter) {
}
