/*
 * Runs a full-screen, immediate-mode map interface for a MapSession. Each frame,
 * extractRenderState draws the map and then, unless clean mode is on, the toolbar, marker list,
 * side panel, text widgets and at most one modal overlay. While drawing it records clickable Hit
 * rectangles, ScrollArea regions and interface rectangles. The mouse handlers act on what the last
 * frame recorded, walking it newest-first so whatever was drawn on top wins, and modalStart
 * confines clicks to the open overlay. Marker edits go into a copy held in working, which
 * commitEdit writes back before most panel changes. Map strokes and screenshot annotations share
 * one LIFO stack of undo Runnables.
 */
package org.ralvelin.mapminecraft.client.gui;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.function.DoubleConsumer;
import java.util.stream.Stream;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.level.levelgen.Heightmap;

import org.ralvelin.mapminecraft.client.ModKeys;
import org.ralvelin.mapminecraft.client.data.Marker;
import org.ralvelin.mapminecraft.client.data.ModConfig;
import org.ralvelin.mapminecraft.client.data.Storage;
import org.ralvelin.mapminecraft.client.data.Stroke;
import org.ralvelin.mapminecraft.client.map.MapLayer;
import org.ralvelin.mapminecraft.client.map.MapManager;
import org.ralvelin.mapminecraft.client.map.MapSession;

/**
 * The full map screen: toolbar, marker list panel, marker panel and the modal
 * overlays (dimensions, icon choice, screenshot browser, confirmations).
 */
public class MapScreen extends Screen {
    /**
     * Side length in pixels of each button in the left toolbar; it also sets the width of the
     * toolbar backdrop and the x position of the dimensions overlay.
     */
    private static final int TB = 20;
    // colours of the drawing-tool palette: a light tint, the pure colour and a shadow, per hue
    private static final int PAL_COLS = 20;
    /**
     * Built once when the class loads: 60 colours laid out as three rows of PAL_COLS (20)
     * swatches, with tints in row 0, pure colours in row 1 and shadows in row 2.
     */
    private static final int[] COLORS = buildPalette();

    /**
     * For each of the 20 base colours it writes a tint into the first third of the array, the
     * colour itself into the middle third and a darker shade into the last third. The map bar, the
     * annotation bar and the colour picker all use the same index-to-colour mapping.
     */
    private static int[] buildPalette() {
        int[] base = {0x3A2616, 0x7A4E2A, 0xB03A2E, 0xD35A2A,
            0xE08A2E, 0xE0B03A, 0xE8D44A, 0x9DBB3A, 0x4E8A34, 0x2F5E2A, 0x2E8A7E, 0x3AA0C0,
            0x5A8FD0, 0x2F5AA8, 0x45408F, 0x7A3E9A, 0xB0408A, 0xD9708A, 0x8A8A8A, 0xF2E6C8};
        int[] out = new int[base.length * 3];
        for (int i = 0; i < base.length; i++) {
            int c = base[i];
            int r = (c >> 16) & 0xFF, g = (c >> 8) & 0xFF, b = c & 0xFF;
            // The tint moves each channel 45% of the way towards 255. For example, a red channel
            // of 100 becomes round(100 + 155 × 0.45) = round(169.75) = 170.
            out[i] = 0xFF000000 | mix(r, 255, .45f) << 16 | mix(g, 255, .45f) << 8 | mix(b, 255, .45f);
            out[base.length + i] = 0xFF000000 | c;
            // The shadow scales each channel to 58% and truncates. For example, a channel of 100
            // becomes (int) 58.0 = 58, and a channel of 0 stays 0.
            out[2 * base.length + i] = 0xFF000000 | ((int) (r * .58f)) << 16 | ((int) (g * .58f)) << 8 | (int) (b * .58f);
        }
        // Indices 19 and 59 are the right-hand ends of the first and third palette rows, so each
        // end of the grid holds an extreme instead of a tint or shade of the last hue.
        out[base.length - 1] = 0xFFFFFFFF;      // white
        out[3 * base.length - 1] = 0xFF000000;  // black
        return out;
    }

    /**
     * Linear interpolation from a to b by fraction t, rounded to the nearest integer. With t = 0
     * it returns a, and with t = 1 it returns b.
     */
    private static int mix(int a, int b, float t) {
        return Math.round(a + (b - a) * t);
    }
    /**
     * Stroke widths picked by widthIdx. On the map they are used as given; for screenshot
     * annotations they are divided by the viewer zoom so the on-screen thickness matches.
     */
    private static final int[] WIDTHS = {1, 2, 3, 5};
    /**
     * Bounds for view.zoom, the number of screen pixels per block (a map drag moves the centre by
     * pixels / zoom). setView, zoomBy and the scroll wheel all clamp to this range.
     */
    private static final float MIN_ZOOM = 0.25f;
    private static final float MAX_ZOOM = 16f;

    // zoom kept across openings of the screen
    private static float lastZoom = 2f;

    private final Screen parent;
    private final MapSession session;
    /**
     * When true, removed() closes the session after saving; openLive passes false, so the live
     * session is left open.
     */
    private final boolean ownsSession;
    private final MapView view = new MapView();
    private final ModConfig cfg = ModConfig.get();

    /**
     * Identifier of the dimension being shown, compared as a string against marker.dim and the
     * level's dimension identifier.
     */
    private String dim;
    private Tool tool = Tool.NONE;
    private DrawTool drawTool = DrawTool.PEN;
    /**
     * Index 20 is the first entry of the middle palette row, so the initial drawing colour is the
     * first base colour unmodified.
     */
    private int colorIdx = 20;
    private int widthIdx = 1;
    /**
     * Shape being drawn on the map, in world coordinates. It is created on press, grown on drag
     * and moved into the session's stroke list on release; null when no shape is in progress.
     */
    private Stroke current;
    /**
     * Stays null until something is erased; on release the collected strokes become a single undo
     * entry that adds them all back.
     */
    private List<Stroke> erased; // strokes removed in the current erase gesture

    /**
     * Used as a stack: push and poll both work at the head, so undo() reverses the most recent
     * action first, whether it was a map stroke or a screenshot annotation.
     */
    private final Deque<Runnable> undo = new ArrayDeque<>();
    /**
     * Each entry is a two-element {x, z} array. It is cleared by setTool (unless the ruler is
     * being entered), by switchDim, and by the clear key while the ruler is active.
     */
    private final List<double[]> ruler = new ArrayList<>(); // waypoints in world coords

    /**
     * Whether the marker list is shown; freeLeft, drawStatus and the visibility of searchBox all
     * depend on it.
     */
    private boolean listOpen;
    private String search = "";
    /**
     * Pixel offset of the list's rows, clamped to the scrollable range each time the list is
     * drawn.
     */
    private double listScroll;

    /**
     * The real marker from session.markers that the side panel is about; in edit mode the fields
     * change a copy instead.
     */
    private Marker selected;
    /**
     * Which side panel is drawn. The draw methods fall back to NONE when the marker they need is
     * null.
     */
    private Panel panel = Panel.NONE;

    // edit-panel working copy and the new screenshots of the current edit session
    private Marker working;
    /**
     * True when the marker being edited was just created by createMarker; cancelEdit then removes
     * it from the session instead of returning to its view panel.
     */
    private boolean workingIsNew;
    /**
     * Files imported during this edit. Cancelling deletes them, because the real marker never
     * referenced them.
     */
    private final List<String> addedFiles = new ArrayList<>();
    /**
     * Files removed from the working copy whose deletion on disk waits for commitEdit, so
     * cancelling the edit leaves them intact.
     */
    private final List<String> removedFiles = new ArrayList<>();
    /**
     * Pixel offsets for the description box, the screenshot grid and the icon grid; each is
     * clamped when drawn, and opening a panel resets the ones it uses.
     */
    private double descScroll;
    private double shotsScroll;
    private double iconScroll;

    /**
     * At most one modal is open at a time; anything other than NONE diverts clicks, keys and
     * scrolls to that modal.
     */
    private Overlay overlay = Overlay.NONE;

    // mouse press and map dragging
    private boolean pressed;
    /**
     * Button that started the current press; release and drag decide what to do from it rather
     * than from the event.
     */
    private int pressButton;
    /**
     * Pointer position and view centre at the press. The drag offset is applied from these start
     * values, so pans do not build up rounding error across drag events.
     */
    private double pressX, pressY, pressCX, pressCZ;
    /**
     * Becomes true once the pointer has moved more than 3 pixels from the press; a release without
     * it counts as a click on the map.
     */
    private boolean dragging;

    // hit areas of this frame, checked from the last one drawn
    private final List<Hit> hits = new ArrayList<>();
    /**
     * Filled during drawing and read by mouseScrolled in reverse order, so the area drawn last (a
     * modal or the topmost panel) gets the wheel first.
     */
    private final List<ScrollArea> scrolls = new ArrayList<>();
    /**
     * uiRects collects this frame's interface rectangles; lastUiRects is the finished copy from
     * the previous frame, which mouseOverMap uses because input arrives between frames.
     */
    private final List<int[]> uiRects = new ArrayList<>();
    private List<int[]> lastUiRects = new ArrayList<>();
    /**
     * Reset every frame; the draw code that runs last and finds itself hovered decides which text
     * is shown.
     */
    private Component tooltip;
    /**
     * Last pointer position seen by the renderer.
     */
    private double mouseX, mouseY;
    /**
     * When true, only the map is drawn, no interface rectangles are recorded, and so every point
     * counts as over the map.
     */
    private boolean clean;
    // set while the settings screen is open, so closing the map is not triggered by it
    private boolean suspended;

    /**
     * A clickable rectangle. right may be null, in which case a right click on it is consumed
     * without any effect.
     */
    private record Hit(int x, int y, int w, int h, Runnable left, Runnable right) {
    }

    /**
     * A rectangle that receives the vertical scroll amount while the pointer is inside it.
     */
    private record ScrollArea(int x, int y, int w, int h, DoubleConsumer onScroll) {
    }

    /**
     * Starts from the position and dimension stored in the session meta and the last zoom. For a
     * live session with a player and level, the player's current dimension and position replace
     * the stored values.
     */
    public MapScreen(Screen parent, MapSession session, boolean ownsSession) {
        super(T.tr("map.title"));
        this.parent = parent;
        this.session = session;
        this.ownsSession = ownsSession;
        this.dim = session.meta.lastDim;
        this.view.cx = session.meta.lastX;
        this.view.cz = session.meta.lastZ;
        this.view.zoom = lastZoom;

        Minecraft mc = Minecraft.getInstance();
        if (session.isLive() && mc.player != null && mc.level != null) {
            this.dim = mc.level.dimension().identifier().toString();
            this.view.cx = mc.player.getX();
            this.view.cz = mc.player.getZ();
        }
    }

    /** Opens the map of the live session; null when there is none. */
    public static MapScreen openLive(Minecraft mc) {
        // Returns null without opening anything when MapManager has no live session.
        MapSession s = MapManager.live();
        if (s == null) return null;
        // The parent is null, so onClose hands null to setScreen, which closes the GUI instead of
        // returning to another screen.
        MapScreen screen = new MapScreen(null, s, false);
        mc.gui.setScreen(screen);
        Paper.pageTurn();
        return screen;
    }

    /** Opens the marker list. */
    public void openMarkerList() {
        listOpen = true;
    }

    /** Selects the marker, shows its panel and centres the view on it. */
    public void showMarker(Marker m) {
        openView(m, true);
    }

    /** Clean mode draws only the map, without toolbars or panels. */
    public void setCleanMode(boolean clean) {
        this.clean = clean;
    }

    /** Centres the view and sets the zoom, clamped to the allowed range. */
    public void setView(double x, double z, float zoom) {
        view.cx = x;
        view.cz = z;
        // For example, setView(x, z, 40) stores zoom 16 and setView(x, z, 0.1f) stores zoom 0.25.
        view.zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    /** Closes the marker panel and the list. */
    public void closePanels() {
        closePanel();
        listOpen = false;
    }

    /** Opens the edit panel for an existing marker. */
    public void editMarker(Marker m) {
        openEdit(m, false);
    }

    /** Creates a marker at the player's position and opens it for editing. */
    public void newMarkerAtPlayer() {
        Minecraft mc = Minecraft.getInstance();
        // Does nothing when there is no player; the position is taken in block coordinates.
        if (mc.player != null) createMarker(mc.player.getBlockX(), mc.player.getBlockY(), mc.player.getBlockZ());
    }

    // --- widgets ------------------------------------------------------------------------------

    private EditBox nameBox, xBox, yBox, zBox, searchBox, iconSearch;
    /**
     * These widgets are created anew in init, which runs every time the screen is initialised, so
     * these fields always point to the current instances.
     */
    private MultiLineEditBox descBox;

    @Override
    protected void init() {
        // Builds borderless text fields that write straight into screen state. Because working and
        // search are fields of the screen, re-running init keeps the typed values, and fillWidgets
        // reloads the edit fields when a copy is open.
        nameBox = new EditBox(font, 0, 0, 100, 12, T.tr("field.name"));
        nameBox.setBordered(false);
        nameBox.setTextColor(Paper.INK);
        nameBox.setTextShadow(false);
        nameBox.setMaxLength(64);
        // Every keystroke changes the working copy at once; the real marker is only touched when
        // commitEdit calls apply.
        nameBox.setResponder(s -> {
            if (working != null) working.name = s;
        });

        xBox = coordBox();
        yBox = coordBox();
        zBox = coordBox();

        descBox = MultiLineEditBox.builder()
            .setTextColor(Paper.INK)
            .setCursorColor(Paper.INK)
            .setTextShadow(false)
            .setShowBackground(false)
            .setShowDecorations(false)
            .setPlaceholder(T.tr("field.desc_hint"))
            .build(font, 100, 60, T.tr("field.desc"));
        descBox.setCharacterLimit(4000);
        descBox.setValueListener(s -> {
            if (working != null) working.description = s;
        });

        searchBox = new EditBox(font, 0, 0, 100, 12, T.tr("list.search"));
        searchBox.setBordered(false);
        searchBox.setTextColor(Paper.INK);
        searchBox.setTextShadow(false);
        searchBox.setValue(search);
        // Changing the filter returns the list to its top, since the old offset may be past the
        // end of the shorter result.
        searchBox.setResponder(s -> {
            search = s;
            listScroll = 0;
        });

        addRenderableWidget(nameBox);
        addRenderableWidget(xBox);
        addRenderableWidget(yBox);
        addRenderableWidget(zBox);
        addRenderableWidget(descBox);
        addRenderableWidget(searchBox);

        iconSearch = new EditBox(font, 0, 0, 100, 12, T.tr("icons.search_hint"));
        iconSearch.setBordered(false);
        iconSearch.setTextColor(Paper.INK);
        iconSearch.setTextShadow(false);
        iconSearch.setResponder(v -> iconScroll = 0);
        // Registered only for input, not as a renderable widget; drawIconPicker draws it itself so
        // it appears inside the overlay, above the dimming.
        addWidget(iconSearch);

        if (working != null) fillWidgets();
        updateWidgetVisibility();
    }

    /**
     * Borderless field limited to 9 characters for one coordinate. Its text is parsed only in
     * commitEdit, where input that is not a number keeps the previous value.
     */
    private EditBox coordBox() {
        EditBox b = new EditBox(font, 0, 0, 30, 12, Component.empty());
        b.setBordered(false);
        b.setTextColor(Paper.INK);
        b.setTextShadow(false);
        b.setMaxLength(9);
        return b;
    }

    private void fillWidgets() {
        nameBox.setValue(working.name);
        xBox.setValue(Integer.toString(working.x));
        yBox.setValue(Integer.toString(working.y));
        zBox.setValue(Integer.toString(working.z));
        descBox.setValue(working.description);
    }

    /**
     * Called every frame so visibility follows the panel, list and overlay state. Focus is dropped
     * from a text field that just became hidden, so keystrokes stop going to a field that cannot
     * be seen.
     */
    private void updateWidgetVisibility() {
        boolean edit = panel == Panel.EDIT && working != null;
        nameBox.setVisible(edit);
        xBox.setVisible(edit);
        yBox.setVisible(edit);
        zBox.setVisible(edit);
        descBox.visible = edit;
        searchBox.setVisible(listOpen);
        iconSearch.setVisible(overlay == Overlay.ICONS);

        GuiEventListener f = getFocused();
        if ((f instanceof EditBox e && !e.isVisible())
            || (f instanceof MultiLineEditBox b && !b.visible)) {
            setFocused(null);
        }
    }

    // --- lifecycle ----------------------------------------------------------------------------

    private void openSettings() {
        // Commits the edit before leaving. The suspended flag makes the coming removed() call
        // return early, so the session stays open while SettingsScreen is shown.
        commitEdit();
        suspended = true;
        minecraft.gui.setScreen(new SettingsScreen(this));
    }

    @Override
    public void removed() {
        if (suspended) {
            // the settings screen is a sub-screen of the map: keep the session open
            suspended = false;
            return;
        }
        commitEdit();
        // A live session keeps its stored dimension and, in the block below, its stored position;
        // only a session that is not live records where the user was looking.
        session.meta.lastDim = session.isLive() ? session.meta.lastDim : dim;
        if (!session.isLive()) {
            session.meta.lastX = view.cx;
            session.meta.lastZ = view.cz;
            session.saveMeta();
        }
        lastZoom = view.zoom;
        session.saveMarkers();
        session.saveStrokes();
        if (ownsSession) session.close();
        ImageCache.clear();
    }

    @Override
    public void onClose() {
        // Goes back to the screen that opened the map, or closes the GUI when parent is null;
        // removed() then does the saving.
        minecraft.gui.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the map is open.
        return false;
    }

    // --- rendering ----------------------------------------------------------------------------

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mx, int my, float pt) {
        // the whole screen is drawn in extractRenderState
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float pt) {
        mouseX = mx;
        mouseY = my;
        hits.clear();
        scrolls.clear();
        uiRects.clear();
        // -1 means no overlay, so runHits considers every hit area.
        modalStart = -1;
        tooltip = null;
        MapView.newFrame();

        drawMap(g, mx, my);

        // No interface is drawn in clean mode, so the rectangle list from the previous frame is
        // replaced with an empty one and mouseOverMap treats the whole screen as map.
        if (clean) {
            // clean mode: only the map
            lastUiRects = new ArrayList<>();
            return;
        }

        // Starts a new layer so the toolbar and panels are drawn over the map tiles and strokes.
        g.nextStratum();
        drawToolbar(g, mx, my);
        if (tool == Tool.DRAW) drawDrawBar(g, mx, my);
        else if (tool == Tool.RULER) drawRulerBar(g);
        else drawTitle(g);
        drawStatus(g, mx, my);

        if (listOpen) drawList(g, mx, my);
        // Placed before the panels and super.extractRenderState so widgets are shown or hidden in
        // the same frame the panel state changed.
        updateWidgetVisibility();
        if (panel == Panel.VIEW) drawViewPanel(g, mx, my);
        else if (panel == Panel.EDIT) drawEditPanel(g, mx, my);

        // the widgets are drawn over the panels; with an overlay open they get no hover
        super.extractRenderState(g, overlay == Overlay.NONE ? mx : -1, overlay == Overlay.NONE ? my : -1, pt);

        if (overlay != Overlay.NONE) {
            g.nextStratum();
            // Hit areas added from here on belong to the overlay; runHits stops at this index, so
            // clicks cannot reach the panels beneath.
            modalStart = hits.size();
            switch (overlay) {
                case ICONS -> drawIconPicker(g, mx, my);
                case COLOR -> drawColorPicker(g, mx, my);
                case PICKER -> drawShotPicker(g, mx, my);
                case VIEWER -> drawViewer(g, mx, my);
                case CONFIRM -> drawConfirm(g, mx, my);
                case DIMS -> drawDims(g, mx, my);
                default -> {
                }
            }
        }
        if (tooltip != null) g.setTooltipForNextFrame(font, tooltip, mx, my);
        // mouseOverMap checks against the interface rects of the last frame
        lastUiRects = new ArrayList<>(uiRects);
    }

