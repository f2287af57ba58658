// A stand-in of the game for MapMinecraft, written from the mod's calls; not the game itself.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Plays sounds; the stand-in has no audio, so a played sound is only logged. */
public class SoundManager {
    private static final Logger LOG = LoggerFactory.getLogger("SoundManager");

    public void play(SimpleSoundInstance sound) {
        LOG.debug("sound {}", sound.sound().location());
    }
}
