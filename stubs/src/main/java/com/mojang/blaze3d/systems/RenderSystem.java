// A stand-in of the game for MapMinecraft, written from the mod's calls; not the game itself.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuSampler;

public final class RenderSystem {
    private static final SamplerCache SAMPLERS = new SamplerCache();

    private RenderSystem() {}

    public static SamplerCache getSamplerCache() {
        return SAMPLERS;
    }

    /** The samplers in use, one per filter. */
    public static final class SamplerCache {
        public GpuSampler getClampToEdge(FilterMode filter) {
            return new GpuSampler(filter);
        }
    }
}
