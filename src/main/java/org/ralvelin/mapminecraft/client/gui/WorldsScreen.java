/*
 * Lists stored worlds in two scrollable columns, servers and singleplayer, with marker counts
 * cached when the screen initialises. Each frame, extractRenderState draws everything and rebuilds
 * hits, the clickable rectangles with their actions. mouseClicked tests those rectangles from the
 * last added backwards, so whatever was drawn on top wins. A card opens its world in a MapScreen,
 * and its trash button sets toDelete, which brings up a confirm modal on the next frame. Scroll
 * offsets change in mouseScrolled and are clamped when the column is next drawn.
 */
package org.ralvelin.mapminecraft.client.gui;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.util.FormattedCharSequence;

import org.ralvelin.mapminecraft.client.data.Storage;
import org.ralvelin.mapminecraft.client.data.WorldMeta;
import org.ralvelin.mapminecraft.client.map.MapManager;
import org.ralvelin.mapminecraft.client.map.MapSession;

/** Atlas of explored worlds, split by server/singleplayer. */
public class WorldsScreen extends Screen {
    private final Screen parent;
    /**
     * Clickable rectangle recorded while drawing, paired with the action a click on it runs.
     */
    private record Hit(int x, int y, int w, int h, Runnable action) {}
    private final List<Hit> hits = new ArrayList<>();

    private List<WorldMeta> servers = new ArrayList<>();
    private List<WorldMeta> locals = new ArrayList<>();
    private final Map<String, Integer> markerCounts = new HashMap<>();
    /**
     * Pixel offsets into each column. They can be out of range after scrolling until drawColumn
     * clamps them.
     */
    private double scrollServers, scrollLocals;
    /**
     * Last drawn scroll areas as {x, y, w, h}, used by mouseScrolled to pick the column.
     */
    private int[] serverArea = new int[4], localArea = new int[4];
    /**
     * World awaiting delete confirmation. While non-null, the modal is drawn and card hover is
     * suppressed.
     */
    private WorldMeta toDelete;
    /**
     * Index in hits of the first modal hit, or -1 without a modal. mouseClicked ignores entries
     * before it.
     */
    private int modalStart = -1;

