// A stand-in of the game for MapMinecraft, written from the mod's calls; not the game itself.
package net.minecraft.client.gui.components;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** A text area: typing, Enter, Backspace, a character limit, word wrap and scrolling. */
public class MultiLineEditBox extends AbstractWidget {
    private final Font font;
    private final Builder style;
    private String value = "";
    private int limit = Integer.MAX_VALUE;
    private Consumer<String> listener;
    private double scroll;

    private MultiLineEditBox(Font font, int width, int height, Component message, Builder style) {
        super(0, 0, width, height, message);
        this.font = font;
        this.style = style;
    }

    public static Builder builder() {
        return new Builder();
    }

    public void setCharacterLimit(int limit) {
        this.limit = limit;
    }

    public void setValueListener(Consumer<String> listener) {
        this.listener = listener;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String s) {
        value = s.length() > limit ? s.substring(0, limit) : s;
        if (listener != null) listener.accept(value);
    }

    private void insert(String s) {
        if (value.length() + s.length() <= limit) setValue(value + s);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!visible || !isFocused() || Character.isISOControl(event.codepoint())) return false;
        insert(Character.toString(event.codepoint()));
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!visible || !isFocused()) return false;
        // Text is only added and removed at the end; the game's text area has a movable cursor,
        // selection, arrow keys, and copy and paste.
        if (event.key() == InputConstants.KEY_ENTER || event.key() == InputConstants.KEY_KP_ENTER) insert("\n");
        else if (event.key() == InputConstants.KEY_BACKSPACE && !value.isEmpty()) setValue(value.substring(0, value.length() - 1));
        else return event.key() == InputConstants.KEY_BACKSPACE;
        return true;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // The click is taken without moving any cursor; the game's text area puts its cursor at
        // the clicked character.
        return visible && isMouseOver(event.x(), event.y());
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        int lines = font.split(Component.literal(value), width - 8).size();
        scroll = Math.max(0, Math.min(Math.max(0, lines * 9 + 8 - height), scroll - sy * 9));
        return visible;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mx, int my, float pt) {
        int x = getX(), y = getY();
        if (style.background) g.fill(x, y, x + width, y + height, 0xFF000000);
        if (style.decorations) g.outline(x, y, width, height, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        g.enableScissor(x, y, x + width, y + height);
        if (value.isEmpty() && !isFocused() && style.placeholder != null) {
            g.text(font, style.placeholder, x + 4, y + 4, 0xFF888888, false);
        }
        List<FormattedCharSequence> lines = font.split(Component.literal(value), width - 8);
        int ty = y + 4 - (int) scroll;
        for (FormattedCharSequence l : lines) {
            g.text(font, l, x + 4, ty, style.textColor, style.textShadow);
            ty += 9;
        }
        // The cursor is drawn on every frame after the last line; the game blinks it and draws it
        // at the cursor's place in the text.
        if (isFocused()) {
            int cx = x + 4 + font.width(lines.get(lines.size() - 1));
            g.fill(cx, ty - 10, cx + 1, ty - 1, style.cursorColor);
        }
        g.disableScissor();
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput out) {
        out.add(getMessage());
    }

    /** How the text area looks. */
    public static class Builder {
        private int textColor = 0xFFE0E0E0;
        private int cursorColor = 0xFFD0D0D0;
        private boolean textShadow = true;
        private boolean background = true;
        private boolean decorations = true;
        private Component placeholder;

        public Builder setTextColor(int color) {
            textColor = color;
            return this;
        }

        public Builder setCursorColor(int color) {
            cursorColor = color;
            return this;
        }

        public Builder setTextShadow(boolean shadow) {
            textShadow = shadow;
            return this;
        }

        public Builder setShowBackground(boolean show) {
            background = show;
            return this;
        }

        public Builder setShowDecorations(boolean show) {
            decorations = show;
            return this;
        }

        public Builder setPlaceholder(Component text) {
            placeholder = text;
            return this;
        }

        public MultiLineEditBox build(Font font, int width, int height, Component message) {
            return new MultiLineEditBox(font, width, height, message, this);
        }
    }
}
