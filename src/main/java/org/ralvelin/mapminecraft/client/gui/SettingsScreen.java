/*
 * Draws a settings panel and rebuilds its list of clickable rectangles on every frame, then
 * matches clicks against the rectangles from the last frame. Rendering sizes the panel from the
 * screen size, picks one or two columns, clamps the scroll offset and draws theme tiles and option
 * buttons inside a clipped viewport. Each drawn control registers a hit area whose action changes
 * the shared config and saves it. The X button, the Done button and Escape all save the config and
 * return to the parent screen.
 */
package org.ralvelin.mapminecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.ralvelin.mapminecraft.client.data.ModConfig;

/** Settings window: theme tiles and option buttons in a panel that scrolls when too small. */
public class SettingsScreen extends Screen {

    private static final int TILE_H = 34;
    private static final int ROW = 19;

    private final Screen parent;
    private final ModConfig cfg = ModConfig.get();
    /**
     * Cleared and refilled by each render, so a click acts on the layout from the most recent
     * frame.
     */
    private final List<Hit> hits = new ArrayList<>();
    /**
     * Set while drawing the options only when the pointer is over the teleport row, and shown at
     * the end of the same frame.
     */
    private Component tooltip;
    /**
     * Pixel offset of the content; mouseScrolled can push it out of range, and the next render
     * clamps it to 0..maxScroll.
     */
    private double scroll;
    private int maxScroll;

    private record Hit(int x, int y, int w, int h, Runnable action) {
    }

    public SettingsScreen(Screen parent) {
        super(T.tr("settings.title"));
        this.parent = parent;
    }

