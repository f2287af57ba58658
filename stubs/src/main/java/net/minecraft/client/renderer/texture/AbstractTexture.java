// A stand-in of the game for MapMinecraft, written from the mod's calls; not the game itself.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuSampler;

import java.awt.image.BufferedImage;

/** A texture as the renderer draws it: the uploaded image and its sampler. */
public class AbstractTexture implements AutoCloseable {
    protected GpuSampler sampler = new GpuSampler(FilterMode.NEAREST);
    protected BufferedImage uploaded;

    public AbstractTexture() {}

    public AbstractTexture(BufferedImage image) {
        this.uploaded = image;
    }

    public BufferedImage uploaded() {
        return uploaded;
    }

    public GpuSampler sampler() {
        return sampler;
    }

    @Override
    public void close() {
        uploaded = null;
    }
}