    /**
     * Draws in back-to-front order: background, tiles, grid, vignette, strokes, the stroke in
     * progress, the eraser ring, the ruler, markers and finally the player arrow. It also sets the
     * marker tooltip unless an overlay is open.
     */
    private void drawMap(GuiGraphicsExtractor g, int mx, int my) {
        view.setRect(0, 0, width, height);
        MapLayer layer = session.layer(dim);
        view.drawBackground(g);
        view.drawTiles(g, layer);
        view.drawGrid(g);
        vignette(g);

        // Strokes stay visible while the drawing tool is active even when the drawings toggle is
        // off, so the user can see what is being drawn over.
        if (cfg.drawingsVisible || tool == Tool.DRAW) view.drawStrokes(g, session.strokes(dim), 1f);
        if (current != null) view.drawStroke(g, current, 1f);
        // The 12-pixel square follows the 6-pixel base radius that eraseAt uses to hit strokes.
        if (tool == Tool.DRAW && drawTool == DrawTool.ERASER && mouseOverMap(mx, my)) {
            int r = 6;
            g.outline(mx - r, my - r, r * 2, r * 2, Paper.RED);
        }

        drawRuler(g, mx, my);

        // Computed before the markers are drawn so the marker under the pointer can be
        // highlighted; hoveredMarker returns null during a map drag.
        Marker hovered = hoveredMarker(mx, my);
        if (cfg.markersVisible) {
            view.drawMarkers(g, font, session.markers, dim, 16, cfg.markerLabels,
                selected == null ? null : selected.id, hovered == null ? null : hovered.id, false);
        } else if (selected != null && selected.dim.equals(dim)) {
            view.drawMarkers(g, font, List.of(selected), dim, 16, true, selected.id, null, false);
        }

        Minecraft mc = Minecraft.getInstance();
        // The player arrow appears only in a live session and only when the shown dimension is the
        // one the player is in.
        if (session.isLive() && mc.player != null && mc.level != null
            && dim.equals(mc.level.dimension().identifier().toString())) {
            view.drawPlayer(g, mc.player.getX(), mc.player.getZ(), mc.player.getYRot(), 16);
        }

        if (hovered != null && overlay == Overlay.NONE) {
            tooltip = Component.literal(hovered.name.isEmpty() ? T.s("marker.unnamed") : hovered.name)
                .append(Component.literal("  " + hovered.x + ", " + hovered.y + ", " + hovered.z)
                    .withColor(0xFFAAAAAA));
        }
    }

    /**
     * Ten 2-pixel bands along each edge of the screen, most opaque at the edge. Alpha is (10 − i)
     * × 7: 70 for the outermost band, falling to 7 for the tenth band, 20 pixels in.
     */
    private void vignette(GuiGraphicsExtractor g) {
        int band = 10;
        for (int i = 0; i < band; i++) {
            // Multiplication binds tighter than the shift, so the alpha byte is (band − i) × 7
            // moved into the top 8 bits and OR-ed with the Paper.VIGNETTE colour.
            int a = (band - i) * 7 << 24 | Paper.VIGNETTE;
            g.fill(0, i * 2, width, i * 2 + 2, a);
            g.fill(0, height - i * 2 - 2, width, height - i * 2, a);
            g.fill(i * 2, 0, i * 2 + 2, height, a);
            g.fill(width - i * 2 - 2, 0, width - i * 2, height, a);
        }
    }

    /**
     * Lines come first, then the live preview segment, then the waypoint dots over all of them,
     * and the distance labels last so the text is readable above the lines and dots.
     */
    private void drawRuler(GuiGraphicsExtractor g, int mx, int my) {
        if (ruler.isEmpty()) return;

        for (int i = 0; i + 1 < ruler.size(); i++) {
            double[] a = ruler.get(i);
            double[] b = ruler.get(i + 1);
            Paper.dashedLine(g, view.sx(a[0]), view.sy(a[1]), view.sx(b[0]), view.sy(b[1]), 2f, Paper.RED, 5);
        }
        // The preview segment from the last waypoint to the pointer is drawn only while the ruler
        // is active and the pointer is over uncovered map.
        boolean live = tool == Tool.RULER && overlay == Overlay.NONE && mouseOverMap(mx, my);
        if (live) {
            double[] a = ruler.get(ruler.size() - 1);
            Paper.dashedLine(g, view.sx(a[0]), view.sy(a[1]), mx, my, 1.5f, 0xB09C3B2A, 4);
        }
        // the waypoints are always drawn on top of all the lines
        for (double[] p : ruler) {
            float x = view.sx(p[0]), y = view.sy(p[1]);
            Paper.dot(g, x, y, 7f, Paper.INK);
            Paper.dot(g, x, y, 4f, Paper.GOLD_LIGHT);
        }

        for (int i = 0; i + 1 < ruler.size(); i++) {
            double[] a = ruler.get(i);
            double[] b = ruler.get(i + 1);
            label(g, fmt(dist(a, b)) + " " + T.s("unit.blocks"),
                (view.sx(a[0]) + view.sx(b[0])) / 2f, (view.sy(a[1]) + view.sy(b[1])) / 2f);
        }
        if (live) {
            double[] a = ruler.get(ruler.size() - 1);
            // Measured in world units at the pointer, so the preview distance does not change with
            // zoom.
            double d = Math.hypot(view.wx(mx) - a[0], view.wz(my) - a[1]);
            label(g, fmt(d), mx + 12, my + 10);
        }
    }

    /**
     * Draws text centred on (cx, cy) over a translucent cream box with a red outline, 3 pixels
     * wider than the text on each side.
     */
    private void label(GuiGraphicsExtractor g, String s, float cx, float cy) {
        int w = font.width(s);
        int x = Math.round(cx - w / 2f);
        int y = Math.round(cy - 5f);
        g.fill(x - 3, y - 2, x + w + 3, y + 10, Paper.a(Paper.CREAM, 0xE0));
        g.outline(x - 3, y - 2, w + 6, 12, Paper.RED);
        g.text(font, s, x, y, Paper.INK, false);
    }

    /**
     * Shows the session name and dimension, centred in the band between the toolbar or list and
     * the side panel. The text is cut to fit that band less 40 pixels, and the banner is skipped
     * entirely when even the cut text plus padding does not fit.
     */
    private void drawTitle(GuiGraphicsExtractor g) {
        int avail = freeRight() - freeLeft();
        String t = font.plainSubstrByWidth(session.meta.name + "  \u00B7  " + T.dimName(dim), Math.max(20, avail - 40));
        int w = font.width(t) + 30;
        if (w > avail) return;
        int cx = (freeLeft() + freeRight()) / 2;
        int x = cx - w / 2;
        Paper.panel(g, x, 6, w, 18);
        ui(x, 6, w, 18);
        Paper.title(g, font, t, cx, 11);
    }

    /**
     * Shows the total path length and the waypoint count. With two or more points it adds the
     * straight distance and the offset from first to last. For example, points (0,0), (30,40),
     * (60,40) give a total of 50 + 30 = 80, a direct distance of 72.1 and an offset of 60, 40.
     */
    private void drawRulerBar(GuiGraphicsExtractor g) {
        double total = 0;
        for (int i = 0; i + 1 < ruler.size(); i++) total += dist(ruler.get(i), ruler.get(i + 1));

        String l1 = T.s("ruler.total", fmt(total), ruler.size());
        String l2 = T.s("ruler.hint");
        if (ruler.size() >= 2) {
            double[] a = ruler.get(0), b = ruler.get(ruler.size() - 1);
            l1 += "   " + T.s("ruler.direct", fmt(dist(a, b)),
                (int) Math.round(b[0] - a[0]), (int) Math.round(b[1] - a[1]));
        }
        int avail = freeRight() - freeLeft();
        // Width is the longer line plus room for the icon, capped at the free band, so on narrow
        // screens the lines wrap.
        int w = Math.min(avail, Math.max(font.width(l1), font.width(l2)) + 44);
        List<FormattedCharSequence> lines = new ArrayList<>(font.split(Component.literal(l1), w - 40));
        // Lines before this index come from the measurement text and use the darker ink; the
        // wrapped hint lines after it use the softer ink.
        int firstCount = lines.size();
        lines.addAll(font.split(Component.literal(l2), w - 40));

        int h = lines.size() * 10 + 10;
        int x = (freeLeft() + freeRight()) / 2 - w / 2;
        Paper.panel(g, x, 6, w, h);
        ui(x, 6, w, h);
        Paper.icon(g, Paper.tool("ruler"), x + 8, 6 + (h - 16) / 2, 16);
        int ty = 11;
        for (int i = 0; i < lines.size(); i++) {
            g.text(font, lines.get(i), x + 30, ty, i < firstCount ? Paper.INK : Paper.INK_SOFT, false);
            ty += 10;
        }
    }

    /**
     * Each item is an Object array of {icon name, tooltip, active flag, click action}, read back
     * by position in the loop below. Buttons are TB pixels square and 23 pixels apart; the
     * centre-on-player item appears only for a live session.
     */
    private void drawToolbar(GuiGraphicsExtractor g, int mx, int my) {
        int x = 6;
        int y = 6;
        List<Object[]> items = new ArrayList<>();
        items.add(new Object[]{"list", T.tr("tool.list", keyName(ModKeys.MARKER_LIST)), listOpen, (Runnable) () -> listOpen = !listOpen});
        items.add(new Object[]{"ruler", T.tr("tool.ruler", keyName(ModKeys.RULER)), tool == Tool.RULER,
            (Runnable) () -> setTool(tool == Tool.RULER ? Tool.NONE : Tool.RULER)});
        items.add(new Object[]{"quill", T.tr("tool.editor", keyName(ModKeys.EDITOR)), tool == Tool.DRAW,
            (Runnable) () -> setTool(tool == Tool.DRAW ? Tool.NONE : Tool.DRAW)});
        items.add(new Object[]{cfg.drawingsVisible ? "eye" : "eye_off",
            T.tr(cfg.drawingsVisible ? "tool.hide_drawings" : "tool.show_drawings", keyName(ModKeys.TOGGLE_DRAWINGS)), !cfg.drawingsVisible, (Runnable) this::toggleDrawings});
        items.add(new Object[]{"marker:pin", T.tr(cfg.markersVisible ? "tool.hide_markers" : "tool.show_markers"), !cfg.markersVisible, (Runnable) () -> {
            cfg.markersVisible = !cfg.markersVisible;
            cfg.save();
        }});
        if (session.isLive()) items.add(new Object[]{"target", T.tr("tool.center"), false, (Runnable) this::centerOnPlayer});
        items.add(new Object[]{"zoom_in", T.tr("tool.zoom_in"), false, (Runnable) () -> zoomBy(1.5f, width / 2.0, height / 2.0)});
        items.add(new Object[]{"zoom_out", T.tr("tool.zoom_out"), false, (Runnable) () -> zoomBy(1f / 1.5f, width / 2.0, height / 2.0)});
        items.add(new Object[]{"globe", T.tr("tool.dims"), overlay == Overlay.DIMS, (Runnable) () -> overlay = Overlay.DIMS});
        items.add(new Object[]{"gear", T.tr("tool.settings"), false, (Runnable) this::openSettings});
        items.add(new Object[]{"close", T.tr("tool.close", keyName(ModKeys.OPEN_MAP)), false, (Runnable) this::onClose});

        // With 11 items the backdrop is 11 × 23 + 5 = 258 pixels tall, and with 10 items (no live
        // session) it is 235.
        int h = items.size() * 23 + 5;
        g.fill(x - 3, y - 3, x + TB + 3, y + h - 3, 0x40000000);
        ui(x - 3, y - 3, TB + 6, h);

        for (Object[] it : items) {
            // Hover is suppressed under an overlay, so no highlight or tooltip shows through the
            // modal.
            boolean hover = overlay == Overlay.NONE && Paper.inside(mx, my, x, y, TB, TB);
            String ic = (String) it[0];
            // An icon name beginning with "marker:" is looked up as a marker icon after stripping
            // those 7 characters; any other name is a tool icon.
            Paper.iconButton(g, ic.startsWith("marker:") ? Paper.marker(ic.substring(7)) : Paper.tool(ic),
                x, y, TB, hover, (Boolean) it[2]);
            if (hover) tooltip = (Component) it[1];
            hit(x, y, TB, TB, (Runnable) it[3]);
            y += 23;
        }
    }