    @Override
    public void onClose() {
        cfg.save();
        minecraft.gui.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        // The game pauses only when the screen was opened without a parent.
        return parent == null;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mx, int my, float pt) {
        if (parent != null) {
            // The parent is drawn with the pointer at -1,-1 so none of its controls show a hover
            // state behind this screen.
            parent.extractBackground(g, -1, -1, pt);
            parent.extractRenderState(g, -1, -1, pt);
        } else {
            super.extractBackground(g, mx, my, pt);
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float pt) {
        hits.clear();
        tooltip = null;
        // Starts a new stratum so the dim fill and panel are kept apart from the parent content
        // drawn in the background pass.
        g.nextStratum();

        g.fill(0, 0, width, height, Paper.DIM);

        // Example: width 500 gives pw 430, px 35, two columns of 200; width 300 gives pw 284 and a
        // single column of 264.
        int pw = Math.min(width - 16, 430);
        int px = (width - pw) / 2;
        boolean twoCols = pw >= 380;
        int colW = twoCols ? (pw - 30) / 2 : pw - 20;

        // Tiles sit two per row, so the row count rounds up: five themes give 3 rows and 12 + 3 *
        // 38 = 126.
        int themesH = 12 + ((Theme.ALL.size() + 1) / 2) * (TILE_H + 4);
        // A fixed height for the options column rather than one measured from its rows.
        int optionsH = 212;
        int contentH = twoCols ? Math.max(themesH, optionsH) : themesH + 8 + optionsH;
        // The extra 54 holds the title strip and the Done strip; capping at height - 16 is what
        // makes the content need scrolling.
        int ph = Math.min(height - 16, contentH + 54);
        int py = (height - ph) / 2;
        Paper.panel(g, px, py, pw, ph);

        Paper.title(g, font, T.s("settings.title"), px + pw / 2, py + 8);

        // X close
        boolean hc = Paper.inside(mx, my, px + pw - 18, py + 5, 13, 13);
        Paper.iconButton(g, Paper.tool("close"), px + pw - 18, py + 5, 13, hc, false);
        hit(px + pw - 18, py + 5, 13, 13, this::onClose);

        // scrollable content viewport
        int top = py + 22;
        int bottom = py + ph - 28;
        // Example: one column with 126 for themes gives contentH 346; at height 240, ph is 224 and
        // the viewport is 174, so maxScroll is 172.
        maxScroll = Math.max(0, contentH - (bottom - top));
        scroll = Math.max(0, Math.min(maxScroll, scroll));
        // The scissor clips only drawing, not hit areas, so the draw methods trim their hit
        // rectangles to top and bottom themselves.
        g.enableScissor(px + 2, top, px + pw - 2, bottom);
        int y = top - (int) scroll;
        int lx = px + 10;

        drawThemes(g, mx, my, lx, y, colW, top, bottom);
        if (twoCols) {
            drawOptions(g, mx, my, lx + colW + 10, y, colW, top, bottom);
        } else {
            drawOptions(g, mx, my, lx, y + themesH + 8, colW, top, bottom);
        }
        g.disableScissor();

        // scrollbar
        if (maxScroll > 0) {
            int trackH = bottom - top;
            // The thumb length is proportional to the visible share: 174 * 174 / 346 = 87, with a
            // floor of 12 px.
            int thumbH = Math.max(12, trackH * trackH / contentH);
            // The thumb moves from the top to trackH - thumbH as scroll goes from 0 to maxScroll.
            int thumbY = top + (int) ((trackH - thumbH) * (scroll / maxScroll));
            g.fill(px + pw - 5, top, px + pw - 4, bottom, Paper.INK_FAINT);
            g.fill(px + pw - 6, thumbY, px + pw - 3, thumbY + thumbH, Paper.INK_SOFT);
        }

        // Done button (always visible)
        int bw = 100;
        int bx = px + (pw - bw) / 2;
        int by = py + ph - 22;
        boolean hd = Paper.inside(mx, my, bx, by, bw, 16);
        Paper.iconTextButton(g, font, Paper.tool("check"), T.tr("button.done"), bx, by, bw, 16, hd, true);
        // Later hits are checked first in mouseClicked, so this button wins over any earlier area
        // it overlaps.
        hit(bx, by, bw, 16, this::onClose);

        if (tooltip != null) g.setTooltipForNextFrame(font, tooltip, mx, my);
    }

    private void drawThemes(GuiGraphicsExtractor g, int mx, int my, int x, int y, int w, int top, int bottom) {
        section(g, T.s("settings.design"), x, y, w);
        y += 12;
        int tw = (w - 4) / 2;
        for (int i = 0; i < Theme.ALL.size(); i++) {
            Theme t = Theme.ALL.get(i);
            int tx = x + (i % 2) * (tw + 4);
            int ty = y + (i / 2) * (TILE_H + 4);
            boolean cur = t == Paper.theme();
            // The pointer must also be inside the viewport, since a clipped tile can extend under
            // the pointer outside it.
            boolean hover = Paper.inside(mx, my, tx, ty, tw, TILE_H) && my >= top && my < bottom;

            g.fill(tx + 1, ty + 1, tx + tw + 1, ty + TILE_H + 1, Paper.SHADOW);
            Paper.tiled(g, t.panel(), tx, ty, tw, TILE_H, tx * 3, ty * 7);
            int sw = 26, sh = 10;
            Paper.tiled(g, t.panelDark(), tx + 4, ty + TILE_H - sh - 4, sw, sh, tx, ty);
            g.outline(tx + 4, ty + TILE_H - sh - 4, sw, sh, t.ink());
            g.fill(tx + 4 + sw + 4, ty + TILE_H - sh, tx + tw - 6, ty + TILE_H - sh + 2, t.accent());
            String name = font.plainSubstrByWidth(T.s("theme." + t.id()), tw - 10);
            g.text(font, name, tx + 5, ty + 5, t.ink(), false);

            if (cur) {
                g.outline(tx - 1, ty - 1, tw + 2, TILE_H + 2, Paper.GOLD);
                g.outline(tx, ty, tw, TILE_H, Paper.GOLD_LIGHT);
                Paper.icon(g, Paper.tool("check"), tx + tw - 15, ty + 3, 12);
            } else {
                g.outline(tx, ty, tw, TILE_H, hover ? Paper.GOLD : Paper.a(Paper.INK, 0x80));
            }
            // only the visible part of the tile is clickable
            if (ty + TILE_H > top && ty < bottom) {
                // The hit height is cut to the part of the tile between top and bottom. This
                // action saves the config itself because tiles do not go through option().
                hit(tx, Math.max(ty, top), tw, Math.min(ty + TILE_H, bottom) - Math.max(ty, top), () -> {
                    cfg.theme = t.id();
                    Paper.apply(t);
                    cfg.save();
                });
            }
        }
    }

    private void drawOptions(GuiGraphicsExtractor g, int mx, int my, int x, int y, int w, int top, int bottom) {
        // The array order matches the values 0 to 3 of minimapCorner, which the corner option
        // cycles through.
        String[] corners = {"corner.tr", "corner.tl", "corner.br", "corner.bl"};
        section(g, T.s("settings.minimap_section"), x, y, w);
        y += 12;
        y = option(g, mx, my, x, y, w, top, bottom, T.tr("settings.minimap", onOff(cfg.minimapEnabled)), () -> cfg.minimapEnabled = !cfg.minimapEnabled);
        // The index wraps to 0 after the last entry of the size table; the zoom and corner options
        // cycle the same way.
        y = option(g, mx, my, x, y, w, top, bottom, T.tr("settings.size", cfg.minimapSize()), () -> cfg.minimapSizeIndex = (cfg.minimapSizeIndex + 1) % ModConfig.MINIMAP_SIZES.length);
        y = option(g, mx, my, x, y, w, top, bottom, T.tr("settings.zoom", fmtZoom(cfg.minimapZoom())), () -> cfg.minimapZoomIndex = (cfg.minimapZoomIndex + 1) % ModConfig.MINIMAP_ZOOMS.length);
        y = option(g, mx, my, x, y, w, top, bottom, T.tr("settings.corner", T.tr(corners[cfg.minimapCorner])), () -> cfg.minimapCorner = (cfg.minimapCorner + 1) % 4);
        y = option(g, mx, my, x, y, w, top, bottom, T.tr("settings.coords", onOff(cfg.minimapCoords)), () -> cfg.minimapCoords = !cfg.minimapCoords);
        y = option(g, mx, my, x, y, w, top, bottom, T.tr("settings.mm_markers", onOff(cfg.minimapMarkers)), () -> cfg.minimapMarkers = !cfg.minimapMarkers);

        y += 4;
        section(g, T.s("settings.markers_section"), x, y, w);
        y += 12;
        // Keeps the teleport row's y, because option() returns the y of the next row.
        int ty = y;
        y = option(g, mx, my, x, y, w, top, bottom, T.tr("settings.teleport", onOff(cfg.teleport)), () -> cfg.teleport = !cfg.teleport);
        // This uses the same area and viewport test as the hover check in option().
        if (Paper.inside(mx, my, x, ty, w, ROW - 3) && my >= top && my < bottom) tooltip = T.tr("settings.teleport_tip");
        y = option(g, mx, my, x, y, w, top, bottom, T.tr("settings.labels", onOff(cfg.markerLabels)), () -> cfg.markerLabels = !cfg.markerLabels);
        // The note wraps to the column width at 10 px per line and gets no hit area.
        for (FormattedCharSequence l : font.split(T.tr("settings.teleport_note"), w)) {
            g.text(font, l, x, y + 1, Paper.HINT, false);
            y += 10;
        }
    }

    /**
     * Draws a button ROW - 3 = 16 px tall, registers its visible part with an action that also
     * saves the config, and returns the y of the next row, leaving a 3 px gap.
     */
    private int option(GuiGraphicsExtractor g, int mx, int my, int x, int y, int w, int top, int bottom, Component label, Runnable action) {
        boolean h = Paper.inside(mx, my, x, y, w, ROW - 3) && my >= top && my < bottom;
        Paper.button(g, font, label, x, y, w, ROW - 3, h, true);
        if (y + ROW - 3 > top && y < bottom) {
            hit(x, Math.max(y, top), w, Math.min(y + ROW - 3, bottom) - Math.max(y, top), () -> {
                action.run();
                cfg.save();
            });
        }
        return y + ROW;
    }

    private void section(GuiGraphicsExtractor g, String text, int x, int y, int w) {
        g.text(font, text, x, y, Paper.INK_SOFT, false);
        int tw = font.width(text);
        // Draws a one-pixel rule from 5 px after the heading text to the right edge of the column.
        g.fill(x + tw + 5, y + 4, x + w, y + 5, Paper.INK_FAINT);
    }

    private void hit(int x, int y, int w, int h, Runnable action) {
        hits.add(new Hit(x, y, w, h, action));
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent e, boolean doubleClick) {
        // Walks from newest to oldest and runs only the first match, which also plays the click
        // sound.
        for (int i = hits.size() - 1; i >= 0; i--) {
            Hit h = hits.get(i);
            if (Paper.inside(e.x(), e.y(), h.x, h.y, h.w, h.h)) {
                h.action.run();
                Paper.click();
                return true;
            }
        }
        return super.mouseClicked(e, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // Each wheel step moves one row height (19 px), and a positive sy scrolls the content
        // toward the top.
        scroll -= sy * ROW;
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent e) {
        if (e.isEscape()) {
            // Escape goes through onClose so the config is saved before returning to the parent.
            onClose();
            return true;
        }
        return super.keyPressed(e);
    }

    static Component onOff(boolean b) {
        return T.tr(b ? "on" : "off");
    }

    static String fmtZoom(float z) {
        // Whole values drop the decimal: 2.0 gives "x2" and 0.5 gives "x0.5".
        return z == Math.round(z) ? "x" + (int) z : "x" + z;
    }
}
