// A stand-in of the game for MapMinecraft, written from the mod's calls; not the game itself.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.FilterMode;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fStack;

/**
 * Draws a frame of the GUI into an image, 2 pixels per GUI unit: fills, outlines,
 * textured and tinted blits and text, through the {@link #pose()} transform and the
 * scissor. Later draws are on top of earlier ones.
 */
public class GuiGraphicsExtractor {
    public static final int SCALE = 2;
    private static final java.awt.Font AWT_FONT = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 8);

    private final int width;
    private final int height;
    private final BufferedImage image;
    private final Graphics2D g;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(32);
    private final Deque<Rectangle> scissors = new ArrayDeque<>();
    private List<FormattedCharSequence> tooltip;
    private int tooltipX, tooltipY;

    public GuiGraphicsExtractor(int width, int height) {
        this.width = width;
        this.height = height;
        this.image = new BufferedImage(width * SCALE, height * SCALE, BufferedImage.TYPE_INT_ARGB);
        this.g = image.createGraphics();
        g.setComposite(AlphaComposite.SrcOver);
        g.setFont(AWT_FONT);
    }

    public BufferedImage image() {
        return image;
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    private void transform() {
        Matrix3x2f m = pose;
        AffineTransform t = AffineTransform.getScaleInstance(SCALE, SCALE);
        t.concatenate(new AffineTransform(m.m00, m.m01, m.m10, m.m11, m.m20, m.m21));
        g.setTransform(t);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        if (color >>> 24 == 0) return;
        transform();
        g.setColor(new Color(color, true));
        g.fill(new Rectangle2D.Float(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1)));
    }

    public void outline(int x, int y, int w, int h, int color) {
        fill(x, y, x + w, y + 1, color);
        fill(x, y + h - 1, x + w, y + h, color);
        fill(x, y + 1, x + 1, y + h - 1, color);
        fill(x + w - 1, y + 1, x + w, y + h - 1, color);
    }

    /**
     * The font argument is ignored: glyphs come from the fixed monospaced AWT font, where the game
     * draws with the given font's own glyphs.
     */
    public void text(Font font, String s, int x, int y, int color, boolean shadow) {
        if (color >>> 24 == 0 || s.isEmpty()) return;
        transform();
        if (shadow) glyphs(s, x + 1, y + 1, (color & 0xFCFCFC) >> 2 | color & 0xFF000000);
        glyphs(s, x, y, color);
    }

    public void text(Font font, Component c, int x, int y, int color, boolean shadow) {
        int own = c instanceof MutableComponent m ? m.color() : 0;
        text(font, c.getString(), x, y, own != 0 ? 0xFF000000 | own : color, shadow);
    }

    public void text(Font font, FormattedCharSequence s, int x, int y, int color, boolean shadow) {
        text(font, s.text(), x, y, color, shadow);
    }

    private void glyphs(String s, int x, int y, int color) {
        g.setColor(new Color(color, true));
        int i = 0;
        for (int cp : s.codePoints().toArray()) {
            g.drawString(Character.toString(cp), x + i++ * Font.GLYPH, y + 7);
        }
    }

    public void blit(RenderPipeline pipeline, Identifier tex, int x, int y, float u, float v,
                     int w, int h, int texW, int texH) {
        blit(pipeline, tex, x, y, u, v, w, h, w, h, texW, texH, 0xFFFFFFFF);
    }

    public void blit(RenderPipeline pipeline, Identifier tex, int x, int y, float u, float v,
                     int w, int h, int regionW, int regionH, int texW, int texH) {
        blit(pipeline, tex, x, y, u, v, w, h, regionW, regionH, texW, texH, 0xFFFFFFFF);
    }

    /** Draws the region (u, v, regionW, regionH) of a texW x texH texture into (x, y, w, h), tinted. */
    public void blit(RenderPipeline pipeline, Identifier tex, int x, int y, float u, float v,
                     int w, int h, int regionW, int regionH, int texW, int texH, int color) {
        // The pipeline argument is ignored in every blit here, while the game uses it to choose
        // how the quad is drawn.
        AbstractTexture t = Minecraft.getInstance().getTextureManager().getTexture(tex);
        BufferedImage img = t.uploaded();
        // A texture with no image draws nothing in this stub, whereas the game draws its
        // missing-texture pattern in its place.
        if (img == null || color >>> 24 == 0) return;
        double kx = (double) img.getWidth() / texW, ky = (double) img.getHeight() / texH;
        int sx1 = (int) Math.floor(u * kx), sy1 = (int) Math.floor(v * ky);
        int sx2 = Math.max(sx1 + 1, (int) Math.ceil((u + regionW) * kx));
        int sy2 = Math.max(sy1 + 1, (int) Math.ceil((v + regionH) * ky));
        if (color != 0xFFFFFFFF) {
            float[] k = {(color >> 16 & 0xFF) / 255f, (color >> 8 & 0xFF) / 255f, (color & 0xFF) / 255f,
                (color >>> 24) / 255f};
            img = new RescaleOp(k, new float[4], null).filter(img, null);
        }
        transform();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, t.sampler().filter() == FilterMode.LINEAR
                ? RenderingHints.VALUE_INTERPOLATION_BILINEAR : RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
        g.drawImage(img, x, y, x + w, y + h, sx1, sy1, sx2, sy2, null);
    }

    /** Limits drawing to the rectangle, within the one already set. */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        Rectangle r = new Rectangle(x1 * SCALE, y1 * SCALE, Math.max(0, x2 - x1) * SCALE, Math.max(0, y2 - y1) * SCALE);
        if (!scissors.isEmpty()) r = r.intersection(scissors.peek());
        scissors.push(r);
        g.setClip(null);
        g.setTransform(new AffineTransform());
        g.setClip(r);
    }

    public void disableScissor() {
        scissors.pop();
        g.setTransform(new AffineTransform());
        g.setClip(scissors.isEmpty() ? null : scissors.peek());
    }

    /** Starts a layer above all drawn so far; drawing here is immediate, so it already is. */
    public void nextStratum() {
    }

    public void setTooltipForNextFrame(Font font, Component text, int mx, int my) {
        tooltip = font.split(text, 200);
        tooltipX = mx;
        tooltipY = my;
    }

    /** Draws the tooltip set during the frame, last, over everything. */
    public void drawTooltip(Font font) {
        if (tooltip == null) return;
        int w = 0;
        for (FormattedCharSequence l : tooltip) w = Math.max(w, font.width(l));
        int h = tooltip.size() * 10;
        int x = Math.min(tooltipX + 12, width - w - 4);
        int y = Math.max(4, Math.min(tooltipY - 12, height - h - 4));
        fill(x - 3, y - 3, x + w + 3, y + h + 1, 0xF0100010);
        outline(x - 3, y - 3, w + 6, h + 4, 0xFF5000FF);
        for (FormattedCharSequence l : tooltip) {
            text(font, l, x, y, 0xFFFFFFFF, true);
            y += 10;
        }
        tooltip = null;
    }
}
