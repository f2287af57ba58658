// A stand-in of the game for MapMinecraft, written from the mod's calls; not the game itself.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/** A layer of the in-game HUD. */
public interface HudElement {
    void extractRenderState(GuiGraphicsExtractor g, DeltaTracker delta);
}
