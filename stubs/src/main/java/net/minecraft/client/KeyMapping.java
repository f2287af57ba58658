// A stand-in of the game for MapMinecraft, written from the mod's calls; not the game itself.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/** A named key binding; presses with no screen open are counted until consumed. */
public class KeyMapping {
    private final String name;
    private final int key;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int key, Category category) {
        this.name = name;
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public int key() {
        return key;
    }

    /** Counts a press of the bound key. */
    public void click() {
        clickCount++;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean matches(KeyEvent event) {
        return event.key() == key;
    }

    public Component getTranslatedKeyMessage() {
        return Component.literal(InputConstants.name(key));
    }

    /** A group of key bindings in the controls screen. */
    public record Category(Identifier id) {
        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}
