/*
 * Static drawing helpers for a parchment-styled GUI: panels, frames, buttons, icons and line
 * primitives drawn through a GuiGraphicsExtractor, plus two UI sounds. Each helper reads its
 * colors and textures from static fields that apply() fills from a Theme, and the static
 * initializer applies PAPYRUS so those fields are set before any drawing. Panels and buttons fill
 * their area through tiled(), passing an offset derived from their screen position, which varies
 * the visible part of the texture. Lines and dots draw a one-pixel fill that the pose matrix
 * scales and rotates, so they accept fractional coordinates and any angle.
 */
package org.ralvelin.mapminecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;

/**
 * Papyrus atlas design system: parchment panels, ink frames,
 * corner ornaments, small buttons, icon buttons and line
 * primitives. Panels repeat a 256px parchment base texture so they scale to
 * any size without stretching the pixel art.
 */
public final class Paper {

    public static final Identifier COMPASS = id("textures/gui/compass.png");
    public static final int RED = 0xFF9C3B2A;
    public static final int SHADOW = 0x55000000;

    // theme-dependent colors — always read through these fields
    public static Identifier PARCHMENT;
    public static Identifier PARCHMENT_DARK;
    public static int INK;
    public static int INK_SOFT;
    /**
     * Derived in apply() from the theme's ink at alpha 0x66 rather than supplied by the theme.
     */
    public static int INK_FAINT;
    public static int GOLD;
    public static int GOLD_LIGHT;
    public static int CREAM;
    public static int DISABLED;
    public static int HINT;
    public static int DIM;
    public static int VIGNETTE;

    /**
     * Current theme, also consulted directly by tool() and border() at draw time.
     */
    private static Theme theme;

    static {
        apply(Theme.PAPYRUS);
    }

    private Paper() {
    }

    public static Theme theme() {
        return theme;
    }

    /**
     * Overwrites every theme field at once; a value a caller copied earlier keeps the old theme's
     * color.
     */
    public static void apply(Theme t) {
        theme = t;
        PARCHMENT = t.panel();
        PARCHMENT_DARK = t.panelDark();
        INK = t.ink();
        INK_SOFT = t.inkSoft();
        INK_FAINT = a(t.ink(), 0x66);
        GOLD = t.accent();
        GOLD_LIGHT = t.accentLight();
        CREAM = t.cream();
        DISABLED = t.disabled();
        HINT = t.hint();
        // Dark-background themes get a stronger plain black dim, light ones a weaker brownish
        // tint.
        DIM = t.darkBg() ? 0x90000000 : 0x60100A05;
        VIGNETTE = t.vignette();
    }

