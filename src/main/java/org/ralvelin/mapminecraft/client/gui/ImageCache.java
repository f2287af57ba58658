package org.ralvelin.mapminecraft.client.gui;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

import org.ralvelin.mapminecraft.client.data.Storage;

/**
 * Asynchronously loads image files into dynamic textures. Decoding happens off
 * the game thread; the texture registration happens on it. Thumbnails are
 * downscaled to keep memory low. Loaded textures stay until {@link #clear()}.
 */
public final class ImageCache {

    /**
     * Thumbnails are scaled to this width in pixels, and their height is derived from the image's
     * aspect ratio.
     */
    private static final int THUMB_WIDTH = 240;

    /**
     * Two daemon threads, so at most two images decode at once and pending decodes never keep the
     * JVM alive.
     */
    private static final ExecutorService DECODER = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, "MapMinecraft-Images");
        t.setDaemon(true);
        return t;
    });

    private static final AtomicInteger COUNTER = new AtomicInteger();
    /**
     * A plain HashMap accessed without locking, so get() and clear() must run on the same thread.
     */
    private static final Map<String, Entry> ENTRIES = new HashMap<>();

    /** A loadable image. {@link #id} is set once loaded; check {@link #ready()}. */
    public static final class Entry {
        public Identifier id;
        public int width;
        public int height;
        public int origWidth;
        public int origHeight;
        // set on the game thread
        public boolean failed;
        boolean closed;

        public boolean ready() {
            return id != null;
        }
    }

    /**
     * A dynamic texture that samples with bilinear filtering instead of
     * Minecraft's default NEAREST. Photos get smoothed rather than blocky.
     */
    private static final class SmoothTexture extends DynamicTexture {
        SmoothTexture(String label, NativeImage image) {
            super(() -> label, image);
            this.sampler = RenderSystem.getSamplerCache()
                    .getClampToEdge(FilterMode.LINEAR);
        }
    }

    private ImageCache() {}

    /**
     * Get (or start loading) an image. {@code thumb} downscales large images for
     * grid display; pass {@code false} to keep the image at full resolution.
     * The first call starts the load, later calls return the same (possibly
     * still-loading) entry.
     */
    public static Entry get(Path file, boolean thumb) {
        // The mode prefix keeps the thumbnail and full-resolution loads of one file as separate
        // entries. The absolute path makes relative and absolute spellings of a file share an
        // entry.
        String key = (thumb ? "t:" : "f:") + file.toAbsolutePath();
        Entry e = ENTRIES.get(key);
        if (e != null) return e;
        e = new Entry();
        // The entry is stored before the load starts, so repeat calls during decoding return it
        // instead of starting a second load.
        ENTRIES.put(key, e);
        Entry entry = e;
        Minecraft mc = Minecraft.getInstance();

        // Decoding and scaling run on DECODER. The second stage runs on the Minecraft executor,
        // the game thread, because texture registration has to happen there.
        CompletableFuture
                .supplyAsync(() -> {
                    try (InputStream in = Files.newInputStream(file)) {
                        NativeImage img = NativeImage.read(in);
                        // The original size is written on the decoder thread, before width and
                        // height are set on the game thread.
                        entry.origWidth = img.getWidth();
                        entry.origHeight = img.getHeight();
                        if (thumb && img.getWidth() > THUMB_WIDTH) {
                            // The height keeps the aspect ratio and is never below 1: a 1920x1080
                            // image becomes 240x135.
                            int h = Math.max(1, img.getHeight() * THUMB_WIDTH / img.getWidth());
                            NativeImage small = new NativeImage(THUMB_WIDTH, h, false);
                            img.resizeSubRectTo(0, 0, img.getWidth(), img.getHeight(), small);
                            // Only the scaled copy survives; the full-size image is closed once
                            // copied.
                            img.close();
                            return small;
                        }
                        return img;
                    } catch (Exception ex) {
                        Storage.LOG.warn("Failed to load image {}", file, ex);
                        // Null tells the next stage to mark the entry failed. A failed entry stays
                        // cached, so the file is not retried until clear().
                        return null;
                    }
                }, DECODER)
                .thenAcceptAsync(img -> {
                    if (img == null) {
                        entry.failed = true;
                        return;
                    }
                    if (entry.closed) { // cache cleared while decoding
                        img.close();
                        return;
                    }
                    // The counter gives each texture a fresh id, even when the same file is loaded
                    // again after clear().
                    Identifier id = Identifier.fromNamespaceAndPath("mapminecraft",
                            "image/" + COUNTER.incrementAndGet());
                    entry.width = img.getWidth();
                    entry.height = img.getHeight();
                    mc.getTextureManager().register(id,
                            new SmoothTexture("mapminecraft image", img));
                    // The id is set last, after width and height, so ready() implies the
                    // dimensions are valid.
                    entry.id = id;
                }, mc);

        return entry;
    }

    /** Draw so the texture fits inside the box, centered, keeping its aspect. */
    public static void drawFit(GuiGraphicsExtractor g, Entry e, int x, int y, int w, int h) {
        if (e == null || !e.ready()) {
            return;
        }
        // The smaller ratio scales the whole image inside the box: a 200x100 image in an 80x80 box
        // gives s=0.4 and a 80x40 image with 20 px above and below.
        float s = Math.min((float) w / e.width, (float) h / e.height);
        int dw = Math.max(1, Math.round(e.width * s));
        int dh = Math.max(1, Math.round(e.height * s));
        int dx = x + (w - dw) / 2;
        int dy = y + (h - dh) / 2;
        g.blit(RenderPipelines.GUI_TEXTURED, e.id, dx, dy, 0, 0, dw, dh, e.width, e.height, e.width, e.height);
    }

    /** Draw so the texture fills the whole box (crops overflow), centered. */
    public static void drawCover(GuiGraphicsExtractor g, Entry e, int x, int y, int w, int h) {
        if (e == null || !e.ready()) {
            return;
        }
        // The larger ratio fills the box. Only the centered uw x vh source region is sampled, so
        // the overflow is cropped.
        float s = Math.max((float) w / e.width, (float) h / e.height);
        int uw = Math.max(1, Math.round(w / s));
        int vh = Math.max(1, Math.round(h / s));
        int u = (e.width - uw) / 2;
        int v = (e.height - vh) / 2;
        g.blit(RenderPipelines.GUI_TEXTURED, e.id, x, y, u, v, w, h, uw, vh, e.width, e.height);
    }

    /** Release all loaded textures. */
    public static void clear() {
        Minecraft mc = Minecraft.getInstance();
        for (Entry e : ENTRIES.values()) {
            // The flag makes decodes still in flight close their image instead of registering it
            // into the emptied cache.
            e.closed = true;
            if (e.id != null) {
                // Entries still loading or failed have no id and hold no texture.
                mc.getTextureManager().release(e.id);
            }
        }
        ENTRIES.clear();
    }

    /**
     * Copy an external image into {@code targetDir} under a new, random PNG
     * name. Returns the new file name, or {@code null} on failure. Completes on
     * the IO pool.
     */
    public static CompletableFuture<String> importImage(Path source, Path targetDir) {
        return CompletableFuture.supplyAsync(() -> {
            try (InputStream in = Files.newInputStream(source)) {
                NativeImage img = NativeImage.read(in);
                // A random name avoids clashing with existing files. The image is always
                // re-encoded as PNG, whatever the source format was.
                String name = UUID.randomUUID() + ".png";
                try {
                    Files.createDirectories(targetDir);
                    img.writeToFile(targetDir.resolve(name));
                } finally {
                    img.close();
                }
                return name;
            } catch (Exception ex) {
                Storage.LOG.warn("Failed to import image {}", source, ex);
                // Failure is reported as a null result; the future never completes exceptionally.
                return null;
            }
        }, Storage.IO);
    }
}
