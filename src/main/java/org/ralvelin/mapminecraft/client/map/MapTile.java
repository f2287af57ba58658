package org.ralvelin.mapminecraft.client.map;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

/**
 * A tile of the world map: 256×256 pixels, at 1 pixel per block. It keeps the
 * texture on the GPU and the CPU copy for writing.
 */
public class MapTile {
	public static final int SIZE = 256;
	public static final int SHIFT = 8;

	public final int rx;
	public final int rz;
	public final Identifier id;

	private final DynamicTexture texture;

	/** Have pixels changed and not yet uploaded to the GPU. */
	boolean textureDirty;
	/** Has data changed and not yet written to disk. */
	boolean diskDirty;
	long lastUsed = System.currentTimeMillis();

	MapTile(String key, int rx, int rz, NativeImage image) {
		this.rx = rx;
		this.rz = rz;
		this.id = Identifier.fromNamespaceAndPath("mapminecraft", "tile/" + key + "/" + rx + "_" + rz);
		this.texture = new DynamicTexture(() -> "mapminecraft tile " + key + " " + rx + "," + rz, image);
		Minecraft.getInstance().getTextureManager().register(id, texture);
	}

	public void setPixel(int x, int z, int argb) {
		NativeImage img = texture.getPixels();
		if (img != null && img.getPixel(x, z) != argb) {
			img.setPixel(x, z, argb);
			textureDirty = true;
			diskDirty = true;
		}
	}

	public int getPixel(int x, int z) {
		NativeImage img = texture.getPixels();
		return img == null ? 0 : img.getPixel(x, z);
	}

	public void touch() {
		lastUsed = System.currentTimeMillis();
	}

	/** Sends the CPU copy to the GPU if it has changed. */
	void upload() {
		if (textureDirty) {
			texture.upload();
			textureDirty = false;
		}
	}

	/** Copy of the pixels for saving to disk off the render thread. */
	NativeImage snapshot() {
		NativeImage copy = new NativeImage(SIZE, SIZE, false);
		copy.copyFrom(texture.getPixels());
		return copy;
	}

	void release() {
		Minecraft.getInstance().getTextureManager().release(id);
	}
}
