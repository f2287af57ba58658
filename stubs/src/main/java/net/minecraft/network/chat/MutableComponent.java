// A stand-in of the game for MapMinecraft, written from the mod's calls; not the game itself.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Locale;

import net.minecraft.locale.Language;

/** Literal text or a translation key with arguments, followed by appended components. */
public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private int color;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent append(Component c) {
        siblings.add(c);
        return this;
    }

    public MutableComponent withColor(int color) {
        this.color = color;
        return this;
    }

    /** The colour set with {@link #withColor}, 0 when none. */
    public int color() {
        return color;
    }

    @Override
    public String getString() {
        StringBuilder b = new StringBuilder(key == null ? text : translate());
        for (Component c : siblings) b.append(c.getString());
        return b.toString();
    }

    /** The translation with its %s and %1$s arguments filled in; the key when it can't be. */
    private String translate() {
        Object[] a = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            a[i] = args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]);
        }
        try {
            return String.format(Locale.ROOT, Language.getInstance().getOrDefault(key), a);
        } catch (IllegalFormatException e) {
            return key;
        }
    }

    @Override
    public String toString() {
        return getString();
    }
}
