/*
 * A fixed 20×20 title-bar widget that draws a Paper tool icon, highlighted while hovered or
 * focused. On click it calls Paper.pageTurn and then the supplied callback.
 */
package org.ralvelin.mapminecraft.client.gui;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** Flush icon button for the title bar, with the label as tooltip. */
public class TitleButton extends AbstractWidget {
    private final String icon;
    private final Runnable onPress;

    public TitleButton(int x, int y, String icon, Component tooltip, Runnable onPress) {
        // The tooltip text is also the widget message, so default button narration reads it.
        super(x, y, 20, 20, tooltip);
        this.icon = icon;
        this.onPress = onPress;
        setTooltip(Tooltip.create(tooltip));
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mx, int my, float pt) {
        Paper.iconButton(g, Paper.tool(icon), getX(), getY(), 20, isHoveredOrFocused(), false);
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        // Called before the callback, so it still happens when the callback replaces the screen.
        Paper.pageTurn();
        onPress.run();
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput out) {
        defaultButtonNarrationText(out);
    }
}
