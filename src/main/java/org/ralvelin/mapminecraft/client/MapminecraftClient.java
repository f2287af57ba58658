/*
 * Sets up the mod's client side once at startup. It registers the key bindings, forwards joins,
 * disconnects, client shutdown and chunk loads to MapManager, adds the minimap to the HUD, and
 * puts two entry buttons on the title screen. After setup, most of the work runs in onTick at the
 * end of every client tick. onTick applies the saved theme, advances MapManager and then turns
 * queued key presses into screen openings or config changes. The theme is applied lazily by
 * whichever comes first, a tick or a screen init, and a static flag keeps it from being applied
 * twice.
 */
package org.ralvelin.mapminecraft.client;

import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientChunkEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.resources.Identifier;

import org.ralvelin.mapminecraft.client.data.ModConfig;
import org.ralvelin.mapminecraft.client.gui.MapScreen;
import org.ralvelin.mapminecraft.client.gui.MinimapHud;
import org.ralvelin.mapminecraft.client.gui.Paper;
import org.ralvelin.mapminecraft.client.gui.SettingsScreen;
import org.ralvelin.mapminecraft.client.gui.T;
import org.ralvelin.mapminecraft.client.gui.Theme;
import org.ralvelin.mapminecraft.client.gui.TitleButton;
import org.ralvelin.mapminecraft.client.gui.WorldsScreen;
import org.ralvelin.mapminecraft.client.map.MapManager;

/**
 * Wires the mod into the client: lifecycle events, per-tick work, the minimap
 * HUD, the key bindings, and the entry buttons on the title screen.
 */
public class MapminecraftClient implements ClientModInitializer {

    /**
     * Set to true before Paper.apply runs, so the theme from the config is applied at most once
     * per run.
     */
    private static boolean themeLoaded;

    @Override
    public void onInitializeClient() {
        // Must come before the first tick, because onTick reads the static ModKeys fields and they
        // stay null until register() fills them.
        ModKeys.register();

        // Join/leave.
        ClientPlayConnectionEvents.JOIN.register((h, s, mc) -> mc.execute(() -> MapManager.onJoin(mc)));
        // The join and disconnect handlers are queued onto the client thread with mc.execute. The
        // stopping handler calls onDisconnect directly.
        ClientPlayConnectionEvents.DISCONNECT.register((h, mc) -> mc.execute(MapManager::onDisconnect));
        ClientLifecycleEvents.CLIENT_STOPPING.register(mc -> MapManager.onDisconnect());

        // Capture + per-tick work.
        ClientChunkEvents.CHUNK_LOAD.register(MapManager::onChunkLoad);
        // Runs once at the end of every client tick.
        ClientTickEvents.END_CLIENT_TICK.register(this::onTick);

        // Minimap, attached before the chat layer.
        HudElementRegistry.attachElementBefore(VanillaHudElements.CHAT,
                Identifier.fromNamespaceAndPath("mapminecraft", "minimap"), new MinimapHud());

        // Entry buttons on the title screen only.
        ScreenEvents.AFTER_INIT.register((mc, screen, w, h) -> {
            // Screen init and the tick both call loadTheme, so the theme is in place for whichever
            // happens first.
            loadTheme();
            if (screen instanceof TitleScreen) addAtlasButton(screen, w);
        });
    }

    private static void loadTheme() {
        if (!themeLoaded) {
            themeLoaded = true;
            Paper.apply(Theme.byId(ModConfig.get().theme));
        }
    }

