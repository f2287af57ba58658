// A stand-in of the game for MapMinecraft, written from the mod's calls; not the game itself.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * The title screen with the game's wide menu buttons. In the stand-in they only hold
 * their places: worlds are joined with the launcher's join command.
 */
public class TitleScreen extends Screen {

    public TitleScreen() {
        super(Component.literal("Minecraft"));
    }

    @Override
    protected void init() {
        int y = height / 4 + 48;
        addRenderableWidget(new Button(width / 2 - 100, y, 200, 20, Component.literal("Singleplayer"), () -> {}));
        addRenderableWidget(new Button(width / 2 - 100, y + 24, 200, 20, Component.literal("Multiplayer"), () -> {}));
        addRenderableWidget(new Button(width / 2 - 100, y + 48, 200, 20, Component.literal("Minecraft Realms"), () -> {}));
        addRenderableWidget(new Button(width / 2 - 100, y + 84, 98, 20, Component.literal("Options..."), () -> {}));
        addRenderableWidget(new Button(width / 2 + 2, y + 84, 98, 20, Component.literal("Quit Game"), () -> {}));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float pt) {
        String t = "MINECRAFT";
        g.text(font, t, (width - font.width(t)) / 2, 40, 0xFFFFFFFF, true);
        super.extractRenderState(g, mx, my, pt);
    }
}