    public WorldsScreen(Screen parent) {
        super(T.tr("atlas.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        reload();
    }

    /**
     * Marker counts are fetched once here, not every frame.
     */
    private void reload() {
        servers = new ArrayList<>();
        locals = new ArrayList<>();
        markerCounts.clear();
        for (WorldMeta m : Storage.listWorlds()) {
            (m.isServer() ? servers : locals).add(m);
            markerCounts.put(m.id, Storage.countMarkers(m.id));
        }
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // drawn in extractRenderState
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // Hits are rebuilt each frame, so click regions always match what was last drawn.
        hits.clear();
        modalStart = -1;

        Paper.tiled(g, Paper.PARCHMENT, 0, 0, width, height);
        for (int i = 0; i < 12; i++) {
            // Alpha is (12 - i) * 7: the outer band at i = 0 gets 84 and the inner band at i = 11
            // gets 7, a 24-pixel fade on all four edges.
            int a = ((12 - i) * 7 << 24) | 0x2A1A0C;
            g.fill(0, i * 2, width, i * 2 + 2, a);
            g.fill(0, height - i * 2 - 2, width, height - i * 2, a);
            g.fill(i * 2, 0, i * 2 + 2, height, a);
            g.fill(width - i * 2 - 2, 0, width - i * 2, height, a);
        }
        g.blit(RenderPipelines.GUI_TEXTURED, Paper.COMPASS, width - 70, height - 70, 0.0F, 0.0F, 56, 56, 64, 64, 64, 64);

        Paper.icon(g, Paper.tool("map"), width / 2 - font.width(title) / 2 - 24, 10, 16);
        Paper.title(g, font, title.getString(), width / 2, 14);
        List<FormattedCharSequence> sub = font.split(T.tr("atlas.subtitle"), width - 40);
        int sy = 28;
        for (FormattedCharSequence l : sub) {
            g.text(font, l, (width - font.width(l)) / 2, sy, Paper.INK_SOFT, false);
            sy += 10;
        }

        int top = sy + 8;
        int bottom = height - 34;
        // At width 500, colW = min(300, 230) = 230, so the columns sit at x 14 and 256 with a
        // 12-pixel gap. Narrower screens stack them, each taking half the height less an 8-pixel
        // gap.
        boolean twoCols = width >= 420;
        if (twoCols) {
            int colW = Math.min(300, (width - 40) / 2);
            int gap = 12;
            int x1 = width / 2 - colW - gap / 2;
            int x2 = width / 2 + gap / 2;
            serverArea = drawColumn(g, mouseX, mouseY, x1, top, colW, bottom - top, T.s("atlas.servers"),
                    "globe", servers, true);
            localArea = drawColumn(g, mouseX, mouseY, x2, top, colW, bottom - top, T.s("atlas.singleplayer"),
                    "marker:house", locals, false);
        } else {
            int colW = width - 30;
            int half = (bottom - top - 8) / 2;
            serverArea = drawColumn(g, mouseX, mouseY, 15, top, colW, half, T.s("atlas.servers"),
                    "globe", servers, true);
            localArea = drawColumn(g, mouseX, mouseY, 15, top + half + 8, colW, half, T.s("atlas.singleplayer"),
                    "marker:house", locals, false);
        }

        int bw = 120;
        // Hover is suppressed while the modal is up, so the button beneath does not highlight.
        boolean hb = toDelete == null && Paper.inside(mouseX, mouseY, (width - bw) / 2, height - 26, bw, 18);
        Paper.iconTextButton(g, font, Paper.tool("left"), T.tr("button.back"), (width - bw) / 2, height - 26, bw, 18, hb, true);
        hits.add(new Hit((width - bw) / 2, height - 26, bw, 18, this::onClose));

        // delete confirm modal
        if (toDelete != null) {
            g.nextStratum();
            // Recorded before the modal's hits are added, so clicks reach only the backdrop, the
            // panel and its two buttons.
            modalStart = hits.size();
            // A click anywhere outside the panel cancels the deletion.
            hits.add(new Hit(0, 0, width, height, () -> {
                toDelete = null;
            }));
            g.fill(0, 0, width, height, Paper.DIM);
            int ow = Math.min(260, width - 20);
            List<FormattedCharSequence> lines = font.split(T.tr("atlas.confirm_delete", toDelete.name), ow - 24);
            int oh = lines.size() * 10 + 50;
            int ox = (width - ow) / 2;
            int oy = (height - oh) / 2;
            Paper.panel(g, ox, oy, ow, oh);
            // No-op hit over the panel, so clicks on it do not fall through to the backdrop and
            // cancel.
            hits.add(new Hit(ox, oy, ow, oh, () -> {
            }));
            int y = oy + 12;
            for (FormattedCharSequence l : lines) {
                g.text(font, l, ox + (ow - font.width(l)) / 2, y, Paper.INK, false);
                y += 10;
            }
            int b = 80;
            int by = oy + oh - 24;
            boolean h1 = Paper.inside(mouseX, mouseY, ox + ow / 2 - b - 4, by, b, 16);
            Paper.iconTextButton(g, font, Paper.tool("trash"), T.tr("button.delete"), ox + ow / 2 - b - 4, by, b, 16, h1, true);
            hits.add(new Hit(ox + ow / 2 - b - 4, by, b, 16, () -> {
                // toDelete is cleared first, so the modal closes whether or not the folder is
                // removed.
                WorldMeta m = toDelete;
                toDelete = null;
                // Don't delete the folder of the live session.
                if (MapManager.live() == null || !MapManager.live().meta.id.equals(m.id)) {
                    // Removal runs on Storage.IO, while the entry leaves the lists at once so the
                    // next frame no longer shows it.
                    Storage.IO.execute(() -> Storage.deleteRecursive(Storage.worldDir(m.id)));
                    servers.remove(m);
                    locals.remove(m);
                }
            }));
            boolean h2 = Paper.inside(mouseX, mouseY, ox + ow / 2 + 4, by, b, 16);
            Paper.iconTextButton(g, font, Paper.tool("close"), T.tr("button.cancel"), ox + ow / 2 + 4, by, b, 16, h2, true);
            hits.add(new Hit(ox + ow / 2 + 4, by, b, 16, () -> toDelete = null));
        }
    }

    /** @return the scroll area {x, y, w, h}. */
    private int[] drawColumn(GuiGraphicsExtractor g, int mouseX, int mouseY, int x, int y, int w, int h,
                             String title, String icon, List<WorldMeta> list, boolean isServers) {
        Paper.panel(g, x, y, w, h);
        // "marker:house" selects marker icon "house". Any other string is a tool icon.
        Paper.icon(g, icon.startsWith("marker:") ? Paper.marker(icon.substring(7)) : Paper.tool(icon), x + 8, y + 5, 12);
        g.text(font, title + "  (" + list.size() + ")", x + 24, y + 8, Paper.INK, false);
        Paper.separator(g, x + 8, y + 21, w - 16);

        int top = y + 26;
        int bottom = y + h - 6;
        int cardH = 38;
        double scroll = isServers ? scrollServers : scrollLocals;
        // Each card takes 38 pixels plus a 4-pixel gap. With 5 worlds in a 150-pixel list, max =
        // 210 - 150 = 60, and it is 0 when everything fits. The clamped value is written back to
        // correct offsets from mouseScrolled.
        double max = Math.max(0, list.size() * (cardH + 4) - (bottom - top));
        scroll = Math.max(0.0, Math.min(max, scroll));
        if (isServers) scrollServers = scroll; else scrollLocals = scroll;

        // An empty list shows a wrapped notice and returns the whole panel as its scroll area.
        if (list.isEmpty()) {
            for (FormattedCharSequence l : font.split(T.tr(isServers ? "atlas.no_servers" : "atlas.no_worlds"), w - 24)) {
                g.text(font, l, x + 12, top + 6, Paper.DISABLED, false);
                top += 10;
            }
            return new int[]{x, y, w, h};
        }

        SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        // Clips cards to the list area so partly scrolled cards are cut at its edges. It is paired
        // with disableScissor below.
        g.enableScissor(x + 3, top, x + w - 3, bottom);
        int cy = top - (int) scroll;
        for (WorldMeta m : list) {
            // Only cards overlapping the list area are drawn and given hits; the rest just advance
            // cy.
            if (cy + cardH >= top && cy <= bottom) {
                int cx = x + 8;
                int cw = w - 16;
                // The extra mouseY check keeps the clipped, invisible part of a card from showing
                // hover.
                boolean hover = toDelete == null && Paper.inside(mouseX, mouseY, cx, cy, cw, cardH) && mouseY >= top && mouseY < bottom;
                g.fill(cx, cy, cx + cw, cy + cardH, hover ? 0x40FFFFFF : 0x18FFFFFF);
                g.outline(cx, cy, cw, cardH, hover ? Paper.GOLD : Paper.INK_FAINT);
                Paper.inset(g, cx + 4, cy + 4, 30, 30);
                Paper.icon(g, Paper.tool(isServers ? "globe" : "map"), cx + 7, cy + 7, 24);
                // Falls back to the id when the name is missing or empty. Text is trimmed to leave
                // room for the thumbnail and the trash button.
                String name = font.plainSubstrByWidth(m.name != null && !m.name.isEmpty() ? m.name : m.id, cw - 64);
                g.text(font, name, cx + 40, cy + 5, Paper.INK, false);
                String addr = font.plainSubstrByWidth(m.address == null ? "" : m.address, cw - 64);
                g.text(font, addr, cx + 40, cy + 15, Paper.INK_SOFT, false);
                String info = T.s("atlas.info", markerCounts.getOrDefault(m.id, 0), df.format(new Date(m.lastPlayed)));
                g.text(font, font.plainSubstrByWidth(info, cw - 64), cx + 40, cy + 26, Paper.DISABLED, false);
                // Delete button on the right
                int tx = cx + cw - 20, ty = cy + (cardH - 16) / 2;
                boolean th = hover && Paper.inside(mouseX, mouseY, tx, ty, 16, 16);
                Paper.iconButton(g, Paper.tool("trash"), tx, ty, 16, th, false);

                // Only the visible part of the card (inside the list bounds) is clickable.
                int clipY = Math.max(cy, top);
                int clipH = Math.min(cy + cardH, bottom) - clipY;
                if (clipH > 0) {
                    hits.add(new Hit(cx, clipY, cw, clipH, () -> openWorld(m)));
                    // The trash hit is added only when the button lies fully inside the list. It
                    // is added after the card hit, so the reverse scan finds it first.
                    if (ty >= top && ty + 16 <= bottom) {
                        hits.add(new Hit(tx, ty, 16, 16, () -> toDelete = m));
                    }
                }
            }
            cy += cardH + 4;
        }
        g.disableScissor();
        // Returns the list area rather than the panel, so scrolling counts only over the cards.
        return new int[]{x, top, w, bottom - top};
    }

    private void openWorld(WorldMeta m) {
        MapSession s = MapManager.openForViewing(m);
        // True when the opened session is not the live one. MapScreen receives this flag.
        boolean owns = s != MapManager.live();
        Paper.pageTurn();
        minecraft.gui.setScreen(new MapScreen(this, s, owns));
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent e, boolean doubleClick) {
        // With the modal open, the scan stops at modalStart, so cards and the back button beneath
        // cannot be clicked.
        int from = modalStart >= 0 ? modalStart : 0;
        for (int i = hits.size() - 1; i >= from; i--) {
            Hit h = hits.get(i);
            if (Paper.inside(e.x(), e.y(), h.x, h.y, h.w, h.h)) {
                if (e.button() == 1) h.action.run();
                return true;
            }
        }
        return super.mouseClicked(e, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        if (Paper.inside(mx, my, serverArea[0], serverArea[1], serverArea[2], serverArea[3])) {
            // Each scroll unit moves 20 pixels. Clamping happens in drawColumn on the next frame,
            // and the event is consumed even outside both columns.
            scrollServers -= sy * 20;
        } else if (Paper.inside(mx, my, localArea[0], localArea[1], localArea[2], localArea[3])) {
            scrollLocals -= sy * 20;
        }
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent e) {
        // Escape first closes only the modal; a later Escape goes to the default handling.
        if (toDelete != null && e.isEscape()) { toDelete = null; return true; }
        return super.keyPressed(e);
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }
}