    /**
     * Order per tick: theme, then MapManager.tick, then key handling, so the key handlers act
     * after this tick's map update.
     */
    private void onTick(Minecraft mc) {
        loadTheme();
        MapManager.tick(mc);
        ModConfig cfg = ModConfig.get();

        // consumeClick returns true once per queued press, so each loop drains every press from
        // this tick. The map opens only when no other screen is showing.
        while (ModKeys.OPEN_MAP.consumeClick()) {
            if (mc.gui.screen() == null) MapScreen.openLive(mc);
        }
        while (ModKeys.MARKER_LIST.consumeClick()) {
            if (mc.gui.screen() == null) {
                // openLive can return null, and then the marker list is skipped.
                MapScreen s = MapScreen.openLive(mc);
                if (s != null) s.openMarkerList();
            }
        }
        while (ModKeys.NEW_MARKER.consumeClick()) {
            if (mc.gui.screen() == null) {
                MapScreen s = MapScreen.openLive(mc);
                if (s != null) s.newMarkerAtPlayer();
            }
        }
        while (ModKeys.TOGGLE_MINIMAP.consumeClick()) {
            // Each press flips the flag and saves, so two presses in the same tick cancel out.
            cfg.minimapEnabled = !cfg.minimapEnabled;
            cfg.save();
        }
        while (ModKeys.MINIMAP_ZOOM_IN.consumeClick()) {
            // The index is clamped to the MINIMAP_ZOOMS bounds. A press at the last index leaves
            // it unchanged but still saves.
            cfg.minimapZoomIndex = Math.min(ModConfig.MINIMAP_ZOOMS.length - 1, cfg.minimapZoomIndex + 1);
            cfg.save();
        }
        while (ModKeys.MINIMAP_ZOOM_OUT.consumeClick()) {
            cfg.minimapZoomIndex = Math.max(0, cfg.minimapZoomIndex - 1);
            cfg.save();
        }
        // These act only in the map screen; here their clicks are just drained.
        ModKeys.RULER.consumeClick();
        ModKeys.EDITOR.consumeClick();
        ModKeys.TOGGLE_DRAWINGS.consumeClick();
    }

    /**
     * Adds the atlas button (and, one slot over, the settings button) to the
     * title screen, right of the topmost wide button. If that space is taken,
     * both go to the left of that button instead.
     */
    private static void addAtlasButton(Screen screen, int width) {
        // The screen's own widget list. Adding to it, as done below, is how the two buttons join
        // the title screen.
        List<AbstractWidget> widgets = Screens.getWidgets(screen);

        // The topmost full-width (>=150px) button on the screen; the buttons
        // are placed on its row.
        AbstractWidget anchor = null;
        for (AbstractWidget w : widgets) {
            // A width of 150 or more marks a wide button. The strict < keeps the first one found
            // when two share the top row.
            if (w.getWidth() >= 150 && (anchor == null || w.getY() < anchor.getY())) anchor = w;
        }

        // Places the button 4px right of the anchor. For example, an anchor at x=100 with width
        // 200 gives x=304. With no anchor it falls back to the centre offset at y=100.
        int x = anchor != null ? anchor.getX() + anchor.getWidth() + 4 : width / 2 + 104;
        int y = anchor != null ? anchor.getY() : 100;
        int step = 24;

        // Both 20px slots are tested. If either one collides, the pair is mirrored to the left.
        // With an anchor at x=100, the atlas button goes to 76 and the gear button to 52 (step
        // -24).
        if (overlaps(widgets, x, y) || overlaps(widgets, x + step, y)) {
            x = anchor != null ? anchor.getX() - 24 : width / 2 - 124;
            step = -24;
        }

        Minecraft mc = Minecraft.getInstance();
        // The current title screen is passed to each new screen.
        widgets.add(new TitleButton(x, y, "map", T.tr("atlas.button"),
                () -> mc.gui.setScreen(new WorldsScreen(screen))));
        widgets.add(new TitleButton(x + step, y, "gear", T.tr("tool.settings"),
                () -> mc.gui.setScreen(new SettingsScreen(screen))));
    }

    /**
     * Tests whether a 20x20 box at (x, y) intersects any widget. The comparisons are strict, so a
     * box that only touches a widget's edge does not count.
     */
    private static boolean overlaps(List<AbstractWidget> widgets, int x, int y) {
        for (AbstractWidget w : widgets) {
            if (x < w.getX() + w.getWidth() && x + 20 > w.getX()
                    && y < w.getY() + w.getHeight() && y + 20 > w.getY()) return true;
        }
        return false;
    }
}
