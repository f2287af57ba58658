// A stand-in of the game for MapMinecraft, written from the mod's calls; not the game itself.
package com.mojang.blaze3d.platform;

import java.util.Locale;

/** Input codes. Keys are SDL scancodes; mouse buttons are 1 left, 2 middle, 3 right. */
public final class InputConstants {
    public static final int KEY_ENTER = 40;
    public static final int KEY_ESCAPE = 41;
    public static final int KEY_BACKSPACE = 42;
    public static final int KEY_DELETE = 76;
    public static final int KEY_RIGHT = 79;
    public static final int KEY_LEFT = 80;
    public static final int KEY_KP_ENTER = 88;
    public static final int KEY_HOME = 74;
    public static final int KEY_END = 77;

    private static final String[] NAMES = new String[90];

    static {
        for (int i = 0; i < 26; i++) NAMES[4 + i] = String.valueOf((char) ('A' + i));
        for (int i = 0; i < 9; i++) NAMES[30 + i] = String.valueOf((char) ('1' + i));
        NAMES[39] = "0";
        String[] named = {"ENTER", "ESCAPE", "BACKSPACE", "TAB", "SPACE", "MINUS", "EQUALS"};
        for (int i = 0; i < named.length; i++) NAMES[40 + i] = named[i];
        NAMES[74] = "HOME";
        NAMES[76] = "DELETE";
        NAMES[77] = "END";
        NAMES[79] = "RIGHT";
        NAMES[80] = "LEFT";
        NAMES[81] = "DOWN";
        NAMES[82] = "UP";
        NAMES[86] = "KP_SUBTRACT";
        NAMES[87] = "KP_ADD";
        NAMES[88] = "KP_ENTER";
    }

    private InputConstants() {}

    public enum Type { KEYBOARD }

    /** The name of a scancode, e.g. "M" or "ESCAPE". */
    public static String name(int key) {
        return key >= 0 && key < NAMES.length && NAMES[key] != null ? NAMES[key] : "KEY_" + key;
    }

    /** The scancode of a key name; -1 when unknown. */
    public static int code(String name) {
        String n = name.toUpperCase(Locale.ROOT);
        for (int i = 0; i < NAMES.length; i++) if (n.equals(NAMES[i])) return i;
        return -1;
    }
}
