/*
 * Maps world block coordinates to screen pixels around a camera centre and zoom, and draws a map
 * layer by layer inside a screen rectangle. A caller sets the rectangle, camera and zoom, calls
 * newFrame, then draws background, tiles, strokes, markers and the player, as the minimap does.
 * Every draw and hit-test method reads the current fields, so changing them between calls shifts
 * later layers. Hit tests such as distanceTo and markerAt match the picture only while the camera
 * is unchanged. Stroke points are flat x,z pairs, read according to the stroke type.
 */
package org.ralvelin.mapminecraft.client.gui;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;

import org.joml.Matrix3x2fStack;
import org.ralvelin.mapminecraft.client.data.Marker;
import org.ralvelin.mapminecraft.client.data.Stroke;
import org.ralvelin.mapminecraft.client.map.MapLayer;
import org.ralvelin.mapminecraft.client.map.MapTile;

/**
 * The reusable slippy map: pan / zoom, raster tiles, drawings and markers drawn
 * through a camera. All geometry is derived from the live camera every frame —
 * strokes are plain double arrays, never cached as screen coordinates.
 */
public class MapView {

    /**
     * Screen rectangle of the view. Every transform below uses it, so it must be set before
     * drawing or hit-testing.
     */
    public int x, y, w, h;
    /** camera center in world coordinates (blocks) */
    public double cx, cz;
    /** screen pixels per world block */
    public float zoom = 2f;

