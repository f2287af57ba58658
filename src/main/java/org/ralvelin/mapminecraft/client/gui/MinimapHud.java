package org.ralvelin.mapminecraft.client.gui;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;

import org.ralvelin.mapminecraft.client.data.ModConfig;
import org.ralvelin.mapminecraft.client.map.MapManager;
import org.ralvelin.mapminecraft.client.map.MapSession;

/**
 * The minimap in the corner of the in-game HUD, drawn with the same rules as the
 * full world map (parchment background, raster tiles, drawings, markers) with
 * thinner lines. Shown whenever a map session is live and the minimap is
 * enabled.
 */
public class MinimapHud implements HudElement {

    private final MapView view = new MapView();

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        ModConfig cfg = ModConfig.get();
        MapSession session = MapManager.live();
        LocalPlayer p = mc.player;

        if (!cfg.minimapEnabled || session == null || p == null || mc.level == null
                || mc.gui.screen() instanceof MapScreen) {
            return;
        }

        String dim = mc.level.dimension().identifier().toString();
        float pt = delta.getGameTimeDeltaPartialTick(true);
        // Interpolates between the last tick and the current one with the partial tick, so the map
        // moves smoothly between ticks.
        double px = p.xo + (p.getX() - p.xo) * pt;
        double pz = p.zo + (p.getZ() - p.zo) * pt;

        // ── geometry ────────────────────────────────────────────────────────
        int size = cfg.minimapSize();
        int textH = cfg.minimapCoords ? 13 : 0;
        int margin = 8;
        int sw = g.guiWidth(), sh = g.guiHeight();
        // Corner codes: 0 top-right, 1 top-left, 2 bottom-right, 3 bottom-left.
        boolean right = cfg.minimapCorner == 0 || cfg.minimapCorner == 2;
        boolean top = cfg.minimapCorner < 2;
        int x = right ? sw - size - margin : margin;
        // Bottom corners also reserve room for the coordinate line below the map.
        int y = top ? margin : sh - size - margin - textH;
        // keep clear of status effects in the top-right corner
        if (top && right && !p.getActiveEffects().isEmpty()) {
            y += 26;
        }

        // ── frame ───────────────────────────────────────────────────────────
        Paper.panel(g, x - 4, y - 4, size + 8, size + 8 + textH);

        // ── map area ────────────────────────────────────────────────────────
        view.setRect(x, y, size, size);
        // The camera follows the player every frame, so the player always sits at the map center.
        view.cx = px;
        view.cz = pz;
        view.zoom = cfg.minimapZoom();
        MapView.newFrame();

        // Tiles, strokes and markers are clipped to the map square. The frame line, arrow and
        // north badge come after the scissor ends, so they can overlap the border.
        g.enableScissor(x, y, x + size, y + size);
        view.drawBackground(g);
        view.drawTiles(g, session.layer(dim));
        if (cfg.drawingsVisible) { // toggle off → drawings hidden on the minimap too
            view.drawStrokes(g, session.strokes(dim), 0.75f);
        }
        if (cfg.minimapMarkers && cfg.markersVisible) {
            // No labels or selection on the minimap. Clamping keeps off-map markers visible at the
            // border.
            view.drawMarkers(g, mc.font, session.markers, dim, 10, false, null, null, true);
        }
        g.disableScissor();

        // ── frame pen line, player arrow, north marker ──────────────────────
        g.outline(x - 1, y - 1, size + 2, size + 2, Paper.INK_SOFT);
        view.drawPlayer(g, px, pz, p.getYRot(), 12);

        int nx = x + size / 2;
        // The north badge is an ink square with a cream inset, straddling the top edge of the map.
        g.fill(nx - 5, y - 6, nx + 5, y + 4, Paper.INK);
        g.fill(nx - 4, y - 5, nx + 4, y + 3, Paper.CREAM);
        g.text(mc.font, "N", nx - 2, y - 4, Paper.RED, false);

        if (cfg.minimapCoords) {
            String c = p.getBlockX() + ", " + p.getBlockY() + ", " + p.getBlockZ();
            g.text(mc.font, c, x + (size - mc.font.width(c)) / 2, y + size + 3, Paper.INK, false);
        }
    }
}