    /**
     * The offset of 117 is about half of the bar's 235-pixel width, which centres the bar in the
     * free band. Clearing the map drawings first asks for confirmation.
     */
    private void drawDrawBar(GuiGraphicsExtractor g, int mx, int my) {
        int x = (freeLeft() + freeRight()) / 2 - 117;
        drawToolBar(g, mx, my, x, 6, overlay == Overlay.NONE, this::undo,
            () -> confirm(T.tr("confirm.clear_drawings"), this::clearDrawings), T.tr("draw.clear"));
    }

    /** Drawing bar shared by the map and the screenshot viewer. */
    private void drawToolBar(GuiGraphicsExtractor g, int mx, int my, int x, int y, boolean active,
                             Runnable onUndo, Runnable onClear, Component clearTip) {
        // The icons array lines up with DrawTool.values() by position, so the enum order must
        // match the five icon names. The layout inside the 235 × 64 bar is: five tool buttons 20
        // pixels apart, four width samples, undo and clear on the right, and three palette rows
        // from y + 28.
        DrawTool[] tools = DrawTool.values();
        String[] icons = {"pen", "line", "rect", "circle", "eraser"};
        int bw = 235, pad = 7;
        Paper.panel(g, x, y, bw, 64);
        ui(x, y, bw, 64);
        // An empty hit over the whole bar consumes clicks that fall between its controls, so they
        // do not start strokes on the map beneath.
        hit(x, y, bw, 64, () -> {
        }); // not a surface to draw on

        int cx = x + pad;
        for (int i = 0; i < tools.length; i++) {
            DrawTool t = tools[i];
            boolean hover = active && Paper.inside(mx, my, cx, y + 5, 18, 18);
            Paper.iconButton(g, Paper.tool(icons[i]), cx, y + 5, 18, hover, drawTool == t);
            if (hover) tooltip = T.tr("draw." + icons[i]);
            hit(cx, y + 5, 18, 18, () -> drawTool = t);
            cx += 20;
        }
        cx += 4;

        // The width samples use the chosen colour unless it is white or the pure swatch of the
        // last hue, in which case ink is used so the dots remain visible on the parchment.
        int dotColor = (COLORS[colorIdx] != 0xFFFFFFFF && COLORS[colorIdx] != 0xFFF2E6C8)
            ? COLORS[colorIdx] : Paper.INK;
        for (int i = 0; i < WIDTHS.length; i++) {
            int idx = i;
            if (widthIdx == i) {
                g.fill(cx, y + 5, cx + 13, y + 23, Paper.a(Paper.GOLD, 0x40));
                g.outline(cx, y + 5, 13, 18, Paper.GOLD);
            }
            Paper.dot(g, cx + 6.5f, y + 14, WIDTHS[i] + 1, dotColor);
            hit(cx, y + 5, 13, 18, () -> widthIdx = idx);
            cx += 14;
        }

        // Undo sits 38 pixels in from the right padding and the clear button 20 pixels further
        // right, so both fit in the bar's last 40 pixels.
        int ux = x + bw - pad - 38;
        boolean hu = active && Paper.inside(mx, my, ux, y + 5, 18, 18);
        Paper.iconButton(g, Paper.tool("undo"), ux, y + 5, 18, hu, false);
        if (hu) tooltip = T.tr("draw.undo");
        hit(ux, y + 5, 18, 18, onUndo);
        boolean hc = active && Paper.inside(mx, my, ux + 20, y + 5, 18, 18);
        Paper.iconButton(g, Paper.tool("trash"), ux + 20, y + 5, 18, hc, false);
        if (hc) tooltip = clearTip;
        hit(ux + 20, y + 5, 18, 18, onClear);

        // Swatch i is placed at column i % 20 and row i / 20, each cell 11 pixels. For example, i
        // = 25 is column 5 of the middle row, 55 pixels right of the first swatch and 11 pixels
        // down.
        int py = y + 28;
        for (int i = 0; i < COLORS.length; i++) {
            int idx = i;
            int sx = x + 8 + (i % PAL_COLS) * 11;
            int sy = py + (i / PAL_COLS) * 11;
            g.fill(sx - 1, sy - 1, sx + 10, sy + 10, Paper.INK);
            g.fill(sx, sy, sx + 9, sy + 9, COLORS[i]);
            if (colorIdx == i) {
                g.outline(sx - 2, sy - 2, 13, 13, Paper.GOLD_LIGHT);
                g.outline(sx - 1, sy - 1, 11, 11, Paper.GOLD);
            }
            hit(sx - 1, sy - 1, 11, 11, () -> colorIdx = idx);
        }
    }

    private void drawStatus(GuiGraphicsExtractor g, int mx, int my) {
        // Starts right of the toolbar, or right of the list when it is open. It shows the block
        // under the pointer when it is over the map, otherwise the view centre, both floored to
        // whole blocks.
        int x = 36 + (listOpen ? listWidth() + 4 : 0);
        int y = height - 22;
        String coords;
        if (mouseOverMap(mx, my)) {
            coords = "X " + (int) Math.floor(view.wx(mx)) + "   Z " + (int) Math.floor(view.wz(my));
        } else {
            coords = "X " + (int) Math.floor(view.cx) + "   Z " + (int) Math.floor(view.cz);
        }

        // scale bar with a nice round length
        int[] nice = {1, 2, 5, 10, 20, 50, 100, 200, 500, 1000, 2000, 5000, 10000};
        // Picks the smallest round length whose bar is at least 40 pixels long, or 10000 if none
        // is. For example, zoom 2 gives 20 blocks and a 40-pixel bar; zoom 0.25 gives 200 blocks
        // and a 50-pixel bar.
        int len = nice[nice.length - 1];
        for (int n : nice) {
            if (n * view.zoom >= 40) {
                len = n;
                break;
            }
        }
        int px = Math.round(len * view.zoom);
        String scale = len + " " + T.s("unit.blocks");

        int w = font.width(coords) + 16 + px + 8 + font.width(scale) + 12;
        Paper.panel(g, x, y, w, 16);
        ui(x, y, w, 16);
        g.text(font, coords, x + 6, y + 5, Paper.INK, false);
        int bx = x + 6 + font.width(coords) + 12;
        g.fill(bx, y + 9, bx + px, y + 11, Paper.INK);
        g.fill(bx, y + 5, bx + 1, y + 12, Paper.INK);
        g.fill(bx + px - 1, y + 5, bx + px, y + 12, Paper.INK);
        g.fill(bx + px / 2, y + 7, bx + px / 2 + 1, y + 11, Paper.INK);
        g.text(font, scale, bx + px + 5, y + 5, Paper.INK_SOFT, false);

        // The compass sits in the bottom-right corner, moved left of the side panel when one is
        // open.
        int right = panel != Panel.NONE ? width - panelWidth() - 12 : width - 6;
        g.blit(RenderPipelines.GUI_TEXTURED, Paper.COMPASS, right - 52, height - 56, 0, 0, 48, 48, 64, 64, 64, 64);
    }

    // --- side panels --------------------------------------------------------------------------

    private int freeLeft() {
        // Left edge of the free band: 34 pixels clears the toolbar, plus the list and a 4-pixel
        // gap when the list is open.
        return 34 + (listOpen ? listWidth() + 4 : 0);
    }

    private int freeRight() {
        // Right edge of the free band, stopping 10 pixels short of the side panel when one is
        // shown.
        return panel != Panel.NONE ? width - panelWidth() - 10 : width - 6;
    }

    private int listWidth() {
        // A quarter of the screen width, kept between 130 and 180. For example, width 600 gives
        // 150, 800 gives 180 and 400 gives 130.
        return Math.max(130, Math.min(180, width / 4));
    }

    private int panelWidth() {
        // A third of the screen width, kept between 150 and 190.
        return Math.max(150, Math.min(190, width / 3));
    }

    private List<Marker> sortedMarkers() {
        // Keeps markers whose name or description contains the trimmed query, ignoring case; an
        // empty query keeps them all. The result is sorted by cfg.markerSort in the same order as
        // SORTS: 0 name, 1 distance, 2 newest first, 3 icon.
        String q = search.toLowerCase(Locale.ROOT).trim();
        List<Marker> list = new ArrayList<>();
        for (Marker m : session.markers) {
            if (!q.isEmpty() && !m.name.toLowerCase(Locale.ROOT).contains(q)
                && !m.description.toLowerCase(Locale.ROOT).contains(q)) continue;
            list.add(m);
        }
        double[] ref = referencePoint();
        Comparator<Marker> byName = Comparator.comparing(m -> m.name.toLowerCase(Locale.ROOT));
        switch (cfg.markerSort) {
            // Markers in the shown dimension come before all others, each group ordered by
            // horizontal distance from referencePoint. Distances to markers in other dimensions
            // are still computed, with coordinates from different worlds.
            case 1 -> list.sort(Comparator
                .comparingInt((Marker m) -> m.dim.equals(dim) ? 0 : 1)
                .thenComparingDouble(m -> Math.hypot(m.x - ref[0], m.z - ref[1])));
            case 2 -> list.sort(Comparator.<Marker>comparingLong(m -> m.created).reversed());
            // Orders by position in T.MARKER_ICONS, then by name; an icon not in that list gets
            // indexOf −1 and sorts first.
            case 3 -> list.sort(Comparator
                .comparingInt((Marker m) -> T.MARKER_ICONS.indexOf(m.icon))
                .thenComparing(byName));
            default -> list.sort(byName);
        }
        return list;
    }

    /** The player when live in the shown dimension, the view centre otherwise. */
    private double[] referencePoint() {
        Minecraft mc = Minecraft.getInstance();
        if (session.isLive() && mc.player != null && mc.level != null
            && dim.equals(mc.level.dimension().identifier().toString())) {
            return new double[]{mc.player.getX(), mc.player.getZ()};
        }
        return new double[]{view.cx, view.cz};
    }

    /**
     * Labels for markerSort values 0 to 3, used to build the translation key and as the modulus
     * when cycling.
     */
    private static final String[] SORTS = {"name", "distance", "date", "icon"};

    private void drawList(GuiGraphicsExtractor g, int mx, int my) {
        // The list fills the screen height at x = 34. An empty hit over the whole panel keeps
        // clicks on its background from reaching the map.
        int x = 34;
        int y = 6;
        int w = listWidth();
        int h = height - 12;
        Paper.panel(g, x, y, w, h);
        ui(x, y, w, h);
        hit(x, y, w, h, () -> {
        });

        List<Marker> list = sortedMarkers();
        Paper.title(g, font, T.s("list.title", session.markers.size()), x + w / 2, y + 8);

        // search field: an inset with a magnifier icon
        int sy = y + 20;
        Paper.inset(g, x + 7, sy, w - 14, 14);
        Paper.icon(g, Paper.tool("zoom_in"), x + 9, sy + 2, 10);
        searchBox.setX(x + 21);
        searchBox.setY(sy + 3);
        searchBox.setWidth(w - 30);
        hint(g, searchBox, T.s("list.search_hint"));

        // sort button, with the eye for all markers on its right
        int by = sy + 18;
        int bw = w - 14 - 20; // a square on the right edge of the panel for the "all" eye
        boolean hs = overlay == Overlay.NONE && Paper.inside(mx, my, x + 7, by, bw, 16);
        Paper.iconTextButton(g, font, Paper.tool("sort"),
            T.tr("sort." + SORTS[cfg.markerSort]), x + 7, by, bw, 16, hs, true);
        if (hs) tooltip = T.tr("list.sort_tip");
        hit(x + 7, by, bw, 16, () -> {
            // Left click moves forward and right click backward, wrapping: from 3 forward gives 0,
            // and from 0 backward gives (0 + 4 − 1) % 4 = 3.
            cfg.markerSort = (cfg.markerSort + 1) % SORTS.length;
            cfg.save();
        }, () -> { // right click cycles backwards
            cfg.markerSort = (cfg.markerSort + SORTS.length - 1) % SORTS.length;
            cfg.save();
        });

        // global eye above the list: hides every marker if any is visible, shows all otherwise
        boolean anyVisible = session.markers.stream().anyMatch(m -> !m.hidden);
        boolean he = overlay == Overlay.NONE && Paper.inside(mx, my, x + w - 25, by, 18, 16);
        Paper.iconButton(g, Paper.tool(anyVisible ? "eye" : "eye_off"), x + w - 25, by, 18, he, false);
        if (he) tooltip = T.tr(anyVisible ? "list.hide_all" : "list.show_all");
        hit(x + w - 25, by, 18, 16, () -> {
            // Visibility is checked again when clicked, not taken from the value drawn, so the
            // button does what the current state calls for.
            boolean hide = session.markers.stream().anyMatch(m -> !m.hidden);
            session.markers.forEach(m -> m.hidden = hide);
            session.saveMarkers();
        });

        int top = by + 22;
        int bottom = y + h - 8;
        int rowH = 22;
        int areaH = bottom - top;
        // Each row takes 22 pixels. For example, 10 matches in a 150-pixel area give max = 220 −
        // 150 = 70, so listScroll stays within 0–70.
        double max = Math.max(0, list.size() * rowH - areaH);
        listScroll = Math.max(0, Math.min(max, listScroll));
        // One wheel step moves one row; scrolling up gives a positive d and lowers the offset.
        scroll(x, top, w, areaH, d -> listScroll -= d * rowH);

        Paper.separator(g, x + 8, top - 3, w - 16);

        if (list.isEmpty()) {
            List<FormattedCharSequence> lines = font.split(T.tr(session.markers.isEmpty()
                ? "list.empty" : "list.nothing_found"), w - 20);
            int ty = top + 8;
            for (FormattedCharSequence line : lines) {
                g.text(font, line, x + 10, ty, Paper.INK_SOFT, false);
                ty += 10;
            }
            return;
        }

        // The scissor hides rows that stick out past the list area; the hit areas below are
        // clipped separately, because the scissor does not affect clicks.
        g.enableScissor(x + 3, top, x + w - 3, bottom);
        double[] ref = referencePoint();
        int y0 = top - (int) listScroll;
        for (Marker m : list) {
            // Rows wholly above or below the visible band are skipped but still advance y0, so the
            // rows after them keep their places.
            if (y0 + rowH < top || y0 > bottom) {
                y0 += rowH;
                continue;
            }
            int rx = x + 6, rw = w - 12;
            // The last 2 pixels of a row are a gap. Hover also requires the pointer to be inside
            // the list area, so a half-hidden row cannot be hovered through the header.
            boolean hover = overlay == Overlay.NONE && Paper.inside(mx, my, rx, y0, rw, rowH - 2)
                && my >= top && my < bottom; // the part under the edges is not clickable
            boolean sel = selected != null && selected.id.equals(m.id);
            if (sel) {
                g.fill(rx, y0, rx + rw, y0 + rowH - 2, Paper.a(Paper.GOLD, 0x50));
                g.outline(rx, y0, rw, rowH - 2, Paper.GOLD);
            } else if (hover) {
                g.fill(rx, y0, rx + rw, y0 + rowH - 2, 0x28FFFFFF);
            }

            Paper.markerIcon(g, m.icon, m.color, rx + 2, y0 + 2, 16, m.hidden ? 0x70 : 0xFF);
            // Markers in the shown dimension show their rounded distance from referencePoint;
            // others show their dimension's name in its place.
            String dist = m.dim.equals(dim)
                ? fmtInt(Math.hypot(m.x - ref[0], m.z - ref[1])) + " " + T.s("unit.blocks_short")
                : T.dimName(m.dim);
            int dw = font.width(dist);
            // Room for the name after the 22-pixel icon column, the distance text and 20 pixels
            // for the eye and spacing; longer names are cut.
            int nameW = rw - 22 - dw - 20;
            String name = font.plainSubstrByWidth(m.name.isEmpty() ? T.s("marker.unnamed") : m.name, nameW);
            g.text(font, name, rx + 21, y0 + 6, m.hidden ? Paper.DISABLED : Paper.INK, false);
            g.text(font, dist, rx + rw - 16 - dw, y0 + 6, Paper.INK_SOFT, false);

            // the eye is drawn over the edges too; it's only clickable within the area
            int ex = rx + rw - 14;
            boolean eh = hover && Paper.inside(mx, my, ex, y0 + 4, 12, 12);
            Paper.icon(g, Paper.tool(m.hidden ? "eye_off" : "eye"), ex, y0 + 4, 12, eh ? 0xFFFFFFFF : 0xB0FFFFFF);
            if (eh) tooltip = T.tr(m.hidden ? "marker.show" : "marker.hide");

            // The click area covers only the part of the row inside the list area. For example, a
            // row starting 5 pixels above the top becomes clickable for its lower 15 pixels.
            int clipY = Math.max(y0, top);
            int clipH = Math.min(y0 + rowH - 2, bottom) - clipY;
            if (clipH > 0) {
                hit(rx, clipY, rw, clipH, () -> openView(m, true), () -> openView(m, true));
                // the eye only where it's fully visible, not at the edges
                if (y0 + 4 >= top && y0 + 16 <= bottom) {
                    hit(ex, y0 + 4, 12, 12, () -> {
                        m.hidden = !m.hidden;
                        session.saveMarkers();
                    });
                }
            }
            y0 += rowH;
        }
        g.disableScissor();

        if (max > 0) {
            int trackH = areaH;
            // The thumb's share of the track equals the visible share of the content, with at
            // least 12 pixels. For example, a 150-pixel area over 220 pixels of rows gives 150 ×
            // 150 / 220 = 102.
            int thumb = Math.max(12, (int) (trackH * ((double) areaH / (list.size() * rowH))));
            int ty = top + (int) ((trackH - thumb) * (listScroll / max));
            g.fill(x + w - 5, top, x + w - 4, bottom, Paper.INK_FAINT);
            g.fill(x + w - 6, ty, x + w - 3, ty + thumb, Paper.INK_SOFT);
        }
    }

