// A stand-in of the game for MapMinecraft, written from the mod's calls; not the game itself.
package net.fabricmc.fabric.api.client.keymapping.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;

/** Registered key mappings; the host clicks them when their key is pressed with no screen open. */
public final class KeyMappingHelper {
    public static final List<KeyMapping> ALL = new ArrayList<>();

    private KeyMappingHelper() {}

    public static KeyMapping registerKeyMapping(KeyMapping key) {
        ALL.add(key);
        return key;
    }
}
