// A stand-in of the game for MapMinecraft, written from the mod's calls; not the game itself.
package net.minecraft.network.chat;

import net.minecraft.util.FormattedCharSequence;

/** A piece of text: literal or translated. */
public interface Component {

    String getString();

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent empty() {
        return literal("");
    }

    default FormattedCharSequence getVisualOrderText() {
        return new FormattedCharSequence(getString());
    }
}
