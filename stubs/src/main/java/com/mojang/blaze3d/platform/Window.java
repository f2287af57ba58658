// A stand-in of the game for MapMinecraft, written from the mod's calls; not the game itself.
package com.mojang.blaze3d.platform;

/** The game window. The stand-in opens none: its handle is 0, which SDL takes as "no parent". */
public class Window {
    public long handle() {
        return 0L;
    }
}
