/*
 * Declares the mod's nine key bindings as static fields. register() fills them, and the client
 * initializer calls it at startup; until then every field is null.
 */
package org.ralvelin.mapminecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;

/**
 * All key bindings, registered via Fabric in one category. Polled with
 * {@code consumeClick()} in the end-client tick.
 */
public final class ModKeys {

    /**
     * Created during class initialisation, so it exists before any key() call refers to it.
     */
    public static final KeyMapping.Category CATEGORY =
            KeyMapping.Category.register(Identifier.fromNamespaceAndPath("mapminecraft", "main"));

    public static KeyMapping OPEN_MAP;
    public static KeyMapping MARKER_LIST;
    public static KeyMapping NEW_MARKER;
    public static KeyMapping TOGGLE_MINIMAP;
    public static KeyMapping MINIMAP_ZOOM_IN;
    public static KeyMapping MINIMAP_ZOOM_OUT;
    public static KeyMapping RULER;
    public static KeyMapping EDITOR;
    public static KeyMapping TOGGLE_DRAWINGS;

    private ModKeys() {}

    public static void register() {
        // Each name becomes the translation key "key.mapminecraft.<name>", and the number is
        // passed as the keyboard key code.
        OPEN_MAP = key("open_map", 16);
        MARKER_LIST = key("marker_list", 13);
        NEW_MARKER = key("new_marker", 5);
        TOGGLE_MINIMAP = key("toggle_minimap", 17);
        MINIMAP_ZOOM_IN = key("minimap_zoom_in", 46);
        MINIMAP_ZOOM_OUT = key("minimap_zoom_out", 45);
        // Acted on only in the map screen.
        RULER = key("ruler", 21);
        EDITOR = key("editor", 10);
        TOGGLE_DRAWINGS = key("toggle_drawings", 11);
    }

    /**
     * Builds the mapping in the shared category, registers it with Fabric and returns the mapping
     * Fabric gives back.
     */
    private static KeyMapping key(String name, int code) {
        return KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.mapminecraft." + name, InputConstants.Type.KEYBOARD, code, CATEGORY));
    }
}
