// A stand-in of the game for MapMinecraft, written from the mod's calls; not the game itself.
package net.minecraft.client.server;

import java.nio.file.Path;

import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.WorldData;

/** The singleplayer world being played, saved in its folder under saves/. */
public class IntegratedServer {
    private final Path worldDir;
    private final WorldData data;

    public IntegratedServer(Path worldDir, String levelName) {
        this.worldDir = worldDir;
        this.data = new WorldData(levelName);
    }

    public Path getWorldPath(LevelResource resource) {
        return worldDir.resolve(resource.id());
    }

    public WorldData getWorldData() {
        return data;
    }
}
