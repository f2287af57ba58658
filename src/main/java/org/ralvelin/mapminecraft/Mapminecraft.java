package org.ralvelin.mapminecraft;

import net.fabricmc.api.ModInitializer;

public class Mapminecraft implements ModInitializer {

    @Override
    public void onInitialize() {
        // Nothing to do here; the mod's setup happens in MapminecraftClient.
    }
}
