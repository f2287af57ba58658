// A stand-in of the game for MapMinecraft, written from the mod's calls; not the game itself.
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

/** Where a widget tells the narrator what it is. */
public interface NarrationElementOutput {
    void add(Component text);
}
