// A stand-in of the game for MapMinecraft, written from the mod's calls; not the game itself.
package net.minecraft.client.input;

import com.mojang.blaze3d.platform.InputConstants;

/** A key press: SDL scancode and modifier bits. */
public record KeyEvent(int key, int scancode, int modifiers) {
    public static final int MOD_CONTROL = 2;

    public boolean isEscape() {
        return key == InputConstants.KEY_ESCAPE;
    }

    public boolean hasControlDown() {
        return (modifiers & MOD_CONTROL) != 0;
    }
}
