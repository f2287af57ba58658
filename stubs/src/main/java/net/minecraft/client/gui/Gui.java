// A stand-in of the game for MapMinecraft, written from the mod's calls; not the game itself.
package net.minecraft.client.gui;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/** The client's screen slot; the GUI is 480 x 270 units. */
public class Gui {
    public static final int WIDTH = 480;
    public static final int HEIGHT = 270;

    private final Minecraft mc;
    private Screen screen;

    public Gui(Minecraft mc) {
        this.mc = mc;
    }

    public Screen screen() {
        return screen;
    }

    /** Closes the old screen, then opens the new one and fires AFTER_INIT. */
    public void setScreen(Screen s) {
        Screen old = screen;
        screen = s;
        if (old != null) old.removed();
        if (s != null && screen == s) {
            s.init(mc, WIDTH, HEIGHT);
            ScreenEvents.AFTER_INIT.fire(l -> l.afterInit(mc, s, WIDTH, HEIGHT));
        }
    }
}