    private int[] panelRect() {
        int pw = panelWidth();
        // The side panel is flush with the right edge with a 6-pixel margin and fills the height;
        // both side panels use this rectangle.
        int x = width - pw - 6;
        return new int[]{x, 6, pw, height - 12};
    }

    private void drawViewPanel(GuiGraphicsExtractor g, int mx, int my) {
        // If the selection went away, the panel closes itself on this frame.
        if (selected == null) {
            panel = Panel.NONE;
            return;
        }
        Marker m = selected;
        int[] r = panelRect();
        int px = r[0], py = r[1], pw = r[2], ph = r[3];
        Paper.panel(g, px, py, pw, ph);
        ui(px, py, pw, ph);
        hit(px, py, pw, ph, () -> {
        });

        closeButton(g, mx, my, px + pw - 18, py + 5, this::closePanel);

        int cx = px + 9;
        int cw = pw - 18;
        int y = py + 10;

        // name, icon and colour
        Paper.inset(g, cx, y, 28, 28);
        Paper.markerIcon(g, m.icon, m.color, cx + 2, y + 2, 24, 255);
        if (overlay == Overlay.NONE && Paper.inside(mx, my, cx, y, 28, 28)) {
            tooltip = T.tr("color.tip");
        }
        // Left click on the icon does nothing; right click opens the colour picker for the
        // marker's current icon.
        hit(cx, y, 28, 28, () -> {
        }, () -> openColors(m, m.icon));
        List<FormattedCharSequence> nameLines = font.split(
            Component.literal(m.name.isEmpty() ? T.s("marker.unnamed") : m.name), cw - 36 - 10);
        // One line of name text sits 4 pixels lower than two lines; only the first two wrapped
        // lines are drawn, and the icon's name goes below a single-line name.
        int ny = y + (nameLines.size() > 1 ? 1 : 5);
        for (int i = 0; i < Math.min(2, nameLines.size()); i++) {
            g.text(font, nameLines.get(i), cx + 34, ny + i * 10, Paper.INK, false);
        }
        if (nameLines.size() < 2) {
            g.text(font, T.iconName(m.icon), cx + 34, y + 17, Paper.INK_SOFT, false);
        }
        y += 34;

        g.text(font, "X " + m.x + "   Y " + m.y + "   Z " + m.z, cx, y, Paper.INK, false);
        y += 11;
        String where = T.dimName(m.dim);
        double[] ref = referencePoint();
        if (m.dim.equals(dim)) {
            where += "  \u00B7  " + fmtInt(Math.hypot(m.x - ref[0], m.z - ref[1])) + " " + T.s("unit.blocks");
        }
        g.text(font, where, cx, y, Paper.INK_SOFT, false);
        y += 13;

        Paper.separator(g, cx, y, cw);
        y += 5;

        g.text(font, T.tr("field.desc"), cx, y, Paper.INK_SOFT, false);
        y += 11;
        // The teleport row appears only when both the setting is on and the session is live; it
        // adds a third row of buttons.
        boolean tp = cfg.teleport && session.isLive();
        int rows = tp ? 3 : 2;
        // The button block is bottom-aligned in 16-pixel rows with 4-pixel gaps. For example, with
        // ph = 300, py = 6 and three rows, buttonsY = 6 + 300 − 8 − 48 − 8 = 242, with teleport at
        // 282.
        int buttonsY = py + ph - 8 - rows * 16 - (rows - 1) * 4;
        List<FormattedCharSequence> desc = m.description.isBlank()
            ? List.of(T.tr("marker.no_desc").getVisualOrderText())
            : font.split(Component.literal(m.description), cw - 6);
        // The box fits the text but is capped at 28% of the panel height, or 30 pixels if that is
        // more. For example, ph = 300 allows 84 pixels, so 3 lines get 36 and 12 lines get 84 with
        // scrolling.
        int descH = Math.min(desc.size() * 10 + 6, Math.max(30, (int) (ph * 0.28)));

        Paper.inset(g, cx, y, cw, descH);
        // Scroll range is the text height less the box, so text that fits cannot scroll.
        double maxDesc = Math.max(0, desc.size() * 10 + 6 - descH);
        descScroll = Math.max(0, Math.min(maxDesc, descScroll));
        scroll(cx, y, cw, descH, d -> descScroll -= d * 10);
        g.enableScissor(cx + 1, y + 1, cx + cw - 1, y + descH - 1);
        int ty = y + 4 - (int) descScroll;
        for (FormattedCharSequence line : desc) {
            g.text(font, line, cx + 3, ty, m.description.isBlank() ? Paper.DISABLED : Paper.INK, false);
            ty += 10;
        }
        g.disableScissor();
        y += descH + 6;

        Paper.separator(g, cx, y, cw);
        y += 5;

        g.text(font, T.tr("field.shots", m.screenshots.size()), cx, y, Paper.INK_SOFT, false);
        y += 11;
        // The grid takes what is left between the description and the buttons, less 6 pixels;
        // drawShotGrid draws nothing when fewer than 20 pixels remain.
        drawShotGrid(g, mx, my, m, cx, y, cw, buttonsY - 6 - y, false);

        // actions
        int bw = (cw - 4) / 2;
        // The top button row (hide or show, go to) sits at buttonsY; delete and configure are 20
        // pixels below it.
        int y2 = buttonsY + 20;
        boolean h2 = overlay == Overlay.NONE && Paper.inside(mx, my, cx, y2, bw, 16);
        Paper.iconTextButton(g, font, Paper.tool("trash"), T.tr("button.delete"), cx, y2, bw, 16, h2, true);
        hit(cx, y2, bw, 16, () -> confirmDelete(m));

        boolean h1 = overlay == Overlay.NONE && Paper.inside(mx, my, cx + bw + 4, y2, bw, 16);
        Paper.iconTextButton(g, font, Paper.tool("gear"), T.tr("button.configure"), cx + bw + 4, y2, bw, 16, h1, true);
        if (h1) tooltip = T.tr("button.configure_tip");
        hit(cx + bw + 4, y2, bw, 16, () -> openEdit(m, false));

        y2 = buttonsY;
        boolean h3 = overlay == Overlay.NONE && Paper.inside(mx, my, cx, y2, bw, 16);
        Paper.iconTextButton(g, font, Paper.tool(m.hidden ? "eye" : "eye_off"),
                T.tr(m.hidden ? "marker.show" : "marker.hide"), cx, y2, bw, 16, h3, true);
        hit(cx, y2, bw, 16, () -> {
            m.hidden = !m.hidden;
            session.saveMarkers();
        });
        boolean h4 = overlay == Overlay.NONE && Paper.inside(mx, my, cx + bw + 4, y2, bw, 16);
        Paper.iconTextButton(g, font, Paper.tool("target"), T.tr("button.goto"), cx + bw + 4, y2, bw, 16, h4, true);
        hit(cx + bw + 4, y2, bw, 16, () -> centerOn(m));

        // teleport button: only when enabled in the settings and in a live session
        if (tp) {
            int y3 = buttonsY + 40;
            boolean h5 = overlay == Overlay.NONE && Paper.inside(mx, my, cx, y3, cw, 16);
            Paper.iconTextButton(g, font, Paper.tool("arrow"), T.tr("button.teleport"), cx, y3, cw, 16, h5, true);
            if (h5) tooltip = T.tr("button.teleport_tip");
            hit(cx, y3, cw, 16, () -> teleportTo(m));
        }
    }

