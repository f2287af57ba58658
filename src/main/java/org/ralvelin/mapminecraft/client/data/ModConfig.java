/*
 * Client settings held as a lazily loaded singleton. get reads the JSON file under the game's
 * config folder on its first call, falls back to defaults, then clamps the indices. save clamps
 * again before writing, so the size and zoom accessors always index inside their fixed tables.
 */
package org.ralvelin.mapminecraft.client.data;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;

public class ModConfig {

    public static final float[] MINIMAP_ZOOMS = {0.5f, 1f, 1.5f, 2f, 3f, 4f};
    public static final int[] MINIMAP_SIZES = {80, 110, 140, 170};

    public boolean minimapEnabled = true;
    public int minimapSizeIndex = 1;
    /**
     * Default index 3 selects zoom 2.
     */
    public int minimapZoomIndex = 3;
    public int minimapCorner = 0;
    public boolean minimapCoords = true;
    public boolean minimapMarkers = true;
    public boolean drawingsVisible = true;
    public boolean markersVisible = true;
    public int markerSort = 0;
    /** Palette id. */
    public String theme = "papyrus";
    public boolean teleport = false;
    /** Whether marker name labels are drawn. */
    public boolean markerLabels = true;

    private static ModConfig instance;

    public static ModConfig get() {
        if (instance == null) {
            instance = Storage.readJson(file(), ModConfig.class, new ModConfig());
            instance.clamp();
        }
        return instance;
    }

    private static Path file() {
        return Minecraft.getInstance().gameDirectory.toPath().resolve("config").resolve("mapminecraft.json");
    }

    private void clamp() {
        // The size index wraps around, so 5 with four sizes becomes 1. The zoom index is pinned to
        // the table ends, so 9 becomes 5 and -2 becomes 0. The corner wraps into 0..3.
        minimapSizeIndex = Math.floorMod(minimapSizeIndex, MINIMAP_SIZES.length);
        minimapZoomIndex = Math.max(0, Math.min(MINIMAP_ZOOMS.length - 1, minimapZoomIndex));
        minimapCorner = Math.floorMod(minimapCorner, 4);
    }

    public void save() {
        clamp();
        Storage.writeJson(file(), this);
    }

    public int minimapSize() {
        return MINIMAP_SIZES[minimapSizeIndex];
    }

    public float minimapZoom() {
        return MINIMAP_ZOOMS[minimapZoomIndex];
    }
}
