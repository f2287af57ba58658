// A stand-in of the game for MapMinecraft, written from the mod's calls; not the game itself.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** The game font: fixed glyphs 6 units wide, 9 units from line to line. */
public class Font {
    /**
     * Every glyph is 6 units wide here; the game's font gives each glyph its own width.
     */
    public static final int GLYPH = 6;

    public int width(String s) {
        return s.codePointCount(0, s.length()) * GLYPH;
    }

    public int width(Component c) {
        return width(c.getString());
    }

    public int width(FormattedCharSequence s) {
        return width(s.text());
    }

    /** The longest start of {@code s} that fits in {@code width}. */
    public String plainSubstrByWidth(String s, int width) {
        int n = Math.max(0, Math.min(s.codePointCount(0, s.length()), width / GLYPH));
        return s.substring(0, s.offsetByCodePoints(0, n));
    }

    /** Word-wraps the text into lines no wider than {@code width}; a longer word is cut. */
    public List<FormattedCharSequence> split(Component text, int width) {
        int max = Math.max(1, width / GLYPH);
        List<FormattedCharSequence> out = new ArrayList<>();
        for (String para : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : para.split(" ")) {
                while (word.length() > max) {
                    if (line.length() > 0) {
                        out.add(new FormattedCharSequence(line.toString()));
                        line.setLength(0);
                    }
                    out.add(new FormattedCharSequence(word.substring(0, max)));
                    word = word.substring(max);
                }
                if (line.length() > 0 && line.length() + 1 + word.length() > max) {
                    out.add(new FormattedCharSequence(line.toString()));
                    line.setLength(0);
                }
                if (line.length() > 0) line.append(' ');
                line.append(word);
            }
            out.add(new FormattedCharSequence(line.toString()));
        }
        return out;
    }
}
