// A stand-in of the game for MapMinecraft, written from the mod's calls; not the game itself.
package net.minecraft.client.renderer.texture;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Textures by id: registered ones, else the PNG at assets/<namespace>/<path> on the classpath. */
public class TextureManager {
    private static final Logger LOG = LoggerFactory.getLogger("TextureManager");
    private final Map<Identifier, AbstractTexture> textures = new HashMap<>();

    public void register(Identifier id, AbstractTexture texture) {
        AbstractTexture old = textures.put(id, texture);
        if (old != null && old != texture) old.close();
    }

    public void release(Identifier id) {
        AbstractTexture t = textures.remove(id);
        if (t != null) t.close();
    }

    /** The texture to draw; a missing one is logged once and stays empty. */
    public AbstractTexture getTexture(Identifier id) {
        return textures.computeIfAbsent(id, k -> new AbstractTexture(load(k)));
    }

    private static BufferedImage load(Identifier id) {
        try (InputStream in = TextureManager.class.getResourceAsStream(
                "/assets/" + id.namespace() + "/" + id.path())) {
            BufferedImage img = in == null ? null : ImageIO.read(in);
            if (img == null) LOG.warn("Missing texture {}", id);
            return img;
        } catch (IOException e) {
            LOG.warn("Failed to read texture {}", id, e);
            return null;
        }
    }
}
