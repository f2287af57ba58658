// A stand-in of the game for MapMinecraft, written from the mod's calls; not the game itself.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** A plain labelled button. */
public class Button extends AbstractWidget {
    private final Runnable onPress;

    /**
     * The game's Button is made through Button.builder and hands itself to its press handler; this
     * stub takes a plain Runnable.
     */
    public Button(int x, int y, int width, int height, Component message, Runnable onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mx, int my, float pt) {
        g.fill(getX(), getY(), getX() + width, getY() + height, isHovered ? 0xFF8A8A8A : 0xFF6F6F6F);
        g.outline(getX(), getY(), width, height, isHovered ? 0xFFFFFFFF : 0xFF000000);
        var font = Minecraft.getInstance().font;
        String s = getMessage().getString();
        g.text(font, s, getX() + (width - font.width(s)) / 2, getY() + (height - 8) / 2, 0xFFFFFFFF, true);
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        onPress.run();
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput out) {
        defaultButtonNarrationText(out);
    }
}
