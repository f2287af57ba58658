// A stand-in of the game for MapMinecraft, written from the mod's calls; not the game itself.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.function.Supplier;

/** A texture made from an image in memory; changes show once uploaded. */
public class DynamicTexture extends AbstractTexture {
    private final Supplier<String> label;
    private NativeImage pixels;

    public DynamicTexture(Supplier<String> label, NativeImage pixels) {
        this.label = label;
        this.pixels = pixels;
        upload();
    }

    public NativeImage getPixels() {
        return pixels;
    }

    public void upload() {
        uploaded = pixels.toBufferedImage();
    }

    @Override
    public void close() {
        super.close();
        if (pixels != null) pixels.close();
        pixels = null;
    }

    @Override
    public String toString() {
        return label.get();
    }
}
