// A stand-in of the game for MapMinecraft, written from the mod's calls; not the game itself.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** A widget: a rectangle that is drawn, hovered, focused and clicked with the left button. */
public abstract class AbstractWidget implements GuiEventListener, Renderable {
    public boolean visible = true;
    public boolean active = true;
    protected int width;
    protected int height;
    protected boolean isHovered;
    private int x;
    private int y;
    private Component message;
    private boolean focused;
    private Tooltip tooltip;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float pt) {
        if (!visible) return;
        isHovered = isMouseOver(mx, my);
        extractWidgetRenderState(g, mx, my, pt);
        if (isHovered && tooltip != null) {
            g.setTooltipForNextFrame(Minecraft.getInstance().font, tooltip.message(), mx, my);
        }
    }

    protected abstract void extractWidgetRenderState(GuiGraphicsExtractor g, int mx, int my, float pt);

    protected abstract void updateWidgetNarration(NarrationElementOutput out);

    protected void defaultButtonNarrationText(NarrationElementOutput out) {
        out.add(message);
    }

    public void onClick(MouseButtonEvent event, boolean doubleClick) {
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // No click sound is played here, unlike the game's widget, which plays its button-down
        // sound before onClick.
        if (!active || event.button() != 1 || !isMouseOver(event.x(), event.y())) return false;
        onClick(event, doubleClick);
        return true;
    }

    @Override
    public boolean isMouseOver(double mx, double my) {
        return visible && mx >= x && my >= y && mx < x + width && my < y + height;
    }

    public boolean isHoveredOrFocused() {
        return isHovered || focused;
    }

    @Override
    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    @Override
    public boolean isFocused() {
        return focused;
    }

    public void setTooltip(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    public Component getMessage() {
        return message;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
