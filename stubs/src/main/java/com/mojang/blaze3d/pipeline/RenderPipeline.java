// A stand-in of the game for MapMinecraft, written from the mod's calls; not the game itself.
package com.mojang.blaze3d.pipeline;

/** How a draw is done; the stand-in draws every pipeline the same way. */
public record RenderPipeline(String name) {
}
