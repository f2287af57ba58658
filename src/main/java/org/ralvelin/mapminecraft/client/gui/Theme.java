/*
 * Defines the selectable UI themes as records, each pairing a panel texture and its dark variant
 * with two flags and a palette of colour ints. PAPYRUS is built directly with its own texture
 * paths. Every other entry in ALL goes through of(), which derives both paths from the theme id.
 * byId looks a theme up in ALL and falls back to PAPYRUS.
 */
package org.ralvelin.mapminecraft.client.gui;

import java.util.List;

import net.minecraft.resources.Identifier;

/**
 * A selectable UI theme: panel texture pair (normal + dark), background polarity,
 * ornate flag and an ink/accent palette.
 */
public record Theme(
        String id,
        Identifier panel,
        Identifier panelDark,
        boolean darkBg,
        boolean ornate,
        int ink,
        int inkSoft,
        int accent,
        int accentLight,
        int cream,
        int disabled,
        int hint,
        int vignette) {

    /**
     * Default theme. Its textures sit directly under textures/gui rather than the themes folder,
     * so it is not built through of(). Palette ints are ARGB with full alpha, except vignette,
     * which holds only RGB.
     */
    public static final Theme PAPYRUS = new Theme("papyrus",
            tex("textures/gui/parchment.png"), tex("textures/gui/parchment_dark.png"),
            false, true,
            0xFF3A2616, 0xFF6B4A2B, 0xFFB88C2C, 0xFFEACA6C, 0xFFF6ECD0, 0xFF8A7A62, 0xFF9A8A70, 0x2A1A0C);

    /**
     * byId searches in this order, so PAPYRUS is checked first.
     */
    public static final List<Theme> ALL = List.of(
            PAPYRUS,
            of("stone", false, true,
                    0xFF1E1E1E, 0xFF464646, 0xFFB88C2C, 0xFFEACA6C,
                    0xFFD8D8D6, 0xFF6E6E6E, 0xFF7A7A78, 0x202020),
            of("deepslate", true, true,
                    0xFFE8E8EC, 0xFFB4B4BE, 0xFF4FD6C8, 0xFFA8F0E8, 0xFF2E2E34, 0xFF80808A, 0xFF8A8A94, 0x101014),
            of("modern_light", false, false,
                    0xFF1F2328, 0xFF59636E, 0xFF2F6FEB, 0xFF8FB4FF, 0xFFFFFFFF, 0xFF9AA1A9, 0xFF9AA1A9, 0x30343A),
            of("modern_dark", true, false,
                    0xFFE6E8EB, 0xFFA2AAB4, 0xFF4C9AFF, 0xFF9CC8FF, 0xFF262A31, 0xFF6E7681, 0xFF7D8590, 0x0A0C10),
            of("oak", false, true,
                    0xFF24160A, 0xFF4E3218, 0xFFE0B040, 0xFFFFE08A, 0xFFE8D2A8, 0xFF7A5E3C, 0xFF6E5638, 0x2A1A0C),
            of("nether", true, true,
                    0xFFF6E2D2, 0xFFD8AE98, 0xFFFF9A3C, 0xFFFFD080, 0xFF3A1418, 0xFFA07870, 0xFFB08878, 0x1A0406),
            of("end", false, true,
                    0xFF2A1A3A, 0xFF57406E, 0xFF9A4FD0, 0xFFD6A8FF, 0xFFF2F0C8, 0xFF8E8A6A, 0xFF8A8668, 0x2A2A10));

    /**
     * Texture paths come from the id: "oak" gives textures/gui/themes/oak.png and oak_dark.png in
     * the mapminecraft namespace.
     */
    private static Theme of(String id, boolean darkBg, boolean ornate, int ink, int inkSoft,
                            int accent, int accentLight, int cream, int disabled, int hint, int vignette) {
        return new Theme(id,
                tex("textures/gui/themes/" + id + ".png"),
                tex("textures/gui/themes/" + id + "_dark.png"),
                darkBg, ornate, ink, inkSoft, accent, accentLight, cream, disabled, hint, vignette);
    }

    private static Identifier tex(String path) {
        return Identifier.fromNamespaceAndPath("mapminecraft", path);
    }

    /**
     * Linear scan over ALL. An unknown or null id matches nothing and yields PAPYRUS, so callers
     * always get a theme.
     */
    public static Theme byId(String id) {
        for (Theme t : ALL) if (t.id.equals(id)) return t;
        return PAPYRUS;
    }
}