    /** Sends a tp command into the marker's dimension and closes the map. */
    private void teleportTo(Marker m) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        // The block position is sent as the block's centre in x and z with one decimal, for
        // example x = 10, y = 64, z = −4 gives "tp @s 10.5 64 -3.5", run in the marker's
        // dimension.
        mc.player.connection.sendCommand("execute in " + m.dim + " run tp @s "
                + String.format(Locale.ROOT, "%.1f %d %.1f", m.x + 0.5, m.y, m.z + 0.5));
        onClose();
    }

    private void drawEditPanel(GuiGraphicsExtractor g, int mx, int my) {
        // Without a working copy there is nothing to edit, so the panel closes itself.
        if (working == null) {
            panel = Panel.NONE;
            return;
        }
        int[] r = panelRect();
        int px = r[0], py = r[1], pw = r[2], ph = r[3];
        Paper.panel(g, px, py, pw, ph);
        ui(px, py, pw, ph);
        // so that clicking the panel background takes the focus off the text fields
        hit(px, py, pw, ph, () -> setFocused(null));
        Paper.title(g, font, T.s(workingIsNew ? "edit.new" : "edit.title"), px + pw / 2, py + 8);

        closeButton(g, mx, my, px + pw - 18, py + 5, this::closePanel);
        // A marker still being created has no delete button; Cancel removes it instead.
        if (!workingIsNew) {
            boolean ht = overlay == Overlay.NONE && Paper.inside(mx, my, px + 5, py + 5, 13, 13);
            Paper.iconButton(g, Paper.tool("trash"), px + 5, py + 5, 13, ht, false);
            if (ht) tooltip = T.tr("button.delete");
            // Deletes the real marker, not the copy; confirmDelete also removes the screenshot
            // files of the working copy.
            hit(px + 5, py + 5, 13, 13, () -> confirmDelete(selected));
        }

        int cx = px + 9;
        int cw = pw - 18;
        int y = py + 22;

        g.text(font, T.tr("field.name"), cx, y, Paper.INK_SOFT, false);
        y += 10;
        Paper.inset(g, cx, y, cw, 16);
        nameBox.setX(cx + 4);
        nameBox.setY(y + 4);
        nameBox.setWidth(cw - 8);
        hint(g, nameBox, T.s("field.name_hint"));
        y += 20;

        // The icon row: left click opens the icon picker with an empty search and focus in it;
        // right click opens colours for the working copy's current icon.
        boolean hi = overlay == Overlay.NONE && Paper.inside(mx, my, cx, y, cw, 22);
        g.fill(cx + 1, y + 1, cx + cw + 1, y + 23, Paper.SHADOW);
        Paper.tiled(g, Paper.PARCHMENT_DARK, cx, y, cw, 22, cx, y);
        if (hi) g.fill(cx, y, cx + cw, y + 22, 0x30FFFFFF);
        g.outline(cx, y, cw, 22, hi ? Paper.GOLD : Paper.INK);
        Paper.markerIcon(g, working.icon, working.color, cx + 3, y + 3, 16, 255);
        if (hi) tooltip = T.tr("edit.icon_tip");
        g.text(font, font.plainSubstrByWidth(T.s("edit.icon", T.iconName(working.icon)), cw - 34),
            cx + 23, y + 7, Paper.INK, false);
        g.text(font, "▼", cx + cw - 10, y + 7, Paper.INK_SOFT, false);
        int iconY = y;
        hit(cx, y, cw, 22, () -> {
            iconPickerY = iconY + 24;
            iconScroll = 0;
            iconSearch.setValue("");
            overlay = Overlay.ICONS;
            iconSearch.setVisible(true);
            setFocused(iconSearch);
        }, () -> openColors(working, working.icon));
        y += 26;

        g.text(font, T.tr("field.coords"), cx, y, Paper.INK_SOFT, false);
        Minecraft mc = Minecraft.getInstance();
        // The "here" button exists only in a live session with a player. It fills the three
        // coordinate fields and moves the copy to the player's dimension; the fields are read only
        // on commit.
        if (session.isLive() && mc.player != null) {
            int bx = cx + cw - 12;
            boolean hp = overlay == Overlay.NONE && Paper.inside(mx, my, bx, y - 2, 12, 12);
            Paper.icon(g, Paper.tool("target"), bx, y - 2, 12, hp ? 0xFFFFFFFF : 0xB0FFFFFF);
            if (hp) tooltip = T.tr("edit.here");
            hit(bx, y - 2, 12, 12, () -> {
                xBox.setValue(Integer.toString(mc.player.getBlockX()));
                yBox.setValue(Integer.toString(mc.player.getBlockY()));
                zBox.setValue(Integer.toString(mc.player.getBlockZ()));
                working.dim = mc.level.dimension().identifier().toString();
            });
        }
        y += 10;
        // The three coordinate fields share the width with 4-pixel gaps. For example, cw = 172
        // gives bw = 54, and each text field starts 11 pixels in, after its axis letter.
        int bw = (cw - 8) / 3;
        EditBox[] boxes = {xBox, yBox, zBox};
        String[] labels = {"X", "Y", "Z"};
        for (int i = 0; i < 3; i++) {
            int bx = cx + i * (bw + 4);
            Paper.inset(g, bx, y, bw, 16);
            g.text(font, labels[i], bx + 3, y + 4, Paper.INK_SOFT, false);
            boxes[i].setX(bx + 11);
            boxes[i].setY(y + 4);
            boxes[i].setWidth(bw - 13);
        }
        y += 21;

        g.text(font, T.tr("field.desc"), cx, y, Paper.INK_SOFT, false);
        y += 10;
        // The description field is 22% of the panel height, kept between 40 and 90 pixels.
        int descH = Math.max(40, Math.min(90, (int) (ph * 0.22)));
        Paper.inset(g, cx, y, cw, descH);
        descBox.setX(cx + 1);
        descBox.setY(y + 1);
        descBox.setWidth(cw - 2);
        descBox.setHeight(descH - 2);
        y += descH + 6;

        // A single row of Save and Cancel at the bottom, so the screenshot grid gets more room
        // than in the view panel.
        int buttonsY = py + ph - 8 - 16;
        g.text(font, T.tr("field.shots", working.screenshots.size()), cx, y, Paper.INK_SOFT, false);
        y += 11;
        drawShotGrid(g, mx, my, working, cx, y, cw, buttonsY - 6 - y, true);

        int b2 = (cw - 4) / 2;
        boolean h1 = overlay == Overlay.NONE && Paper.inside(mx, my, cx, buttonsY, b2, 16);
        Paper.iconTextButton(g, font, Paper.tool("check"), T.tr("button.save"), cx, buttonsY, b2, 16, h1, true);
        hit(cx, buttonsY, b2, 16, this::saveAndView);
        boolean h2 = overlay == Overlay.NONE && Paper.inside(mx, my, cx + b2 + 4, buttonsY, b2, 16);
        Paper.iconTextButton(g, font, Paper.tool("close"), T.tr("button.cancel"), cx + b2 + 4, buttonsY, b2, 16, h2, true);
        hit(cx + b2 + 4, buttonsY, b2, 16, this::cancelEdit);
    }

    /**
     * Draws a two-column grid of thumbnails with a 16:9 frame. For example, w = 172 gives tw = 84
     * and th = 47. In edit mode an extra "add" tile follows the screenshots, so 3 screenshots give
     * 4 tiles in 2 rows and 98 pixels of content.
     */
    private void drawShotGrid(GuiGraphicsExtractor g, int mx, int my, Marker marker, int x, int y, int w, int h, boolean edit) {
        List<String> shots = marker.screenshots;
        if (h < 20) return;
        int gap = 4;
        int tw = (w - gap) / 2;
        int th = Math.max(20, tw * 9 / 16);
        // count includes the add tile in edit mode, so an edit with no screenshots still shows the
        // tile instead of the "no screenshots" text.
        int count = shots.size() + (edit ? 1 : 0);
        int rows = (count + 1) / 2;
        double max = Math.max(0, rows * (th + gap) - gap - h);
        shotsScroll = Math.max(0, Math.min(max, shotsScroll));
        // One wheel step scrolls half a row.
        scroll(x, y, w, h, d -> shotsScroll -= d * (th + gap) / 2);

        if (count == 0) {
            g.text(font, T.tr("marker.no_shots"), x + 2, y + 2, Paper.DISABLED, false);
            return;
        }
        g.enableScissor(x - 1, y, x + w + 1, y + h);
        for (int i = 0; i < count; i++) {
            int col = i % 2;
            int row = i / 2;
            int tx = x + col * (tw + gap);
            int ty = y + row * (th + gap) - (int) shotsScroll;
            // Tiles wholly outside the area are skipped; unlike the list, the loop uses continue,
            // because positions come from the index and not from a running y.
            if (ty + th < y || ty > y + h) continue;
            boolean hover = overlay == Overlay.NONE && Paper.inside(mx, my, tx, ty, tw, th)
                    && my >= y && my < y + h; // the thumbnail under the edges is not clickable

            int clipY = Math.max(ty, y);
            int clipH = Math.min(ty + th, y + h) - clipY;
            // The add tile is the index just past the last screenshot; clicking it opens the
            // screenshot picker.
            if (edit && i == shots.size()) {
                g.fill(tx, ty, tx + tw, ty + th, hover ? 0x40FFFFFF : 0x20FFFFFF);
                Paper.dashedLine(g, tx, ty + 0.5f, tx + tw, ty + 0.5f, 1f, Paper.INK_SOFT, 3);
                Paper.dashedLine(g, tx, ty + th - 0.5f, tx + tw, ty + th - 0.5f, 1f, Paper.INK_SOFT, 3);
                Paper.dashedLine(g, tx + 0.5f, ty, tx + 0.5f, ty + th, 1f, Paper.INK_SOFT, 3);
                Paper.dashedLine(g, tx + tw - 0.5f, ty, tx + tw - 0.5f, ty + th, 1f, Paper.INK_SOFT, 3);
                Paper.icon(g, Paper.tool("plus"), tx + (tw - 16) / 2, ty + (th - 16) / 2, 16);
                if (hover) tooltip = T.tr("shots.add_tip");
                if (clipH > 0) hit(tx, clipY, tw, clipH, this::openPicker);
                continue;
            }

            String file = shots.get(i);
            Paper.inset(g, tx, ty, tw, th);
            // The entry is looked up by the path that session.screenshot gives for the stored
            // name; until it is ready the tile shows a loading or failure mark.
            ImageCache.Entry e = ImageCache.get(session.screenshot(file), true);
            if (e.ready()) {
                ImageCache.drawCover(g, e, tx + 1, ty + 1, tw - 2, th - 2);
                // the screenshot's annotations, scaled from image coordinates to the thumbnail
                List<Stroke> ann = marker.shotDrawings == null ? null : marker.shotDrawings.get(file);
                if (ann != null && !ann.isEmpty() && e.origWidth > 0) {
                    // The same cover scale drawCover fills the tile with; for example, a 1920×1080
                    // image in an 82×45 tile gives max(0.0427, 0.0417) = 0.0427. The annotation
                    // view is centred on the image middle, so stroke coordinates in image pixels
                    // land where they belong on the thumbnail.
                    float sc = Math.max((float) (tw - 2) / e.origWidth, (float) (th - 2) / e.origHeight);
                    annotView.setRect(tx + 1, ty + 1, tw - 2, th - 2);
                    annotView.zoom = sc;
                    annotView.cx = e.origWidth / 2.0;
                    annotView.cz = e.origHeight / 2.0;
                    g.enableScissor(tx + 1, Math.max(ty + 1, y), tx + tw - 1, Math.min(ty + th - 1, y + h));
                    annotView.drawStrokes(g, ann, sc);
                    g.disableScissor();
                }
            } else {
                String s = e.failed ? "✖" : "…";
                g.text(font, s, tx + (tw - font.width(s)) / 2, ty + (th - 8) / 2, Paper.INK_SOFT, false);
            }
            g.outline(tx, ty, tw, th, hover ? Paper.GOLD : Paper.INK);

            int idx = i;
            // The thumbnail opens the full-screen viewer at this index. The click area covers only
            // the visible part of the tile.
            if (clipH > 0) hit(tx, clipY, tw, clipH, () -> openViewer(marker, idx));

            if (edit) {
                int dx = tx + tw - 12;
                int dy = ty + 2;
                boolean dh = hover && Paper.inside(mx, my, dx, dy, 10, 10);
                g.fill(dx, dy, dx + 10, dy + 10, dh ? Paper.a(Paper.CREAM, 0xE0) : Paper.a(Paper.CREAM, 0xB0));
                g.outline(dx, dy, 10, 10, Paper.INK);
                Paper.icon(g, Paper.tool("close"), dx + 1, dy + 1, 8);
                if (dh) tooltip = T.tr("shots.remove");
                // the erase button only responds when it's fully visible
                if (dy >= y && dy + 10 <= y + h) hit(dx, dy, 10, 10, () -> {
                    // The file is removed from the working copy. A file imported during this same
                    // edit is deleted right away; an older file is only queued, since the real
                    // marker still lists it until commit.
                    String f = working.screenshots.remove(idx);
                    working.shotDrawings.remove(f);
                    if (addedFiles.remove(f)) deleteShot(f);
                    else removedFiles.add(f); // erased physically only on the save
                });
            }
        }
        g.disableScissor();
    }

    /**
     * Draws placeholder text over the box only while it is empty and unfocused, cut to the box
     * width.
     */
    private void hint(GuiGraphicsExtractor g, EditBox box, String text) {
        if (box.getValue().isEmpty() && !box.isFocused()) {
            g.text(font, font.plainSubstrByWidth(text, box.getWidth()), box.getX(), box.getY(), Paper.HINT, false);
        }
    }

    /**
     * A 13-pixel close button whose hover highlight is off while an overlay is open.
     */
    private void closeButton(GuiGraphicsExtractor g, int mx, int my, int x, int y, Runnable action) {
        boolean h = overlay == Overlay.NONE && Paper.inside(mx, my, x, y, 13, 13);
        Paper.iconButton(g, Paper.tool("close"), x, y, 13, h, false);
        hit(x, y, 13, 13, action);
    }

    // --- modal overlays -----------------------------------------------------------------------

    /** Index of the first hit area of the open overlay; clicks skip the ones below it. */
    private int modalStart = -1;

    /**
     * Registered first in every overlay so it is tried last; a click that hits nothing else in the
     * modal runs onOutside, for either button.
     */
    private void blocker(Runnable onOutside) {
        hit(0, 0, width, height, onOutside, onOutside); // covers the screen so clicks don't reach below
    }

    // icon picker
    private int iconPickerY;

    /**
     * Icon grid overlay. Left clicking an icon sets it on the working copy and closes; right
     * clicking opens colours for that icon. The search field filters through T.searchIcons, and an
     * empty query lists all of T.MARKER_ICONS.
     */
    private void drawIconPicker(GuiGraphicsExtractor g, int mx, int my) {
        blocker(() -> overlay = Overlay.NONE);
        g.fill(0, 0, width, height, Paper.DIM);

        int cell = 22;
        // Up to 18 cells of 22 pixels plus padding, narrowed on small screens. For example, width
        // 600 gives ow = 420 and (420 − 20) / 22 = 18 columns; width 200 gives 184 pixels and 7
        // columns.
        int ow = Math.min(width - 16, 18 * cell + 24);
        int cols = Math.max(4, (ow - 20) / cell);
        int oh = height - 16;
        int ox = (width - ow) / 2;
        int oy = 8;
        Paper.panel(g, ox, oy, ow, oh);
        hit(ox, oy, ow, oh, () -> {
        });

        Paper.title(g, font, T.s("edit.choose_icon") + "  (" + T.MARKER_ICONS.size() + ")", ox + ow / 2, oy + 7);
        boolean hc = Paper.inside(mx, my, ox + ow - 18, oy + 5, 13, 13);
        Paper.iconButton(g, Paper.tool("close"), ox + ow - 18, oy + 5, 13, hc, false);
        hit(ox + ow - 18, oy + 5, 13, 13, () -> overlay = Overlay.NONE);

        int gx = ox + (ow - cols * cell) / 2 + 1;
        int gridW = cols * cell - 2;
        int sy = oy + 20;
        Paper.inset(g, gx, sy, gridW, 15);
        Paper.icon(g, Paper.tool("zoom_in"), gx + 2, sy + 2, 11);
        iconSearch.setX(gx + 16);
        iconSearch.setY(sy + 4);
        iconSearch.setWidth(gridW - 20);
        // The field is drawn here because it is not a renderable widget; this puts it above the
        // overlay's dimming.
        iconSearch.extractRenderState(g, mx, my, 0);
        if (iconSearch.getValue().isEmpty()) {
            g.text(font, font.plainSubstrByWidth(T.s("icons.search_hint"), gridW - 26),
                    gx + 20, sy + 4, Paper.HINT, false);
        }
        g.text(font, font.plainSubstrByWidth(T.s("icons.color_hint"), gridW),
                gx, sy + 19, Paper.INK_SOFT, false);

        int top = sy + 31;
        int bottom = oy + oh - 8;
        String query = iconSearch.getValue().trim();
        List<String> icons = query.isEmpty() ? T.MARKER_ICONS : T.searchIcons(query);
        // Rows are rounded up. For example, 40 icons in 18 columns make 3 rows, or 66 pixels.
        int contentH = ((icons.size() + cols - 1) / cols) * cell;
        double max = Math.max(0, contentH - (bottom - top));
        iconScroll = Math.max(0, Math.min(max, iconScroll));
        scroll(gx, top, gridW, bottom - top, d -> iconScroll -= d * cell * 2);

        Paper.separator(g, gx, top - 3, gridW);
        g.enableScissor(gx - 2, top, gx + gridW + 2, bottom);
        int y0 = top + 1 - (int) iconScroll;
        for (int i = 0; i < icons.size(); i++) {
            String icon = icons.get(i);
            int cx = gx + (i % cols) * cell;
            int cy = y0 + (i / cols) * cell;
            if (cy + cell < top || cy > bottom) continue;
            boolean hover = Paper.inside(mx, my, cx, cy, cell - 2, cell - 2) && my >= top && my < bottom;
            boolean sel = working != null && icon.equals(working.icon);
            if (sel) {
                g.fill(cx, cy, cx + cell - 2, cy + cell - 2, Paper.a(Paper.GOLD, 0x50));
                g.outline(cx, cy, cell - 2, cell - 2, Paper.GOLD);
            } else if (hover) {
                g.fill(cx, cy, cx + cell - 2, cy + cell - 2, 0x30FFFFFF);
                g.outline(cx, cy, cell - 2, cell - 2, Paper.INK_SOFT);
            }
            // Only the selected icon is tinted with the working colour; the others use 0, which
            // applyColor's reset also stores for the original look.
            Paper.markerIcon(g, icon, sel ? working.color : 0, cx + (cell - 2 - 16) / 2, cy + (cell - 2 - 16) / 2, 16, 255);
            if (hover) tooltip = Component.literal(T.iconName(icon));

            int clipY = Math.max(cy, top);
            int clipH = Math.min(cy + cell - 2, bottom) - clipY;
            if (clipH > 0) {
                hit(cx, clipY, cell - 2, clipH, () -> {
                    if (working != null) working.icon = icon;
                    overlay = Overlay.NONE;
                    Paper.click();
                }, () -> openColors(working, icon));
            }
        }
        if (icons.isEmpty()) {
            g.text(font, T.s("list.nothing_found"), gx, top + 8, Paper.DISABLED, false);
        }
        g.disableScissor();
        if (max > 0) {
            int trackH = bottom - top;
            int thumb = Math.max(12, (int) (trackH * ((double) trackH / contentH)));
            int ty = top + (int) ((trackH - thumb) * (iconScroll / max));
            g.fill(ox + ow - 6, top, ox + ow - 5, bottom, Paper.INK_FAINT);
            g.fill(ox + ow - 7, ty, ox + ow - 4, ty + thumb, Paper.INK_SOFT);
        }
    }

    // icon colour changer
    private Marker colorTarget;
    private String colorIcon = "pin";

    /**
     * Remembers which marker and which icon to preview; a later swatch click stores both on that
     * marker. Does nothing when the target is null.
     */
    private void openColors(Marker target, String icon) {
        if (target == null) return;
        colorTarget = target;
        colorIcon = icon;
        overlay = Overlay.COLOR;
        Paper.click();
    }

    private void drawColorPicker(GuiGraphicsExtractor g, int mx, int my) {
        blocker(() -> overlay = Overlay.NONE);
        g.fill(0, 0, width, height, Paper.DIM);

        int ow = PAL_COLS * 11 + 16;
        int oh = 110; // preview and reset button above the three rows of the palette
        int ox = (width - ow) / 2;
        int oy = (height - oh) / 2;
        Paper.panel(g, ox, oy, ow, oh);
        hit(ox, oy, ow, oh, () -> {
        });

        Paper.title(g, font, T.s("color.title"), ox + ow / 2, oy + 7);
        boolean hc = Paper.inside(mx, my, ox + ow - 18, oy + 5, 13, 13);
        Paper.iconButton(g, Paper.tool("close"), ox + ow - 18, oy + 5, 13, hc, false);
        hit(ox + ow - 18, oy + 5, 13, 13, () -> overlay = Overlay.NONE);

        // the preview follows the swatch under the cursor
        int py = oy + 68;
        int hovered = -1;
        for (int i = 0; i < COLORS.length; i++) {
            int sx = ox + 8 + (i % PAL_COLS) * 11;
            int sy = py + (i / PAL_COLS) * 11;
            if (Paper.inside(mx, my, sx - 1, sy - 1, 11, 11)) hovered = i;
        }
        // The marker's colour counts as current only if the chosen icon is the marker's icon; a
        // different icon starts from 0.
        int current = colorIcon.equals(colorTarget.icon) ? colorTarget.color : 0;
        int shown = hovered >= 0 ? COLORS[hovered] : current;
        Paper.inset(g, ox + 8, oy + 22, 40, 40);
        Paper.markerIcon(g, colorIcon, shown, ox + 12, oy + 26, 32, 255);
        g.text(font, font.plainSubstrByWidth(T.iconName(colorIcon), ow - 64), ox + 54, oy + 25, Paper.INK, false);

        int bx = ox + 54;
        int bw = ow - 62;
        boolean hr = Paper.inside(mx, my, bx, oy + 42, bw, 16);
        Paper.button(g, font, T.tr("color.original"), bx, oy + 42, bw, 16, hr, true);
        // Stores 0 as the colour, which this screen passes as the untinted look.
        hit(bx, oy + 42, bw, 16, () -> applyColor(0));

        for (int i = 0; i < COLORS.length; i++) {
            int c = COLORS[i];
            int sx = ox + 8 + (i % PAL_COLS) * 11;
            int sy = py + (i / PAL_COLS) * 11;
            g.fill(sx - 1, sy - 1, sx + 10, sy + 10, Paper.INK);
            g.fill(sx, sy, sx + 9, sy + 9, c);
            // Swatches equal to the current colour are outlined as well as the hovered one; since
            // the palette may repeat a value, more than one can be outlined.
            if (c == current || i == hovered) {
                g.outline(sx - 2, sy - 2, 13, 13, Paper.GOLD_LIGHT);
                g.outline(sx - 1, sy - 1, 11, 11, Paper.GOLD);
            }
            hit(sx - 1, sy - 1, 11, 11, () -> applyColor(c));
        }
    }

    /**
     * Sets the icon and colour together. The working copy is saved with the edit, but a real
     * marker (from the view panel) is saved at once.
     */
    private void applyColor(int color) {
        Marker m = colorTarget;
        if (m != null) {
            m.icon = colorIcon;
            m.color = color;
            if (m != working) session.saveMarkers();
        }
        overlay = Overlay.NONE;
        Paper.click();
    }

    // screenshot picker
    private List<Path> pickerFiles = new ArrayList<>();
    private final List<Path> pickerChosen = new ArrayList<>();
    private double pickerScroll;

    /**
     * Lists .png, .jpg and .jpeg files in the game's screenshots folder, ignoring case, newest
     * first and at most 300. A missing folder or a listing error leaves the list empty, and the
     * picker still opens.
     */
    private void openPicker() {
        pickerChosen.clear();
        pickerScroll = 0;
        pickerFiles = new ArrayList<>();
        Path dir = Minecraft.getInstance().gameDirectory.toPath().resolve("screenshots");
        if (Files.isDirectory(dir)) {
            try (Stream<Path> s = Files.list(dir)) {
                pickerFiles = s.filter(p -> {
                    String n = p.getFileName().toString().toLowerCase(Locale.ROOT);
                    return n.endsWith(".png") || n.endsWith(".jpg") || n.endsWith(".jpeg");
                }).sorted(Comparator.comparingLong((Path p) -> p.toFile().lastModified()).reversed())
                    .limit(300)
                    .toList();
            } catch (IOException e) {
                Storage.LOG.warn("Failed to list screenshots", e);
            }
        }
        overlay = Overlay.PICKER;
    }

    private void drawShotPicker(GuiGraphicsExtractor g, int mx, int my) {
        // The blocker does nothing, so a click outside the panel does not close the picker; only
        // Done does.
        blocker(() -> {
        });
        g.fill(0, 0, width, height, Paper.DIM);

        int ow = Math.min(width - 30, 440);
        int oh = height - 30;
        int ox = (width - ow) / 2;
        int oy = 15;
        Paper.panel(g, ox, oy, ow, oh);
        hit(ox, oy, ow, oh, () -> {
        });

        Paper.title(g, font, T.s("shots.title"), ox + ow / 2, oy + 8);
        List<FormattedCharSequence> hint = font.split(T.tr("shots.hint"), ow - 24);
        int y = oy + 22;
        for (FormattedCharSequence line : hint) {
            g.text(font, line, ox + 12, y, Paper.INK_SOFT, false);
            y += 10;
        }
        y += 4;

        int bottom = oy + oh - 28;
        int gx = ox + 10;
        int gw = ow - 20;
        // Four columns when the grid is at least 330 pixels wide, otherwise three. For example, ow
        // = 440 gives gw = 420, four columns and tiles 101 × 56.
        int cols = gw >= 330 ? 4 : 3;
        int gap = 5;
        int tw = (gw - gap * (cols - 1)) / cols;
        int th = tw * 9 / 16;
        int rows = (pickerFiles.size() + cols - 1) / cols;
        int areaH = bottom - y;
        double max = Math.max(0, rows * (th + gap) - areaH);
        pickerScroll = Math.max(0, Math.min(max, pickerScroll));
        scroll(gx, y, gw, areaH, d -> pickerScroll -= d * (th + gap) / 2);

        if (pickerFiles.isEmpty()) {
            for (FormattedCharSequence line : font.split(T.tr("shots.empty"), gw - 10)) {
                g.text(font, line, gx + 4, y + 6, Paper.DISABLED, false);
                y += 10;
            }
        } else {
            g.enableScissor(gx - 1, y, gx + gw + 1, bottom);
            for (int i = 0; i < pickerFiles.size(); i++) {
                int col = i % cols;
                int row = i / cols;
                int tx = gx + col * (tw + gap);
                int ty = y + row * (th + gap) - (int) pickerScroll;
                if (ty + th < y || ty > bottom) continue;
                Path p = pickerFiles.get(i);
                // A chosen file keeps its check mark and gets no click area, so the same file is
                // not imported twice in one visit.
                boolean chosen = pickerChosen.contains(p);
                boolean hover = Paper.inside(mx, my, tx, ty, tw, th) && my >= y && my < bottom;

                Paper.inset(g, tx, ty, tw, th);
                ImageCache.Entry e = ImageCache.get(p, true);
                if (e.ready()) ImageCache.drawCover(g, e, tx + 1, ty + 1, tw - 2, th - 2);
                if (chosen) {
                    g.fill(tx, ty, tx + tw, ty + th, Paper.a(Paper.GOLD_LIGHT, 0x40));
                    Paper.icon(g, Paper.tool("check"), tx + tw - 18, ty + 2, 16);
                }
                g.outline(tx, ty, tw, th, chosen ? Paper.GOLD : (hover ? Paper.GOLD_LIGHT : Paper.INK));
                if (hover) tooltip = Component.literal(p.getFileName().toString());

                int clipY = Math.max(ty, y);
                int clipH = Math.min(ty + th, bottom) - clipY;
                // Selecting a file starts importShot at once; the file joins the working copy when
                // the asynchronous import finishes.
                if (clipH > 0 && !chosen) hit(tx, clipY, tw, clipH, () -> {
                    pickerChosen.add(p);
                    importShot(p);
                    Paper.click();
                });
            }
            g.disableScissor();
        }

        int bw = 110;
        int by = oy + oh - 22;
        boolean h1 = Paper.inside(mx, my, ox + 10, by, bw, 16);
        Paper.iconTextButton(g, font, Paper.tool("folder"), T.tr("shots.from_file"), ox + 10, by, bw, 16, h1, true);
        hit(ox + 10, by, bw, 16, this::openFileDialog);
        boolean h2 = Paper.inside(mx, my, ox + ow - bw - 10, by, bw, 16);
        Paper.iconTextButton(g, font, Paper.tool("check"), T.tr("button.done"), ox + ow - bw - 10, by, bw, 16, h2, true);
        hit(ox + ow - bw - 10, by, bw, 16, () -> overlay = Overlay.NONE);
    }

    // full-screen viewer
    private List<Path> viewerFiles = new ArrayList<>();
    /**
     * Copies of the marker's names and their paths taken when the viewer opens, so removing
     * screenshots later does not shift the indexes being shown.
     */
    private List<String> viewerNames = new ArrayList<>(); // file names as stored in the marker
    private Marker viewerMarker;
    private int viewerIndex;
    private final MapView annotView = new MapView();
    private boolean annotating;
    private boolean annotPressed;
    private Stroke annotCurrent;
    /**
     * Screen rectangle {x, y, w, h} of the shown photo from the last frame; annotationPress tests
     * clicks against it.
     */
    private int[] viewerRect; // drawing area of the photo

    /**
     * Snapshots the marker's screenshot list, starts at the clicked index and turns annotation
     * mode off.
     */
    private void openViewer(Marker marker, int index) {
        viewerMarker = marker;
        viewerNames = new ArrayList<>(marker.screenshots);
        viewerFiles = viewerNames.stream().map(session::screenshot).toList();
        viewerIndex = index;
        annotating = false;
        annotCurrent = null;
        overlay = Overlay.VIEWER;
    }

    private void drawViewer(GuiGraphicsExtractor g, int mx, int my) {
        // Clicking the dark surround closes the viewer except while annotating, so a stroke that
        // slips off the photo does not close it.
        blocker(() -> {
            if (!annotating) overlay = Overlay.NONE;
        });
        g.fill(0, 0, width, height, 0xD0140C06);
        if (viewerFiles.isEmpty()) {
            overlay = Overlay.NONE;
            return;
        }
        // The index wraps, so switchShot can move past either end. For example, with 3 files, −1
        // becomes 2 and 3 becomes 0.
        viewerIndex = Math.floorMod(viewerIndex, viewerFiles.size());
        Path p = viewerFiles.get(viewerIndex);
        String name = viewerNames.get(viewerIndex);
        // The entry requested with false is shown when ready; until then the one requested with
        // true stands in, and a 160×90 box is used while neither is ready.
        ImageCache.Entry e = ImageCache.get(p, false);
        ImageCache.Entry thumb = ImageCache.get(p, true);

        // Annotation mode moves the photo down to make room for the drawing bar.
        int top = annotating ? 80 : 14;
        int maxW = width - 80;
        int maxH = height - top - 32;
        ImageCache.Entry show = e.ready() ? e : thumb;
        int iw = 160, ih = 90;
        if (show.ready()) {
            // The photo is scaled to fit both limits. For example, a 1920×1080 image with maxW =
            // 400 and maxH = 224 gives s = min(0.208, 0.207) = 0.207, about 398 × 224 pixels.
            float s = Math.min((float) maxW / show.width, (float) maxH / show.height);
            iw = Math.round(show.width * s);
            ih = Math.round(show.height * s);
        }
        int ix = (width - iw) / 2;
        int iy = top + (maxH - ih) / 2;
        viewerRect = new int[]{ix, iy, iw, ih};

        Paper.panel(g, ix - 6, iy - 6, iw + 12, ih + 12);
        hit(ix - 6, iy - 6, iw + 12, ih + 12, () -> {
        }); // the parchment around the photo keeps it open
        if (show.ready()) {
            ImageCache.drawFit(g, show, ix, iy, iw, ih);
            // annotations are stored in the coordinates of the original image
            int ow = show.origWidth > 0 ? show.origWidth : show.width;
            int oh = show.origHeight > 0 ? show.origHeight : show.height;
            annotView.setRect(ix, iy, iw, ih);
            annotView.zoom = (float) iw / ow;
            annotView.cx = ow / 2.0;
            annotView.cz = oh / 2.0;
            g.enableScissor(ix, iy, ix + iw, iy + ih);
            annotView.drawStrokes(g, viewerMarker.drawingsFor(name), annotView.zoom);
            if (annotCurrent != null) annotView.drawStroke(g, annotCurrent, annotView.zoom);
            g.disableScissor();
            if (annotating && drawTool == DrawTool.ERASER && Paper.inside(mx, my, ix, iy, iw, ih)) {
                g.outline(mx - 6, my - 6, 12, 12, Paper.RED);
            }
        } else {
            String s = show.failed ? T.s("shots.failed") : T.s("shots.loading");
            g.text(font, s, ix + (iw - font.width(s)) / 2, iy + ih / 2 - 4, Paper.INK, false);
        }

        // arrows, counter and close
        if (viewerFiles.size() > 1) {
            // Previous and next arrows appear only when there is more than one screenshot.
            boolean hl = Paper.inside(mx, my, 10, height / 2 - 12, 24, 24);
            Paper.iconButton(g, Paper.tool("left"), 10, height / 2 - 12, 24, hl, false);
            hit(10, height / 2 - 12, 24, 24, () -> switchShot(-1));
            boolean hr = Paper.inside(mx, my, width - 34, height / 2 - 12, 24, 24);
            Paper.iconButton(g, Paper.tool("right"), width - 34, height / 2 - 12, 24, hr, false);
            hit(width - 34, height / 2 - 12, 24, 24, () -> switchShot(1));
        }
        // While annotating, the caption shows the drawing hint in place of the position counter.
        String cap = T.s(annotating ? "shots.draw_hint" : "shots.counter", viewerIndex + 1, viewerFiles.size());
        int cw = font.width(cap) + 16;
        Paper.panel(g, (width - cw) / 2, height - 22, cw, 16);
        g.text(font, cap, (width - cw) / 2 + 8, height - 18, Paper.INK, false);
        boolean hc = Paper.inside(mx, my, width - 24, 6, 18, 18);
        Paper.iconButton(g, Paper.tool("close"), width - 24, 6, 18, hc, false);
        hit(width - 24, 6, 18, 18, () -> {
            annotating = false;
            overlay = Overlay.NONE;
        });

        boolean hd = Paper.inside(mx, my, width - 46, 6, 18, 18);
        Paper.iconButton(g, Paper.tool("quill"), width - 46, 6, 18, hd, annotating);
        if (hd) tooltip = T.tr(annotating ? "shots.draw_stop" : "shots.draw");
        // Toggling annotation mode drops any half-drawn stroke.
        hit(width - 46, 6, 18, 18, () -> {
            annotating = !annotating;
            annotCurrent = null;
            Paper.click();
        });
        if (annotating) {
            // The live list from drawingsFor, so the clear action below empties and restores the
            // marker's own list.
            List<Stroke> list = viewerMarker.drawingsFor(name);
            // the same bar as on the map, centred at the top
            drawToolBar(g, mx, my, (width - 235) / 2, 6, true, this::undo, () -> {
                if (!list.isEmpty()) {
                    List<Stroke> copy = new ArrayList<>(list);
                    list.clear();
                    undo.push(() -> list.addAll(copy));
                    annotationsChanged();
                }
            }, T.tr("shots.clear_drawings"));
        }
    }

    /**
     * Only moves the index; drawViewer wraps it into range. A stroke in progress is dropped
     * because it belongs to the previous photo.
     */
    private void switchShot(int d) {
        viewerIndex += d;
        annotCurrent = null;
    }

    private void annotationsChanged() {
        // Saves at once for a real marker; changes to the working copy are written when the edit
        // is committed.
        if (viewerMarker != working) session.saveMarkers(); // the working copy is saved with the edit
    }

    // confirmations
    private Component confirmText = Component.empty();
    private Runnable confirmAction;

    /**
     * Stores the message and action and opens the confirmation overlay; the action runs only when
     * the user confirms.
     */
    private void confirm(Component text, Runnable action) {
        confirmText = text;
        confirmAction = action;
        overlay = Overlay.CONFIRM;
    }

    private void drawConfirm(GuiGraphicsExtractor g, int mx, int my) {
        blocker(() -> overlay = Overlay.NONE);
        g.fill(0, 0, width, height, Paper.DIM);

        int ow = Math.min(240, width - 20);
        // Wrap width and height follow the message. For example, 3 lines give a 3 × 10 + 50 =
        // 80-pixel box.
        List<FormattedCharSequence> lines = font.split(confirmText, ow - 24);
        int oh = lines.size() * 10 + 50;
        int ox = (width - ow) / 2;
        int oy = (height - oh) / 2;
        Paper.panel(g, ox, oy, ow, oh);
        hit(ox, oy, ow, oh, () -> {
        });

        int y = oy + 12;
        for (FormattedCharSequence line : lines) {
            g.text(font, line, ox + (ow - font.width(line)) / 2, y, Paper.INK, false);
            y += 10;
        }
        int bw = 80;
        int by = oy + oh - 24;
        int bx1 = ox + ow / 2 - bw - 4;
        int bx2 = ox + ow / 2 + 4;
        boolean h1 = Paper.inside(mx, my, bx1, by, bw, 16);
        Paper.iconTextButton(g, font, Paper.tool("check"), T.tr("button.yes"), bx1, by, bw, 16, h1, true);
        // The overlay is cleared before the action runs, so an action that opens another overlay
        // keeps it open.
        hit(bx1, by, bw, 16, () -> {
            overlay = Overlay.NONE;
            if (confirmAction != null) confirmAction.run();
        });
        boolean h2 = Paper.inside(mx, my, bx2, by, bw, 16);
        Paper.iconTextButton(g, font, Paper.tool("close"), T.tr("button.no"), bx2, by, bw, 16, h2, true);
        hit(bx2, by, bw, 16, () -> overlay = Overlay.NONE);
    }

    // dimensions
    private void drawDims(GuiGraphicsExtractor g, int mx, int my) {
        blocker(() -> overlay = Overlay.NONE);

        // The current dimension is added to the list returned by knownDims if it is missing, so it
        // is always one of the choices.
        List<String> dims = session.knownDims();
        if (!dims.contains(dim)) dims.add(dim);

        int ow = 150;
        int oh = dims.size() * 19 + 28;
        int ox = 6 + TB + 8;
        // Placed near y = 190, next to the toolbar's globe button, but moved up on short screens
        // and never above y = 6.
        int oy = Math.max(6, Math.min(height - oh - 6, 190));
        Paper.panel(g, ox, oy, ow, oh);
        hit(ox, oy, ow, oh, () -> {
        });

        Paper.title(g, font, T.s("dims.title"), ox + ow / 2, oy + 8);
        int y = oy + 22;
        for (String d : dims) {
            boolean h = Paper.inside(mx, my, ox + 8, y, ow - 16, 16);
            boolean cur = d.equals(dim);
            Paper.button(g, font, Component.literal((cur ? "» " : "") + T.dimName(d) + (cur ? " «" : "")),
                ox + 8, y, ow - 16, 16, h, true);
            // Switching goes through switchDim, which re-centres the view and clears the ruler.
            hit(ox + 8, y, ow - 16, 16, () -> {
                switchDim(d);
                overlay = Overlay.NONE;
            });
            y += 19;
        }
    }

    // --- actions ------------------------------------------------------------------------------

    private void setTool(Tool t) {
        // Changing tool drops any stroke in progress and clears the ruler unless the new tool is
        // the ruler, so leaving the ruler discards its waypoints.
        tool = t;
        // entering a tool collapses the lateral list when the free space is too narrow
        if (t != Tool.NONE && freeRight() - freeLeft() < 230) listOpen = false;
        current = null;
        if (t != Tool.RULER) ruler.clear();
        Paper.click();
    }

    private void toggleDrawings() {
        cfg.drawingsVisible = !cfg.drawingsVisible;
        cfg.save();
    }

    /**
     * Does nothing without a player and level; otherwise it first switches to the player's
     * dimension if needed, then centres on the player.
     */
    private void centerOnPlayer() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return;
        String d = mc.level.dimension().identifier().toString();
        if (!d.equals(dim)) switchDim(d);
        view.cx = mc.player.getX();
        view.cz = mc.player.getZ();
    }

    /**
     * Centres on the middle of the marker's block, switching dimension first if needed. Zooms in
     * to 2 only when zoomed out below 1; a closer zoom is kept.
     */
    private void centerOn(Marker m) {
        if (!m.dim.equals(dim)) switchDim(m.dim);
        view.cx = m.x + 0.5;
        view.cz = m.z + 0.5;
        if (view.zoom < 1) view.zoom = 2f;
    }

    private void switchDim(String d) {
        // Choosing the shown dimension keeps the view; a real switch clears the ruler and any
        // stroke in progress, since both are in this dimension's coordinates.
        if (d.equals(dim)) return;
        dim = d;
        ruler.clear();
        current = null;
        Minecraft mc = Minecraft.getInstance();
        if (session.isLive() && mc.player != null && mc.level != null
            && d.equals(mc.level.dimension().identifier().toString())) {
            view.cx = mc.player.getX();
            view.cz = mc.player.getZ();
        } else {
            // centre on the average position of the dimension's markers, or the origin
            double sx = 0, sz = 0;
            int n = 0;
            for (Marker m : session.markers) {
                if (m.dim.equals(d)) {
                    sx += m.x;
                    sz += m.z;
                    n++;
                }
            }
            // The view centres on the average marker position. For example, markers at x = 100 and
            // x = 300 give cx = 200. With no markers it centres on 0, 0.
            view.cx = n > 0 ? sx / n : 0;
            view.cz = n > 0 ? sz / n : 0;
        }
    }

    private void zoomBy(float factor, double mx, double my) {
        // The new zoom is clamped before view.zoomAt, which gets the pointer position as its
        // anchor. The toolbar and keys pass the screen centre.
        float z = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, view.zoom * factor));
        view.zoomAt(mx, my, z);
    }

    private void createMarker(int x, int y, int z) {
        Marker m = new Marker();
        m.x = x;
        m.y = y;
        m.z = z;
        m.dim = dim;
        // Default name is numbered from the marker count. For example, with 4 markers the new one
        // uses number 5. The marker is added to the session before editing, which is why
        // cancelEdit has to remove it.
        m.name = T.s("marker.default_name", session.markers.size() + 1);
        session.markers.add(m);
        openEdit(m, true);
        Paper.pageTurn();
    }

    /**
     * Ground height: real when the chunk is loaded and the dimension has no ceiling, the player's
     * height otherwise; 64 when the shown dimension is not the live one.
     */
    private int surfaceY(int x, int z) {
        Minecraft mc = Minecraft.getInstance();
        // Only the shown dimension of a live session has real data. Block x and z shifted right by
        // 4 give chunk coordinates, for example x = 37 is chunk 2 and x = −1 is chunk −1.
        if (session.isLive() && mc.level != null && dim.equals(mc.level.dimension().identifier().toString())) {
            if (mc.level.hasChunk(x >> 4, z >> 4) && !mc.level.dimensionType().hasCeiling()) {
                return mc.level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
            }
            if (mc.player != null) return mc.player.getBlockY();
        }
        return 64;
    }

    private void openView(Marker m, boolean center) {
        // Any open edit is committed first, so selecting another marker keeps the changes already
        // typed.
        commitEdit();
        selected = m;
        panel = Panel.VIEW;
        descScroll = 0;
        shotsScroll = 0;
        if (center) centerOn(m);
    }

    private void openEdit(Marker m, boolean isNew) {
        // Asking to edit the marker already being edited does nothing, so the uncommitted copy is
        // not committed and replaced.
        if (panel == Panel.EDIT && working != null && selected == m) return;
        commitEdit();
        selected = m;
        // Edits go to a copy; the real marker changes only through apply in commitEdit.
        working = m.copy();
        workingIsNew = isNew;
        addedFiles.clear();
        removedFiles.clear();
        shotsScroll = 0;
        panel = Panel.EDIT;
        // Before init has run the widgets do not exist yet; init fills them from working later.
        if (nameBox != null) {
            fillWidgets();
            setFocused(nameBox);
            nameBox.moveCursorToEnd(false);
        }
    }

    /** Applies the working copy of the edit panel onto the real marker. */
    private void commitEdit() {
        // Works only in edit mode with both a copy and a target; any other state makes it a no-op,
        // which lets callers call it unconditionally.
        if (panel != Panel.EDIT || working == null || selected == null) return;
        // Coordinate text that is not a whole number keeps the copy's value. For example, "12a"
        // leaves x unchanged and " −40 " becomes −40.
        working.x = parse(xBox.getValue(), working.x);
        working.y = parse(yBox.getValue(), working.y);
        working.z = parse(zBox.getValue(), working.z);
        selected.apply(working);
        // screenshots marked for removal are only deleted physically now
        for (String f : removedFiles) deleteShot(f);
        removedFiles.clear();
        addedFiles.clear();
        working = null;
        workingIsNew = false;
        panel = Panel.NONE;
        session.saveMarkers();
    }

    private void saveAndView() {
        // Keeps the marker before commitEdit clears the panel, then reopens it in the view panel.
        Marker m = selected;
        commitEdit();
        if (m != null) {
            selected = m;
            panel = Panel.VIEW;
        }
        Paper.click();
    }

    private void cancelEdit() {
        // Discards the copy. Files imported in this edit are deleted, while files queued for
        // removal are kept, since the real marker still refers to them. A marker that was just
        // created is removed from the session.
        for (String f : addedFiles) deleteShot(f); // imported but never saved
        addedFiles.clear();
        removedFiles.clear();
        if (workingIsNew && selected != null) {
            session.markers.remove(selected);
            selected = null;
            panel = Panel.NONE;
        } else {
            panel = selected != null ? Panel.VIEW : Panel.NONE;
        }
        working = null;
        workingIsNew = false;
        setFocused(null);
    }

    private void closePanel() {
        commitEdit();
        panel = Panel.NONE;
        selected = null;
        setFocused(null);
    }

    private void confirmDelete(Marker m) {
        if (m == null) return;
        // After confirmation, removes the marker and deletes its files and those of any working
        // copy, which may include files imported during an unfinished edit.
        confirm(T.tr("confirm.delete_marker", m.name.isEmpty() ? T.s("marker.unnamed") : m.name), () -> {
            session.markers.remove(m);
            for (String f : m.screenshots) deleteShot(f);
            if (working != null) {
                for (String f : working.screenshots) deleteShot(f);
            }
            working = null;
            workingIsNew = false;
            selected = null;
            panel = Panel.NONE;
            setFocused(null);
            session.saveMarkers();
        });
    }

    private void deleteShot(String file) {
        Path p = session.screenshot(file);
        // The deletion runs on Storage.IO; a file that is already gone is not an error, and other
        // failures are only logged.
        Storage.IO.execute(() -> {
            try {
                Files.deleteIfExists(p);
            } catch (IOException ex) {
                Storage.LOG.warn("Failed to delete {}", p, ex);
            }
        });
    }

    /**
     * Imports into the session's screenshot folder asynchronously. The resulting name is handled
     * through the Minecraft instance as executor. If the edit ended or moved to another marker
     * meanwhile, the new file is deleted instead of being attached.
     */
    private void importShot(Path source) {
        Marker target = working;
        if (target == null) return;
        ImageCache.importImage(source, session.screenshotsDir()).thenAcceptAsync(name -> {
            if (name == null) return;
            if (working == target) {
                target.screenshots.add(name);
                addedFiles.add(name);
            } else {
                deleteShot(name);
            }
        }, Minecraft.getInstance());
    }

    private void openFileDialog() {
        Path start = Minecraft.getInstance().gameDirectory.toPath().resolve("screenshots");
        // Every chosen path is imported the same way as a picked screenshot.
        FileDialogs.openImages(T.s("shots.dialog_title"), start, paths -> {
            for (Path p : paths) importShot(p);
        });
    }

    /** Imports dropped images as screenshots of the marker being edited. */
    public void onFilesDrop(List<Path> files) {
        // Ignored unless an edit panel is open; only names ending in .png, .jpg or .jpeg, in any
        // case, are imported.
        if (panel != Panel.EDIT || working == null) return;
        for (Path p : files) {
            String n = p.getFileName().toString().toLowerCase(Locale.ROOT);
            if (n.endsWith(".png") || n.endsWith(".jpg") || n.endsWith(".jpeg")) importShot(p);
        }
    }

    // --- drawing ------------------------------------------------------------------------------

    private void undo() {
        // Runs the newest undo action. Both strokes and markers are saved because the entry may
        // have come from the map or from a screenshot annotation.
        Runnable r = undo.poll();
        if (r != null) {
            r.run();
            session.saveStrokes();
            session.saveMarkers();
        }
    }

    private void clearDrawings() {
        List<Stroke> list = session.strokes(dim);
        List<Stroke> copy = new ArrayList<>(list);
        list.clear();
        // The undo entry captures the same list object, so restoring puts the strokes back into
        // the dimension's live list.
        undo.push(() -> list.addAll(copy));
        session.saveStrokes();
    }

    private void eraseAt(double mx, double my) {
        List<Stroke> list = session.strokes(dim);
        // Walks from the end so removing index i does not shift the strokes not yet checked.
        for (int i = list.size() - 1; i >= 0; i--) {
            Stroke s = list.get(i);
            // A stroke is hit when its distance from the pointer is within 6 pixels plus half its
            // width.
            if (view.distanceTo(s, mx, my) <= 6 + s.width / 2.0) {
                list.remove(i);
                if (erased == null) erased = new ArrayList<>();
                erased.add(s);
            }
        }
    }

    // --- input --------------------------------------------------------------------------------

    private void hit(int x, int y, int w, int h, Runnable left) {
        hits.add(new Hit(x, y, w, h, left, null));
    }

    private void hit(int x, int y, int w, int h, Runnable left, Runnable right) {
        hits.add(new Hit(x, y, w, h, left, right));
    }

    private void scroll(int x, int y, int w, int h, DoubleConsumer consumer) {
        scrolls.add(new ScrollArea(x, y, w, h, consumer));
    }

    private void ui(int x, int y, int w, int h) {
        uiRects.add(new int[]{x, y, w, h});
    }

    /**
     * Returns false under any overlay or over any interface rectangle of the previous frame; the
     * first frame has no rectangles, so everything counts as map.
     */
    private boolean mouseOverMap(double mx, double my) {
        if (overlay != Overlay.NONE) return false;
        for (int[] r : lastUiRects) {
            if (Paper.inside(mx, my, r[0], r[1], r[2], r[3])) return false;
        }
        return true;
    }

    private Marker hoveredMarker(double mx, double my) {
        // No marker counts as hovered while markers are hidden, over interface or during a map
        // drag.
        if (!cfg.markersVisible || !mouseOverMap(mx, my) || (pressed && dragging)) return null;
        return view.markerAt(session.markers, dim, mx, my, 16);
    }

    private boolean typing() {
        GuiEventListener f = getFocused();
        // True only when the focused widget is a visible, focused text field; keyPressed then
        // routes keys to it and skips the hotkeys.
        return (f instanceof EditBox e && (e.isFocused() && e.isVisible()))
            || (f instanceof MultiLineEditBox b && (b.isFocused() && b.visible));
    }

    private boolean runHits(double mx, double my, int button) {
        // Walks from the newest hit area down to modalStart, or to 0 without an overlay. The first
        // rectangle containing the pointer consumes the click: button 3 runs its right action, any
        // other button its left one.
        for (int i = hits.size() - 1; i >= Math.max(modalStart, 0); i--) {
            Hit h = hits.get(i);
            if (Paper.inside(mx, my, h.x, h.y, h.w, h.h)) {
                Runnable r = button == 3 ? h.right : h.left;
                if (r != null) r.run();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mx = event.x(), my = event.y();
        int button = event.button();

        // Order matters: an annotation press on the photo is taken first, then the icon search
        // field. Any other click under an overlay goes only to the overlay's hit areas and is
        // consumed even if none matches.
        if (overlay == Overlay.VIEWER && annotationPress(mx, my, button)) return true;

        if (overlay == Overlay.ICONS && iconSearch.isMouseOver(mx, my)) {
            setFocused(iconSearch);
            iconSearch.mouseClicked(event, doubleClick);
            return true;
        }
        if (overlay != Overlay.NONE) {
            runHits(mx, my, button); // anything that is not a button gets swallowed by the blocker
            return true;
        }

        // children first (edit fields, descriptions)
        if (super.mouseClicked(event, doubleClick)) return true;
        // A click that no widget took removes focus from the text fields before the interface hit
        // areas and the map get it.
        setFocused(null);
        if (runHits(mx, my, button)) return true;

        // Nothing in the interface was hit, so a press on the map begins: the start point and view
        // centre are stored for dragging and for telling a click from a drag.
        pressed = true;
        pressButton = button;
        pressX = mx;
        pressY = my;
        pressCX = view.cx;
        pressCZ = view.cz;
        dragging = false;

        if (tool == Tool.DRAW && button == 1) {
            // the stroke starts at the press, before the mouse moves
            double wx = view.wx(mx), wz = view.wz(my);
            int c = COLORS[colorIdx];
            int w = WIDTHS[widthIdx];
            switch (drawTool) {
                // Button 1 with the drawing tool starts the shape at the press point. Line,
                // rectangle and circle start as a zero-length pair of points whose second point
                // follows the drag.
                case PEN -> current = new Stroke(Stroke.PEN, c, w, new double[]{wx, wz});
                case LINE -> current = new Stroke(Stroke.LINE, c, w, new double[]{wx, wz, wx, wz});
                case RECT -> current = new Stroke(Stroke.RECT, c, w, new double[]{wx, wz, wx, wz});
                case CIRCLE -> current = new Stroke(Stroke.CIRCLE, c, w, new double[]{wx, wz, wx, wz});
                case ERASER -> {
                    erased = null;
                    // The eraser starts a new gesture and erases under the press point at once.
                    eraseAt(mx, my);
                }
                default -> {
                }
            }
        }
        return true;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        // A drag that began on the viewer photo goes to the annotation, whatever the map state.
        if (annotPressed) {
            annotationDrag(event.x(), event.y());
            return true;
        }
        if (!pressed) return super.mouseDragged(event, dx, dy);
        double mx = event.x(), my = event.y();

        if (tool == Tool.DRAW && pressButton == 1) {
            if (drawTool == DrawTool.ERASER) {
                eraseAt(mx, my);
            } else if (current != null) {
                double wx = view.wx(mx), wz = view.wz(my);
                if (drawTool == DrawTool.PEN) {
                    double[] p = current.pts;
                    double lx = view.sx(p[p.length - 2]), ly = view.sy(p[p.length - 1]);
                    // A pen point is added only when the pointer is at least 2 screen pixels from
                    // the last point, which limits the point count without losing shape.
                    if (Math.hypot(mx - lx, my - ly) >= 2) current.addPoint(wx, wz);
                } else {
                    // Other shapes keep two points, and dragging moves only the second.
                    current.pts[2] = wx;
                    current.pts[3] = wz;
                }
            }
            return true;
        }

        // Panning starts past 3 pixels. For example, at zoom 2 a drag 40 pixels to the right
        // lowers cx by 20 blocks from its value at the press.
        if (!dragging && Math.hypot(mx - pressX, my - pressY) > 3) dragging = true;
        if (dragging) {
            view.cx = pressCX - (mx - pressX) / view.zoom;
            view.cz = pressCZ - (my - pressY) / view.zoom;
        }
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (annotPressed) {
            annotationRelease();
            return true;
        }
        // Releases not paired with a map press go to the widgets.
        if (!pressed) return super.mouseReleased(event);
        pressed = false;
        double mx = event.x(), my = event.y();

        if (tool == Tool.DRAW && pressButton == 1) {
            if (drawTool == DrawTool.ERASER) {
                // All strokes erased in one gesture become one undo entry, which is added only
                // when something was erased.
                if (erased != null && !erased.isEmpty()) {
                    List<Stroke> list = session.strokes(dim);
                    List<Stroke> removed = erased;
                    undo.push(() -> list.addAll(removed));
                    session.saveStrokes();
                }
                erased = null;
            } else if (current != null) {
                Stroke s = current;
                current = null;
                // Pen strokes are always kept. Other shapes are kept only when their two ends are
                // more than 2 screen pixels apart, so a plain click does not leave an empty shape.
                boolean valid = s.type.equals(Stroke.PEN)
                    || Math.hypot(view.sx(s.pts[2]) - view.sx(s.pts[0]), view.sy(s.pts[3]) - view.sy(s.pts[1])) > 2;
                if (valid) {
                    List<Stroke> list = session.strokes(dim);
                    list.add(s);
                    undo.push(() -> list.remove(s));
                    session.saveStrokes();
                    // Finishing a stroke turns the drawings toggle on, so the new stroke stays
                    // visible after leaving the tool.
                    if (!cfg.drawingsVisible) {
                        cfg.drawingsVisible = true;
                        cfg.save();
                    }
                }
            }
            return true;
        }

        // Only a release without panning counts as a click on the map.
        if (!dragging) onMapClick(mx, my, pressButton);
        dragging = false;
        return true;
    }

    private void onMapClick(double mx, double my, int button) {
        // Markers can only be clicked while they are shown.
        Marker hit = cfg.markersVisible ? view.markerAt(session.markers, dim, mx, my, 16) : null;

        if (tool == Tool.RULER) {
            if (button == 1) {
                // Button 1 with the ruler adds a waypoint, snapped to the centre of the block of a
                // marker under the pointer. Button 3 removes the last waypoint.
                double[] p = hit != null
                    ? new double[]{hit.x + 0.5, hit.z + 0.5}
                    : new double[]{view.wx(mx), view.wz(my)};
                ruler.add(p);
            } else if (button == 3 && !ruler.isEmpty()) {
                ruler.remove(ruler.size() - 1);
            }
            return;
        }
        if (tool == Tool.DRAW) return;

        // Without a tool, button 1 opens a marker or closes the panel on empty map; button 3 opens
        // a marker or creates one at the clicked block, with the height from surfaceY.
        if (button == 1) {
            if (hit != null) {
                openView(hit, false);
                Paper.click();
            } else if (panel != Panel.NONE) {
                closePanel();
            }
        } else if (button == 3) {
            if (hit != null) {
                openView(hit, false);
                Paper.click();
            } else {
                int x = (int) Math.floor(view.wx(mx));
                int z = (int) Math.floor(view.wz(my));
                createMarker(x, surfaceY(x, z), z);
            }
        }
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // overlays other than the screenshot picker and the icon grid swallow the scroll
        if (overlay != Overlay.NONE && overlay != Overlay.PICKER && overlay != Overlay.ICONS) return true;
        // The scroll areas are checked from the newest. An area under the visible description
        // field is skipped when no picker or icon overlay is open, so that field scrolls its own
        // text through super.mouseScrolled.
        for (int i = scrolls.size() - 1; i >= 0; i--) {
            // in reverse: the modal on top registers later and gets first dibs on the scroll
            ScrollArea a = scrolls.get(i);
            if (Paper.inside(mx, my, a.x, a.y, a.w, a.h)
                && !(overlay != Overlay.PICKER && overlay != Overlay.ICONS && getChildAt(mx, my).isPresent()
                && getChildAt(mx, my).get() == descBox && descBox.visible)) {
                a.onScroll.accept(sy);
                return true;
            }
        }
        // Under an open overlay, a scroll that hit no area is consumed here and does not zoom the
        // map.
        if (overlay != Overlay.NONE) return true;
        if (super.mouseScrolled(mx, my, sx, sy)) return true;
        // Each wheel step multiplies zoom by 1.2, anchored at the pointer. For example, two steps
        // up give 1.44 times, and one step down gives about 0.833 times.
        if (mouseOverMap(mx, my)) zoomBy((float) Math.pow(1.2, sy), mx, my);
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int key = event.key();

        // While a confirmation is open, only the two confirm keys and Escape act; every other key
        // is consumed.
        if (overlay == Overlay.CONFIRM) {
            if (key == 40 || key == 88) { // confirm
                overlay = Overlay.NONE;
                if (confirmAction != null) confirmAction.run();
            } else if (event.isEscape()) {
                overlay = Overlay.NONE;
            }
            return true;
        }
        if (overlay == Overlay.VIEWER) {
            // In the viewer, keys 80 and 79 step to the previous and next screenshot. Escape first
            // leaves annotation mode, and only a second Escape or the map key closes the viewer.
            if (key == 80) switchShot(-1);
            else if (key == 79) switchShot(1);
            else if (key == 29 && event.hasControlDown()) undo();
            else if (event.isEscape() && annotating) {
                annotating = false;
                annotCurrent = null;
            } else if (event.isEscape() || ModKeys.OPEN_MAP.matches(event)) overlay = Overlay.NONE;
            return true;
        }
        if (overlay == Overlay.ICONS && !event.isEscape()) {
            // typing starts the icon search by itself
            setFocused(iconSearch);
            // Any key other than Escape goes to the icon search field, which takes focus, so
            // typing filters icons without a click.
            iconSearch.keyPressed(event);
            return true;
        }
        if (overlay != Overlay.NONE) {
            if (event.isEscape()) {
                // In the icon picker, Escape first clears a non-empty search and only closes the
                // picker when the search is empty; in other overlays it closes at once.
                if (overlay == Overlay.ICONS && !iconSearch.getValue().isEmpty()) iconSearch.setValue("");
                else {
                    overlay = Overlay.NONE;
                    setFocused(null);
                }
            }
            return true;
        }
        // While typing in a visible field, Escape only removes focus and every other key goes to
        // the field, so hotkeys do not fire.
        if (typing()) {
            if (event.isEscape()) setFocused(null);
            else return super.keyPressed(event);
            return true;
        }

        // Escape first leaves the active tool; only with no tool does it close the map.
        if (event.isEscape()) {
            if (tool != Tool.NONE) setTool(Tool.NONE);
            else onClose();
            return true;
        }
        if (ModKeys.OPEN_MAP.matches(event)) {
            onClose();
            return true;
        }
        if (ModKeys.MARKER_LIST.matches(event)) {
            listOpen = !listOpen;
            return true;
        }
        if (ModKeys.RULER.matches(event)) {
            setTool(tool == Tool.RULER ? Tool.NONE : Tool.RULER);
            return true;
        }
        if (ModKeys.EDITOR.matches(event)) {
            setTool(tool == Tool.DRAW ? Tool.NONE : Tool.DRAW);
            return true;
        }
        if (ModKeys.TOGGLE_DRAWINGS.matches(event)) {
            toggleDrawings();
            return true;
        }
        if (ModKeys.NEW_MARKER.matches(event)) {
            newMarkerAtPlayer();
            return true;
        }
        if (key == 29 && event.hasControlDown()) { // undo
            undo();
            return true;
        }
        if (key == 42 && tool == Tool.RULER) { // clears all waypoints
            ruler.clear();
            return true;
        }
        if (key == 76 && selected != null) { // deletes the selected marker
            confirmDelete(selected);
            return true;
        }
        if (key == 6) { // centre on the player
            centerOnPlayer();
            return true;
        }
        if (key == 46 || key == 87) { // zoom in
            zoomBy(1.5f, width / 2.0, height / 2.0);
            return true;
        }
        if (key == 45 || key == 86) { // zoom out
            zoomBy(1f / 1.5f, width / 2.0, height / 2.0);
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        // Typed characters in the icon picker always go to its search field; other overlays
        // swallow them.
        if (overlay == Overlay.ICONS) {
            setFocused(iconSearch);
            return iconSearch.charTyped(event);
        }
        if (overlay != Overlay.NONE) return true;
        return super.charTyped(event);
    }

    // --- annotation of the full-screen viewer ---------------------------------------------------

    private String currentShot() {
        // Reads the viewer's name list with the same wrapped index as drawViewer.
        return viewerNames.get(Math.floorMod(viewerIndex, viewerNames.size()));
    }

    /**
     * Starts an annotation only in annotation mode, for button 1, inside the photo rectangle of
     * the last frame; otherwise the click falls through to the overlay's hit areas.
     */
    private boolean annotationPress(double mx, double my, int button) {
        if (!annotating || button != 1 || viewerRect == null
                || !Paper.inside(mx, my, viewerRect[0], viewerRect[1], viewerRect[2], viewerRect[3])) {
            return false;
        }
        annotPressed = true;
        double wx = annotView.wx(mx), wz = annotView.wz(my);
        int c = COLORS[colorIdx];
        // The width is divided by the viewer zoom so it looks as thick as on the map. For example,
        // width 2 at zoom 0.207 becomes round(9.66) = 10 image pixels, and never less than 1.
        int w = Math.max(1, Math.round(WIDTHS[widthIdx] / annotView.zoom));
        switch (drawTool) {
            case PEN -> annotCurrent = new Stroke(Stroke.PEN, c, w, new double[]{wx, wz});
            case LINE -> annotCurrent = new Stroke(Stroke.LINE, c, w, new double[]{wx, wz, wx, wz});
            case RECT -> annotCurrent = new Stroke(Stroke.RECT, c, w, new double[]{wx, wz, wx, wz});
            case CIRCLE -> annotCurrent = new Stroke(Stroke.CIRCLE, c, w, new double[]{wx, wz, wx, wz});
            case ERASER -> {
                erased = null;
                eraseShotAt(mx, my);
            }
            default -> {
            }
        }
        return true;
    }

    private void annotationDrag(double mx, double my) {
        if (drawTool == DrawTool.ERASER) {
            eraseShotAt(mx, my);
            return;
        }
        // Without a stroke in progress (for example after the eraser), a drag does nothing.
        if (annotCurrent == null) return;
        double wx = annotView.wx(mx), wz = annotView.wz(my);
        if (drawTool == DrawTool.PEN) {
            double[] p = annotCurrent.pts;
            // The 2-pixel spacing is measured on screen, like on the map, so the point density
            // does not depend on the photo's scale.
            if (Math.hypot(mx - annotView.sx(p[p.length - 2]), my - annotView.sy(p[p.length - 1])) >= 2) {
                annotCurrent.addPoint(wx, wz);
            }
        } else {
            annotCurrent.pts[2] = wx;
            annotCurrent.pts[3] = wz;
        }
    }

    private void annotationRelease() {
        // The strokes go into the list of the screenshot shown now; the eraser gesture becomes one
        // undo entry.
        annotPressed = false;
        List<Stroke> list = viewerMarker.drawingsFor(currentShot());
        if (drawTool == DrawTool.ERASER) {
            if (erased != null && !erased.isEmpty()) {
                List<Stroke> removed = erased;
                undo.push(() -> list.addAll(removed));
                annotationsChanged();
            }
            erased = null;
            return;
        }
        Stroke s = annotCurrent;
        annotCurrent = null;
        if (s == null) return;
        // As on the map, shapes whose ends are no more than 2 screen pixels apart are dropped.
        boolean valid = s.type.equals(Stroke.PEN)
            || Math.hypot(annotView.sx(s.pts[2]) - annotView.sx(s.pts[0]),
                annotView.sy(s.pts[3]) - annotView.sy(s.pts[1])) > 2;
        if (valid) {
            list.add(s);
            undo.push(() -> list.remove(s));
            annotationsChanged();
        }
    }

    private void eraseShotAt(double mx, double my) {
        List<Stroke> list = viewerMarker.drawingsFor(currentShot());
        for (int i = list.size() - 1; i >= 0; i--) {
            Stroke s = list.get(i);
            // The stroke width is stored in image pixels, so it is converted to screen pixels
            // before being added to the 6-pixel reach.
            if (annotView.distanceTo(s, mx, my) <= 6 + s.width * annotView.zoom / 2) {
                list.remove(i);
                if (erased == null) erased = new ArrayList<>();
                erased.add(s);
            }
        }
    }

    // --- misc ---------------------------------------------------------------------------------

    private static int parse(String s, int fallback) {
        // Surrounding spaces are trimmed; anything else that is not a whole int, including an
        // empty field or one beyond int range, returns the fallback.
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static double dist(double[] a, double[] b) {
        return Math.hypot(b[0] - a[0], b[1] - a[1]);
    }

    private static String fmt(double d) {
        // Distances under 100 show one decimal, larger ones are rounded to whole blocks. For
        // example, 99.94 gives "99.9" and 150.4 gives "150".
        return d >= 100 ? Long.toString(Math.round(d)) : String.format(Locale.ROOT, "%.1f", d);
    }

    private static String fmtInt(double d) {
        return Long.toString(Math.round(d));
    }

    private static Component keyName(KeyMapping k) {
        return k.getTranslatedKeyMessage();
    }

    /**
     * Tool toggles the map mode. DrawTool's order must match the icon array in drawToolBar. Panel
     * and Overlay each hold one value at a time.
     */
    private enum Tool {NONE, RULER, DRAW}

    private enum DrawTool {PEN, LINE, RECT, CIRCLE, ERASER}

    private enum Panel {NONE, VIEW, EDIT}

    private enum Overlay {NONE, ICONS, COLOR, PICKER, VIEWER, CONFIRM, DIMS}
}