    /** Replaces the alpha channel of a color. */
    public static int a(int color, int alpha) {
        // Example: a(0xFF9C3B2A, 0x50) gives 0x509C3B2A; alpha is expected in 0..255, since higher
        // bits are shifted out of the int.
        return (alpha << 24) | (color & 0x00FFFFFF);
    }

    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("mapminecraft", path);
    }

    public static Identifier marker(String icon) {
        return id("textures/gui/markers/" + icon + ".png");
    }

    public static Identifier tool(String icon) {
        // Dark themes load the tool icons from the light-colored set.
        return id((theme.darkBg() ? "textures/gui/tools_light/" : "textures/gui/tools/") + icon + ".png");
    }

    // ---------- parchment panels ----------

    /** Fills a rect with the parchment texture, tiled every 256 px. */
    public static void tiled(GuiGraphicsExtractor g, Identifier tex, int x, int y, int w, int h) {
        tiled(g, tex, x, y, w, h, 0, 0);
    }

    public static void tiled(GuiGraphicsExtractor g, Identifier tex, int x, int y, int w, int h, int offX, int offY) {
        // floorMod keeps the start texel in 0..255 even for negative offsets, e.g. -10 becomes
        // 246.
        int u0 = Math.floorMod(offX, 256);
        int v0 = Math.floorMod(offY, 256);
        // Only the first row and column start at the offset texel; later ones restart at 0.
        // Example: offY 300 gives v0 44, so for h 300 the first strip is 212 rows and the second
        // 88. A zero width or height draws nothing.
        for (int yy = 0, v = v0; yy < h; yy += 256 - v, v = 0) {
            int ch = Math.min(256 - v, h - yy);
            for (int xx = 0, u = u0; xx < w; xx += 256 - u, u = 0) {
                int cw = Math.min(256 - u, w - xx);
                g.blit(RenderPipelines.GUI_TEXTURED, tex, x + xx, y + yy, u, v, cw, ch, 256, 256);
            }
        }
    }

    public static void panel(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        // Shadow is drawn first, 2px down and right, so the parchment covers all but its lower and
        // right edges.
        g.fill(x + 2, y + 2, x + w + 2, y + h + 2, SHADOW);
        tiled(g, PARCHMENT, x, y, w, h, x * 3, y * 7);
        border(g, x, y, w, h);
    }

    public static void border(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        // Plain themes get a single translucent outline and no inner line or corners.
        if (!theme.ornate()) {
            g.outline(x, y, w, h, a(INK, 0x50));
            return;
        }
        g.outline(x, y, w, h, INK);
        g.outline(x + 2, y + 2, w - 4, h - 4, INK_FAINT);
        // Each 5px corner starts one pixel outside the frame's top-left, e.g. the right ones span
        // x+w-4 up to x+w+1.
        corner(g, x - 1, y - 1);
        corner(g, x + w - 4, y - 1);
        corner(g, x - 1, y + h - 4);
        corner(g, x + w - 4, y + h - 4);
    }

    private static void corner(GuiGraphicsExtractor g, int x, int y) {
        // Three nested squares of 5, 3 and 1 px: ink rim, accent, light accent center.
        g.fill(x, y, x + 5, y + 5, INK);
        g.fill(x + 1, y + 1, x + 4, y + 4, GOLD);
        g.fill(x + 2, y + 2, x + 3, y + 3, GOLD_LIGHT);
    }

    /** Recessed frame. */
    public static void inset(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        // Light fill with dark top and left edges and light bottom and right edges gives the
        // sunken look.
        g.fill(x, y, x + w, y + h, 0x30FFFFFF);
        g.fill(x, y, x + w, y + 1, INK_SOFT);
        g.fill(x, y, x + 1, y + h, INK_SOFT);
        g.fill(x, y + h - 1, x + w, y + h, 0x50FFFFFF);
        g.fill(x + w - 1, y, x + w, y + h, 0x50FFFFFF);
    }

    public static void separator(GuiGraphicsExtractor g, int x, int y, int w) {
        g.fill(x, y, x + w, y + 1, INK_FAINT);
        int cx = x + w / 2;
        // A 3x3 mark at the midpoint, reaching one pixel above and below the rule.
        g.fill(cx - 1, y - 1, cx + 2, y + 2, INK_SOFT);
    }

    // ---------- icons ----------

    /** Marker icon recolored by tint (0xRRGGBB); 0 keeps the original colored art. */
    public static void markerIcon(GuiGraphicsExtractor g, String icon, int color, int x, int y, int size, int alpha) {
        // A color of 0 selects the untinted art with a white tint; any other value selects the
        // tint texture multiplied by the color, so pure black cannot be used as a tint.
        if (color == 0)
            icon(g, marker(icon), x, y, size, (alpha << 24) | 0x00FFFFFF);
        else
            icon(g, id("textures/gui/markers_tint/" + icon + ".png"), x, y, size, a(color, alpha));
    }

    public static void icon(GuiGraphicsExtractor g, Identifier tex, int x, int y, int size) {
        // Maps the full 16x16 texture onto a size-by-size square.
        g.blit(RenderPipelines.GUI_TEXTURED, tex, x, y, 0.0f, 0.0f, size, size, 16, 16, 16, 16);
    }

    public static void icon(GuiGraphicsExtractor g, Identifier tex, int x, int y, int size, int color) {
        g.blit(RenderPipelines.GUI_TEXTURED, tex, x, y, 0.0f, 0.0f, size, size, 16, 16, 16, 16, color);
    }

    public static void iconButton(GuiGraphicsExtractor g, Identifier icon, int x, int y, int size,
                                  boolean hovered, boolean selected) {
        g.fill(x + 1, y + 1, x + size + 1, y + size + 1, SHADOW);
        tiled(g, selected ? PARCHMENT_DARK : PARCHMENT, x, y, size, size, x * 5, y * 3);
        if (selected) g.fill(x, y, x + size, y + size, a(GOLD, 0x30));
        if (hovered) g.fill(x, y, x + size, y + size, 0x28FFFFFF);
        g.outline(x, y, size, size, selected ? GOLD : INK);
        if (hovered || selected) g.outline(x + 1, y + 1, size - 2, size - 2, selected ? GOLD_LIGHT : INK_FAINT);
        // Buttons of 20px or more keep icons at 16px; smaller ones shrink the icon to leave a 2px
        // margin, e.g. size 14 gives a 10px icon at offset 2.
        int is = size >= 20 ? 16 : size - 4;
        icon(g, icon, x + (size - is) / 2, y + (size - is) / 2, is);
    }

    public static void button(GuiGraphicsExtractor g, Font font, Component label, int x, int y, int w, int h,
                              boolean hovered, boolean enabled) {
        g.fill(x + 1, y + 1, x + w + 1, y + h + 1, SHADOW);
        tiled(g, PARCHMENT_DARK, x, y, w, h, x * 5, y * 3);
        if (hovered && enabled) g.fill(x, y, x + w, y + h, 0x30FFFFFF);
        g.outline(x, y, w, h, hovered && enabled ? GOLD : INK);
        int color = enabled ? INK : DISABLED;
        // Clips the label to the width minus 6 so about 3px of padding stays on each side.
        String s = font.plainSubstrByWidth(label.getString(), w - 6);
        // Centers an 8px glyph height, one pixel lower; h 20 puts the text at y+7.
        g.text(font, s, x + (w - font.width(s)) / 2, y + (h - 8) / 2 + 1, color, false);
    }

    public static void iconTextButton(GuiGraphicsExtractor g, Font font, Identifier icon, Component label,
                                      int x, int y, int w, int h, boolean hovered, boolean enabled) {
        g.fill(x + 1, y + 1, x + w + 1, y + h + 1, SHADOW);
        tiled(g, PARCHMENT_DARK, x, y, w, h, x * 5, y * 3);
        if (hovered && enabled) g.fill(x, y, x + w, y + h, 0x30FFFFFF);
        g.outline(x, y, w, h, hovered && enabled ? GOLD : INK);
        int is = Math.min(16, h - 4);
        String s = font.plainSubstrByWidth(label.getString(), w - is - 10);
        // Icon, a 3px gap and the text are centered as one group. Example: w 100, h 20, text 40
        // wide gives total 59 and sx at x+20.
        int total = is + 3 + font.width(s);
        int sx = x + (w - total) / 2;
        icon(g, icon, sx, y + (h - is) / 2, is, enabled ? 0xFFFFFFFF : 0x80FFFFFF);
        g.text(font, s, sx + is + 3, y + (h - 8) / 2 + 1, enabled ? INK : DISABLED, false);
    }

    public static void title(GuiGraphicsExtractor g, Font font, String text, int cx, int y) {
        int w = font.width(text);
        g.text(font, text, cx - w / 2, y, INK, false);
        // Flanking dashes are 8px long, 4px clear of the text, level with its middle.
        g.fill(cx - w / 2 - 12, y + 4, cx - w / 2 - 4, y + 5, INK_SOFT);
        g.fill(cx + w / 2 + 4, y + 4, cx + w / 2 + 12, y + 5, INK_SOFT);
    }

    // ---------- line primitives (screen pixel space) ----------

    public static void line(GuiGraphicsExtractor g, float x1, float y1, float x2, float y2, float width, int color) {
        float dx = x2 - x1, dy = y2 - y1;
        float len = (float) Math.sqrt(dx * dx + dy * dy);
        // Near-zero lengths are skipped, since the rotation angle is undefined there.
        if (len < 0.01f) return;
        var pose = g.pose();
        pose.pushMatrix();
        pose.translate(x1, y1);
        // Translate to the start, rotate by the direction, shift up half the width to center the
        // stroke, then stretch the unit square to length by width. From (0,0) to (3,4) this gives
        // a 5px long stroke.
        pose.rotate((float) Math.atan2(dy, dx));
        pose.translate(0.0f, -width / 2.0f);
        pose.scale(len, width);
        g.fill(0, 0, 1, 1, color);
        pose.popMatrix();
    }

    public static void dot(GuiGraphicsExtractor g, float x, float y, float size, int color) {
        var pose = g.pose();
        pose.pushMatrix();
        // Shifts by half the size so the square is centered on (x, y).
        pose.translate(x - size / 2.0f, y - size / 2.0f);
        pose.scale(size, size);
        g.fill(0, 0, 1, 1, color);
        pose.popMatrix();
    }

    public static void dashedLine(GuiGraphicsExtractor g, float x1, float y1, float x2, float y2, float width,
                                  int color, float dash) {
        float dx = x2 - x1, dy = y2 - y1;
        float len = (float) Math.sqrt(dx * dx + dy * dy);
        if (len < 0.01f) return;
        float ux = dx / len, uy = dy / len;
        // Each period is one dash drawn and one gap; the last dash is clipped to the end. Length
        // 10 with dash 3 draws 0 to 3 and 6 to 9.
        for (float t = 0.0f; t < len; t += dash * 2.0f) {
            float e = Math.min(len, t + dash);
            line(g, x1 + ux * t, y1 + uy * t, x1 + ux * e, y1 + uy * e, width, color);
        }
    }

    public static boolean inside(double mx, double my, int x, int y, int w, int h) {
        // Half-open test: the left and top edges count as inside, the right and bottom edges do
        // not.
        return mx >= x && my >= y && mx < x + w && my < y + h;
    }

    public static void click() {
        // Plays the standard button click as a UI sound at pitch 1.
        Minecraft.getInstance().getSoundManager().play(
                SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0f));
    }

    public static void pageTurn() {
        Minecraft.getInstance().getSoundManager().play(
                SimpleSoundInstance.forUI(SoundEvents.BOOK_PAGE_TURN, 1.0f));
    }
}
