// A stand-in of the game for MapMinecraft, written from the mod's calls; not the game itself.
package net.minecraft.client.gui.components;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** A one-line text field: typing, Backspace, Delete, cursor keys, a length limit and a responder. */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private boolean bordered = true;
    private boolean textShadow = true;
    private int textColor = 0xFFE0E0E0;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setTextShadow(boolean shadow) {
        this.textShadow = shadow;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) setValue(value);
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String s) {
        value = s.length() > maxLength ? s.substring(0, maxLength) : s;
        cursor = value.length();
        changed();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * The select argument is ignored and there is no selection; in the game, false collapses the
     * selection to the cursor and true extends it.
     */
    public void moveCursorToEnd(boolean select) {
        cursor = value.length();
    }

    private void changed() {
        if (responder != null) responder.accept(value);
    }

    private boolean canConsumeInput() {
        return visible && isFocused() && active;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!canConsumeInput() || Character.isISOControl(event.codepoint())) return false;
        String c = Character.toString(event.codepoint());
        if (value.length() + c.length() <= maxLength) {
            value = value.substring(0, cursor) + c + value.substring(cursor);
            cursor += c.length();
            changed();
        }
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!canConsumeInput()) return false;
        // Only these six keys are handled: there is no Shift selection, no Ctrl word moves, and no
        // copy, cut or paste, all of which the game's field has.
        switch (event.key()) {
            case InputConstants.KEY_BACKSPACE -> {
                if (cursor > 0) {
                    value = value.substring(0, cursor - 1) + value.substring(cursor);
                    cursor--;
                    changed();
                }
            }
            case InputConstants.KEY_DELETE -> {
                if (cursor < value.length()) {
                    value = value.substring(0, cursor) + value.substring(cursor + 1);
                    changed();
                }
            }
            case InputConstants.KEY_LEFT -> cursor = Math.max(0, cursor - 1);
            case InputConstants.KEY_RIGHT -> cursor = Math.min(value.length(), cursor + 1);
            case InputConstants.KEY_HOME -> cursor = 0;
            case InputConstants.KEY_END -> cursor = value.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (!visible || !isMouseOver(event.x(), event.y())) return false;
        int off = bordered ? 4 : 0;
        // The cursor comes from a fixed glyph width per character; the game measures the text with
        // the font.
        cursor = Math.max(0, Math.min(value.length(), (int) Math.round((event.x() - getX() - off) / Font.GLYPH)));
        return true;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mx, int my, float pt) {
        int x = getX(), y = getY();
        if (bordered) {
            g.fill(x - 1, y - 1, x + width + 1, y + height + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
            g.fill(x, y, x + width, y + height, 0xFF000000);
            x += 4;
            y += (height - 8) / 2;
        }
        int fits = Math.max(1, (width - (bordered ? 8 : 0)) / Font.GLYPH);
        int start = Math.max(0, cursor - fits + 1);
        String shown = value.substring(start, Math.min(value.length(), start + fits));
        g.text(font, shown, x, y, textColor, textShadow);
        if (isFocused()) {
            int cx = x + (cursor - start) * Font.GLYPH;
            // The cursor is drawn on every frame while focused; the game's cursor blinks.
            g.fill(cx, y - 1, cx + 1, y + 9, textColor);
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput out) {
        out.add(getMessage());
    }
}