    public void setRect(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    /**
     * World x to screen x: the camera centre lands in the middle of the rectangle. With x=0,
     * w=200, cx=100, zoom=2, world 110 maps to 0+100+20=120.
     */
    public float sx(double wx) {
        return (float) (x + w / 2.0 + (wx - cx) * zoom);
    }

    public float sy(double wz) {
        return (float) (y + h / 2.0 + (wz - cz) * zoom);
    }

    /**
     * Exact inverse of sx. With the same numbers, screen 120 gives back 100+20/2=110.
     */
    public double wx(double sx) {
        return cx + (sx - x - w / 2.0) / zoom;
    }

    public double wz(double sy) {
        return cz + (sy - y - h / 2.0) / zoom;
    }

    /**
     * The rectangle is half-open, so the right and bottom edge pixels count as outside.
     */
    public boolean contains(double mx, double my) {
        return mx >= x && my >= y && mx < x + w && my < y + h;
    }

    /** Zoom toward the cursor position (mx, my). */
    public void zoomAt(double mx, double my, float newZoom) {
        // Keeps the world point under the cursor fixed. It records that point, changes the zoom,
        // then solves for the centre that puts it back under (mx, my). A cursor at the exact view
        // centre leaves cx and cz unchanged.
        double wx = wx(mx);
        double wz = wz(my);
        zoom = newZoom;
        cx = wx - (mx - x - w / 2.0) / zoom;
        cz = wz - (my - y - h / 2.0) / zoom;
    }

    // ── paper background ────────────────────────────────────────────────────

    /** Parchment filling the view rect, tiled with the world so it pans with the map. */
    public void drawBackground(GuiGraphicsExtractor g) {
        // The world origin's offset in screen pixels becomes the tiling phase, so the pattern
        // shifts as the camera pans and scales with the zoom.
        int sxStart = (int) Math.floor(cx * zoom);
        int syStart = (int) Math.floor(cz * zoom);
        Paper.tiled(g, Paper.PARCHMENT, x, y, w, h, sxStart, syStart);
    }

    // ── tiles ───────────────────────────────────────────────────────────────

    public void drawTiles(GuiGraphicsExtractor g, MapLayer layer) {
        // floorDiv rounds toward negative infinity, so world x -1 falls in tile -1 rather than 0.
        // The bounds are inclusive, so tiles cut by the view edges are still drawn.
        int rx0 = Math.floorDiv((int) Math.floor(wx(x)), MapTile.SIZE);
        int rx1 = Math.floorDiv((int) Math.floor(wx(x + w)), MapTile.SIZE);
        int rz0 = Math.floorDiv((int) Math.floor(wz(y)), MapTile.SIZE);
        int rz1 = Math.floorDiv((int) Math.floor(wz(y + h)), MapTile.SIZE);

        Matrix3x2fStack pose = g.pose();
        for (int rz = rz0; rz <= rz1; rz++) {
            for (int rx = rx0; rx <= rx1; rx++) {
                // Tiles the layer does not return for rendering are skipped, leaving the parchment
                // visible.
                MapTile t = layer.getForRender(rx, rz);
                if (t == null) continue;
                // The tile is blitted at MapTile.SIZE texels across MapTile.SIZE world blocks,
                // then scaled by zoom, giving one texel per block. The push/pop pair keeps the
                // translation from leaking into later draws.
                pose.pushMatrix();
                pose.translate(sx(rx * MapTile.SIZE), sy(rz * MapTile.SIZE));
                pose.scale(zoom, zoom);
                g.blit(RenderPipelines.GUI_TEXTURED, t.id, 0, 0, 0, 0, MapTile.SIZE, MapTile.SIZE, MapTile.SIZE, MapTile.SIZE);
                pose.popMatrix();
            }
        }
    }

    // ── grid ────────────────────────────────────────────────────────────────

    /** 16-block chunk grid lines, shown when zoom is high enough to be useful. */
    public void drawGrid(GuiGraphicsExtractor g) {
        // Below zoom 3 the lines would be fewer than 48 pixels apart and are hidden. At zoom 6 and
        // above they are drawn slightly stronger.
        if (zoom < 3) {
            return;
        }
        int color = zoom >= 6 ? Paper.a(Paper.INK, 34) : Paper.a(Paper.INK, 22);
        // Starts at the chunk boundary at or left of the view's left edge. Lines that round to a
        // pixel left of x are skipped.
        int bx0 = Math.floorDiv((int) Math.floor(wx(x)), 16) * 16;
        int bz0 = Math.floorDiv((int) Math.floor(wz(y)), 16) * 16;
        for (int bx = bx0; sx(bx) < x + w; bx += 16) {
            int px = Math.round(sx(bx));
            if (px >= x) {
                g.fill(px, y, px + 1, y + h, color);
            }
        }
        for (int bz = bz0; sy(bz) < y + h; bz += 16) {
            int py = Math.round(sy(bz));
            if (py >= y) {
                g.fill(x, py, x + w, py + 1, color);
            }
        }
    }

    // ── drawings ────────────────────────────────────────────────────────────

    /** Draw all strokes; {@code widthScale} thins them down (e.g. 0.75 on the minimap). */
    public void drawStrokes(GuiGraphicsExtractor g, List<Stroke> strokes, float widthScale) {
        for (Stroke s : strokes) {
            drawStroke(g, s, widthScale);
        }
    }

    public void drawStroke(GuiGraphicsExtractor g, Stroke s, float widthScale) {
        // Points are x,z pairs in world blocks. With no complete pair there is nothing to draw.
        double[] p = s.pts;
        if (p.length < 2) {
            return;
        }
        // Width is in screen pixels and does not grow with zoom. It is clamped to at least 1
        // pixel.
        float wpx = Math.max(1f, s.width * widthScale);
        int c = s.color;

        switch (s.type) {
            case Stroke.LINE -> {
                if (p.length >= 4) {
                    seg(g, p[0], p[1], p[2], p[3], wpx, c);
                }
            }
            case Stroke.RECT -> {
                if (p.length >= 4) {
                    // The two stored points are opposite corners. The edges run through the other
                    // two corners, built from mixed coordinates.
                    seg(g, p[0], p[1], p[2], p[1], wpx, c);
                    seg(g, p[2], p[1], p[2], p[3], wpx, c);
                    seg(g, p[2], p[3], p[0], p[3], wpx, c);
                    seg(g, p[0], p[3], p[0], p[1], wpx, c);
                    // Round dots fill the gaps that thick segments leave at the corners.
                    if (wpx >= 2) {
                        Paper.dot(g, sx(p[0]), sy(p[1]), wpx, c);
                        Paper.dot(g, sx(p[2]), sy(p[1]), wpx, c);
                        Paper.dot(g, sx(p[2]), sy(p[3]), wpx, c);
                        Paper.dot(g, sx(p[0]), sy(p[3]), wpx, c);
                    }
                }
            }
            case Stroke.CIRCLE -> {
                if (p.length >= 4) {
                    // The first point is the centre and the second lies on the rim. The segment
                    // count follows the on-screen radius, clamped to 16..128. Radius 10 at zoom 2
                    // is 20 px, giving 10, so 16 segments. At 400 px it gives 200, so 128.
                    double r = Math.hypot(p[2] - p[0], p[3] - p[1]);
                    float rs = (float) (r * zoom);
                    int segs = Math.max(16, Math.min(128, (int) (rs / 2)));
                    // Starts at angle 0. The loop ends at i=segs, back at the start point, which
                    // closes the ring.
                    double px = p[0] + r, pz = p[1];
                    for (int i = 1; i <= segs; i++) {
                        double a = Math.PI * 2 * i / segs;
                        double nx = p[0] + Math.cos(a) * r;
                        double nz = p[1] + Math.sin(a) * r;
                        seg(g, px, pz, nx, nz, wpx, c);
                        px = nx;
                        pz = nz;
                    }
                }
            }
            // Covers LINE-free types such as freehand. A single point shows as a dot, and each
            // consecutive pair becomes a segment. When width is at least 2, dots round the joints.
            default -> { // freehand: polyline of points
                if (p.length == 2) {
                    Paper.dot(g, sx(p[0]), sy(p[1]), wpx, c);
                }
                for (int i = 0; i + 3 < p.length; i += 2) {
                    seg(g, p[i], p[i + 1], p[i + 2], p[i + 3], wpx, c);
                    if (wpx >= 2) {
                        Paper.dot(g, sx(p[i + 2]), sy(p[i + 3]), wpx, c);
                    }
                }
            }
        }
    }

    /**
     * Before culling, the box is widened by the line width, so a thick line just outside the view
     * still draws its visible edge.
     */
    private void seg(GuiGraphicsExtractor g, double x1, double z1, double x2, double z2, float w, int c) {
        float ax = sx(x1), ay = sy(z1), bx = sx(x2), by = sy(z2);
        // cull segments fully outside the viewport
        float minX = Math.min(ax, bx) - w, maxX = Math.max(ax, bx) + w;
        float minY = Math.min(ay, by) - w, maxY = Math.max(ay, by) + w;
        if (maxX < x || minX > x + this.w || maxY < y || minY > y + h) {
            return;
        }
        Paper.line(g, ax, ay, bx, by, w, c);
    }

    /** Screen-space distance from a point to a stroke (for erasing). */
    public double distanceTo(Stroke s, double mx, double my) {
        // Freehand strokes fall through to the default branch. Stroke.LINE also lands there and is
        // measured as a two-point polyline. Strokes with too few points return Double.MAX_VALUE,
        // so they never win a nearest test.
        double[] p = s.pts;
        double best = Double.MAX_VALUE;
        switch (s.type) {
            default -> {
                if (p.length == 2) {
                    best = Math.hypot(mx - sx(p[0]), my - sy(p[1]));
                }
                for (int i = 0; i + 3 < p.length; i += 2) {
                    best = Math.min(best, segDist(mx, my, p[i], p[i + 1], p[i + 2], p[i + 3]));
                }
            }
            case Stroke.RECT -> {
                if (p.length >= 4) {
                    best = Math.min(best, segDist(mx, my, p[0], p[1], p[2], p[1]));
                    best = Math.min(best, segDist(mx, my, p[2], p[1], p[2], p[3]));
                    best = Math.min(best, segDist(mx, my, p[2], p[3], p[0], p[3]));
                    best = Math.min(best, segDist(mx, my, p[0], p[3], p[0], p[1]));
                }
            }
            case Stroke.CIRCLE -> {
                if (p.length >= 4) {
                    // Radius is converted to screen pixels, and the distance to the ring is
                    // measured either inside or outside it.
                    double r = Math.hypot(p[2] - p[0], p[3] - p[1]) * zoom;
                    double d = Math.hypot(mx - sx(p[0]), my - sy(p[1]));
                    best = Math.abs(d - r);
                }
            }
        }
        return best;
    }

    /**
     * Projects the point onto the segment in screen space, with t clamped to 0..1 so the nearest
     * point stays between the endpoints. A zero-length segment uses t=0, giving the distance to
     * that single point.
     */
    private double segDist(double mx, double my, double x1, double z1, double x2, double z2) {
        double ax = sx(x1), ay = sy(z1), bx = sx(x2), by = sy(z2);
        double dx = bx - ax, dy = by - ay;
        double l2 = dx * dx + dy * dy;
        double t = l2 == 0 ? 0 : Math.max(0, Math.min(1, ((mx - ax) * dx + (my - ay) * dy) / l2));
        return Math.hypot(mx - (ax + t * dx), my - (ay + t * dy));
    }

    // ── markers & player ────────────────────────────────────────────────────

    /**
     * Draw markers. Offscreen markers are clamped to the edge and shrunk
     * ({@code clampToEdge}) or culled. {@code selectedId} markers get a gold
     * highlight, {@code hoveredId} a soft one; labels show for in-view markers
     * once zoomed in enough, or for the hovered/selected one.
     */
    public void drawMarkers(GuiGraphicsExtractor g, Font font, List<Marker> markers, String dim,
                            int size, boolean labels, String selectedId, String hoveredId, boolean clampToEdge) {
        for (var m : markers) {
            if (m.hidden) {
                continue;
            }
            if (!m.dim.equals(dim)) {
                continue;
            }
            // Markers sit at the centre of their block.
            float px = sx(m.x + 0.5), py = sy(m.z + 0.5);
            int s = size;
            // Without clamping, an offscreen marker is culled only beyond one icon size past the
            // edge, so partly visible icons still draw.
            boolean outside = px < x || py < y || px >= x + w || py >= y + h;
            if (outside) {
                if (!clampToEdge) {
                    if (px < x - size || py < y - size || px > x + w + size || py > y + h + size) {
                        continue;
                    }
                } else {
                    // Edge-clamped icons shrink to two thirds, with a minimum of 6 (size 10 gives
                    // 6), and are kept fully inside the view.
                    s = Math.max(6, size * 2 / 3);
                    px = Math.max(x + s / 2f, Math.min(x + w - s / 2f, px));
                    py = Math.max(y + s / 2f, Math.min(y + h - s / 2f, py));
                }
            }
            int ix = Math.round(px - s / 2f);
            int iy = Math.round(py - s / 2f);

            boolean selected = m.id.equals(selectedId);
            boolean hovered = m.id.equals(hoveredId);
            if (selected || hovered) {
                // soft highlight behind the icon
                int pad = 2;
                g.fill(ix - pad, iy - pad, ix + s + pad, iy + s + pad,
                        selected ? Paper.a(Paper.GOLD_LIGHT, 96) : 0x40FFFFFF);
                // gold ring for the selected marker, ink ring for hover
                g.outline(ix - pad, iy - pad, s + pad * 2, s + pad * 2,
                        selected ? Paper.GOLD : Paper.INK_SOFT);
            }

            // Clamped icons are drawn at alpha 176 so they read as offscreen.
            Paper.markerIcon(g, m.icon, m.color, ix, iy, s, outside ? 176 : 255);

            // Labels never show for clamped markers. Names are cut to 120 pixels wide.
            if (labels && !outside && (zoom >= 1.5f || selected || hovered) && !m.name.isEmpty()) {
                String name = font.plainSubstrByWidth(m.name, 120);
                int tw = font.width(name);
                int tx = Math.round(px - tw / 2f);
                int ty = iy + s + 2;
                g.fill(tx - 3, ty - 2, tx + tw + 3, ty + 9, Paper.a(Paper.CREAM, 208));
                g.outline(tx - 3, ty - 2, tw + 6, 11, Paper.a(Paper.INK, 128));
                g.text(font, name, tx, ty, Paper.INK, false);
            }
        }
    }

    /** The marker under a screen point. */
    public Marker markerAt(List<Marker> markers, String dim, double mx, double my, int size) {
        Marker best = null;
        // Hit area is a square: the larger of the two axis distances must be within 0.75 × size
        // (7.5 px for size 10). Because of <=, a later marker at the same distance replaces the
        // earlier one.
        double bestD = size * 0.75;
        for (var m : markers) {
            if (m.hidden || !m.dim.equals(dim)) continue;
            double d = Math.max(Math.abs(mx - sx(m.x + 0.5)), Math.abs(my - sy(m.z + 0.5)));
            if (d <= bestD) {
                bestD = d;
                best = m;
            }
        }
        return best;
    }

    /** Rotating arrow at the player's position. */
    public void drawPlayer(GuiGraphicsExtractor g, double px, double pz, float yaw, int size) {
        float sx = sx(px), sy = sy(pz);
        Matrix3x2fStack pose = g.pose();
        pose.pushMatrix();
        pose.translate(sx, sy);
        // rotate by the player's yaw so the arrow points where they look
        pose.rotate((float) Math.toRadians(yaw + 180));
        g.blit(RenderPipelines.GUI_TEXTURED, Paper.tool("arrow"), -size / 2, -size / 2, 0, 0, size, size, 16, 16, 16, 16);
        pose.popMatrix();
    }

    /**
     * Delegates to MapLayer.newFrame. The minimap calls this each frame before drawing tiles.
     */
    public static void newFrame() {
        MapLayer.newFrame();
    }
}
