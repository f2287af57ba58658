// A stand-in of the game for MapMinecraft, written from the mod's calls; not the game itself.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/** Something drawn each frame. */
public interface Renderable {
    void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float pt);
}
