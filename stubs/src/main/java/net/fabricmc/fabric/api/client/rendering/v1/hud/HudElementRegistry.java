// A stand-in of the game for MapMinecraft, written from the mod's calls; not the game itself.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

/**
 * The HUD layers in drawing order. The game's own layers are only places to attach to:
 * the stand-in draws no vanilla HUD.
 */
public final class HudElementRegistry {
    /**
     * Only hotbar and chat exist here; Fabric knows every vanilla HUD layer.
     */
    private static final List<Identifier> ORDER = new ArrayList<>(
            List.of(VanillaHudElements.HOTBAR, VanillaHudElements.CHAT));
    private static final Map<Identifier, HudElement> ELEMENTS = new LinkedHashMap<>();

    private HudElementRegistry() {}

    public static void attachElementBefore(Identifier before, Identifier id, HudElement element) {
        int i = ORDER.indexOf(before);
        ORDER.add(i < 0 ? ORDER.size() : i, id);
        ELEMENTS.put(id, element);
    }

    /** Draws the registered layers, in order. */
    public static void render(GuiGraphicsExtractor g, DeltaTracker delta) {
        for (Identifier id : ORDER) {
            HudElement e = ELEMENTS.get(id);
            if (e != null) e.extractRenderState(g, delta);
        }
    }
}
