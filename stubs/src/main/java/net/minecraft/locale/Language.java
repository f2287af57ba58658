// A stand-in of the game for MapMinecraft, written from the mod's calls; not the game itself.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** Translations, read from the loaded mods' assets/<mod id>/lang/en_us.json. */
public final class Language {
    private static final Language INSTANCE = new Language();
    private final Map<String, String> entries = new HashMap<>();

    public static Language getInstance() {
        return INSTANCE;
    }

    /** Adds the translations of a mod from the classpath, if it has any. */
    public void load(String modId) {
        // Only en_us is read, even when the game would show another language over it.
        try (InputStream in = Language.class.getResourceAsStream("/assets/" + modId + "/lang/en_us.json")) {
            if (in == null) return;
            for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(
                    new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
                entries.put(e.getKey(), e.getValue().getAsString());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String getOrDefault(String key) {
        return entries.getOrDefault(key, key);
    }
}
