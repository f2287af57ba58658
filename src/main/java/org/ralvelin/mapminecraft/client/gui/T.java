package org.ralvelin.mapminecraft.client.gui;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.ralvelin.mapminecraft.client.data.Storage;

/** Translation helper: keys resolve via lang files. */
public final class T {

    /**
     * Marker icon catalog (ids + translations), loaded from
     * {@code /assets/mapminecraft/icons.json}.
     */
    public static final List<String> MARKER_ICONS = new ArrayList<>();
    public static final Map<String, Alias> ALIASES = new HashMap<>();
    /** icon id → {ru, en} names. */
    private static final Map<String, String[]> ICON_NAMES = new HashMap<>();

    /** Icon alias: target icon id + forced color. */
    public record Alias(String icon, int color) {}

    static {
        // A missing resource gives a null stream; the reader then throws, and the catch below
        // handles it.
        try (InputStream in = T.class.getResourceAsStream("/assets/mapminecraft/icons.json")) {
            JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject();
            for (JsonElement ie : root.getAsJsonArray("icons")) MARKER_ICONS.add(readIcon(ie.getAsJsonObject()));
            // Hidden icons get names, so iconName resolves them, but they stay out of MARKER_ICONS
            // and never appear in searchIcons results.
            for (JsonElement ie : root.getAsJsonArray("hidden")) readIcon(ie.getAsJsonObject());
            for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("aliases").entrySet()) {
                JsonObject a = e.getValue().getAsJsonObject();
                // Expects a "#RRGGBB" string; the first character is dropped and alpha forced
                // opaque, e.g. "#3366CC" → 0xFF3366CC.
                int color = 0xFF000000 | Integer.parseInt(a.get("color").getAsString().substring(1), 16);
                ALIASES.put(e.getKey(), new Alias(a.get("icon").getAsString(), color));
            }
        } catch (Exception e) {
            Storage.LOG.error("Failed to load the marker icon catalog", e);
            // If parsing fails partway, entries read so far stay; "pin" is added only when no
            // visible icon was read, so the list is never empty.
            if (MARKER_ICONS.isEmpty()) MARKER_ICONS.add("pin");
        }
    }

    private static String readIcon(JsonObject i) {
        String id = i.get("id").getAsString();
        ICON_NAMES.put(id, new String[]{i.get("ru").getAsString(), i.get("en").getAsString()});
        return id;
    }

    private T() {
    }

    public static MutableComponent tr(String key, Object... args) {
        return Component.translatable("mapminecraft." + key, args);
    }

    public static String s(String key, Object... args) {
        return tr(key, args).getString();
    }

    public static String dimName(String dim) {
        return switch (dim) {
            case "minecraft:overworld" -> s("dim.overworld");
            case "minecraft:the_nether" -> s("dim.nether");
            case "minecraft:the_end" -> s("dim.end");
            // Other dimensions show their path without the namespace, e.g. "mymod:caves" →
            // "caves".
            default -> { int i = dim.indexOf(':'); yield i >= 0 ? dim.substring(i + 1) : dim; }
        };
    }

    /** Catalog index by current language: 0 = Russian (also uk, be), 1 = English. */
    private static int langIndex() {
        String lang = Minecraft.getInstance().options.languageCode;
        // A null language code falls back to English.
        return lang != null && (lang.startsWith("ru") || lang.startsWith("uk") || lang.startsWith("be")) ? 0 : 1;
    }

    /** Localized name of an icon, or the id itself if it is not in the catalog. */
    public static String iconName(String icon) {
        String[] n = ICON_NAMES.get(icon);
        return n == null ? icon : n[langIndex()];
    }

    /** Russian adjective endings ("родные" → "родн").
     *  Trim two trailing letters so other forms still find the icon. */
    private static final java.util.regex.Pattern RU_ENDING =
            java.util.regex.Pattern.compile(".*[а-яё](ий|ый|ой|ая|яя|ое|ее|ые|ие)$");

    /**
     * Word-prefix icon search across the id and both name languages. Every query word must
     * prefix-match some word of the icon's haystack.
     */
    public static List<String> searchIcons(String query) {
        List<String> words = new ArrayList<>();
        // An empty or blank query leaves no words, so allMatch is true and every visible icon is
        // returned.
        for (String w : query.toLowerCase(Locale.ROOT).trim().split(" +")) {
            // The length check keeps at least two letters after trimming, e.g. "родные" → "родн".
            if (w.length() >= 4 && RU_ENDING.matcher(w).matches()) w = w.substring(0, w.length() - 2);
            if (!w.isEmpty()) words.add(w);
        }
        List<String> out = new ArrayList<>();
        for (String id : MARKER_ICONS) {
            String[] n = ICON_NAMES.get(id);
            String hay = id + " " + (n == null ? "" : n[0].toLowerCase(Locale.ROOT)
                    + " " + n[1].toLowerCase(Locale.ROOT));
            // Splitting on spaces, underscores and hyphens lets each part of an id match a query
            // word on its own.
            List<String> hayWords = List.of(hay.split("[\\s_-]+"));
            if (words.stream().allMatch(w -> hayWords.stream().anyMatch(h -> h.startsWith(w)))) out.add(id);
        }
        return out;
    }
}
