// A stand-in of the game for MapMinecraft, written from the mod's calls; not the game itself.
package net.minecraft.client.gui.screens;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * A screen: its children take the input (the focused one the keys), its renderables are
 * drawn over its background. Esc closes it.
 */
public class Screen implements GuiEventListener {
    protected final Component title;
    public int width;
    public int height;
    protected Minecraft minecraft;
    protected Font font;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    private GuiEventListener focused;
    private boolean dragging;

    protected Screen(Component title) {
        this.title = title;
    }

    /** Sizes the screen and builds its widgets anew. */
    public void init(Minecraft mc, int width, int height) {
        this.minecraft = mc;
        this.font = mc.font;
        this.width = width;
        this.height = height;
        children.clear();
        renderables.clear();
        setFocused(null);
        init();
    }

    protected void init() {
    }

    public void removed() {
    }

    public void onClose() {
        minecraft.gui.setScreen(null);
    }

    public boolean isPauseScreen() {
        return true;
    }

    public List<GuiEventListener> children() {
        return children;
    }

    public <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) {
        renderables.add(widget);
        return addWidget(widget);
    }

    protected <T extends GuiEventListener> T addWidget(T widget) {
        children.add(widget);
        return widget;
    }

    /** Darkens the world behind the screen, or covers the menu background with none. */
    public void extractBackground(GuiGraphicsExtractor g, int mx, int my, float pt) {
        // These are flat fills; the game blurs the world behind a screen, or draws its menu
        // panorama when there is no world.
        g.fill(0, 0, width, height, minecraft.level != null ? 0x90101010 : 0xFF303038);
    }

    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float pt) {
        for (Renderable r : renderables) r.extractRenderState(g, mx, my, pt);
    }

    public GuiEventListener getFocused() {
        return focused;
    }

    public void setFocused(GuiEventListener listener) {
        if (focused != null && focused != listener) focused.setFocused(false);
        focused = listener;
        if (listener != null) listener.setFocused(true);
    }

    @Override
    public void setFocused(boolean focused) {
    }

    @Override
    public boolean isFocused() {
        return true;
    }

    public Optional<GuiEventListener> getChildAt(double mx, double my) {
        return children.stream().filter(c -> c.isMouseOver(mx, my)).findFirst();
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (GuiEventListener c : List.copyOf(children)) {
            if (c.mouseClicked(event, doubleClick)) {
                setFocused(c);
                dragging = true;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        dragging = false;
        return getChildAt(event.x(), event.y()).filter(c -> c.mouseReleased(event)).isPresent();
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        return focused != null && dragging && focused.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        return getChildAt(mx, my).filter(c -> c.mouseScrolled(mx, my, sx, sy)).isPresent();
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Esc always closes here; the game first asks shouldCloseOnEsc, and it also moves focus
        // with Tab and the arrow keys, which this stub does not.
        if (event.isEscape()) {
            onClose();
            return true;
        }
        return focused != null && focused.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        return focused != null && focused.charTyped(event);
    }

    /** Files dropped on the window while this screen is open. */
    public void onFilesDrop(List<Path> files) {
    }
}
