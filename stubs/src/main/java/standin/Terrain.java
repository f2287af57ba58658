// A stand-in of the game for MapMinecraft, written from the mod's calls; not the game itself.
package standin;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;

/**
 * The stand-in's deterministic world: overworld hills with a lake, beaches, stone and snow
 * on a mountain; a Nether floor with lava under a netherrack roof; an End island in the void.
 */
public final class Terrain {
    public static final int SEA = 62;
    static final BlockState GRASS = new BlockState("grass_block", MapColor.GRASS);
    static final BlockState DIRT = new BlockState("dirt", MapColor.DIRT);
    static final BlockState SAND = new BlockState("sand", MapColor.SAND);
    static final BlockState STONE = new BlockState("stone", MapColor.STONE);
    static final BlockState SNOW = new BlockState("snow_block", MapColor.SNOW);
    static final BlockState WATER = new BlockState("water", MapColor.WATER);
    static final BlockState BEDROCK = new BlockState("bedrock", MapColor.STONE);
    static final BlockState NETHERRACK = new BlockState("netherrack", MapColor.NETHER);
    static final BlockState SOUL_SAND = new BlockState("soul_sand", MapColor.COLOR_BROWN);
    static final BlockState LAVA = new BlockState("lava", MapColor.FIRE);
    static final BlockState END_STONE = new BlockState("end_stone", MapColor.SAND);

    private final String dim;
    private final int minY;

    public Terrain(String dim, int minY) {
        this.dim = dim;
        this.minY = minY;
    }

    /** Blocks of one column, as layers from the bottom: layer i ends at tops[i]; air above. */
    public record Column(int minY, int[] tops, BlockState[] states, int ground) {
        public BlockState state(int y) {
            if (y < minY) return BlockState.AIR;
            for (int i = 0; i < tops.length; i++) if (y <= tops[i]) return states[i];
            return BlockState.AIR;
        }

        /** The first free Y above the topmost block that is not air. */
        public int surface() {
            for (int i = tops.length - 1; i >= 0; i--) if (!states[i].isAir()) return tops[i] + 1;
            return minY;
        }
    }

    /** The overworld's ground height: hills, a mountain in the north-west and a lake in the east. */
    static int overworldHeight(int x, int z) {
        // Heights are fixed functions of x and z, so every run builds the same world, unlike
        // Minecraft, whose terrain depends on the world seed.
        double h = 70 + 10 * Math.sin(x / 41.0) * Math.cos(z / 37.0) + 6 * Math.sin((x + 2 * z) / 29.0)
                + 3 * Math.cos((x - z) / 11.0)
                + 45 * Math.exp(-((x + 150.0) * (x + 150) + (z + 120.0) * (z + 120)) / 4000);
        double d = Math.hypot(x - 90, z - 10);
        if (d < 40) h = Math.min(h, SEA - 18 * (1 - d * d / 1600));
        else if (d < 52) h = Math.min(h, SEA + (d - 40) * 0.7);
        return (int) Math.floor(h);
    }

    public Column column(int x, int z) {
        switch (dim) {
            case "minecraft:the_nether" -> {
                int floor = (int) (45 + 12 * Math.sin(x / 23.0) * Math.cos(z / 19.0) + 5 * Math.sin((x - z) / 9.0));
                int roof = (int) (96 + 6 * Math.sin(x / 17.0 + z / 29.0));
                BlockState top = Math.sin(x / 13.0) * Math.sin(z / 15.0) > 0.6 ? SOUL_SAND : NETHERRACK;
                int lava = Math.max(floor, 31);
                return new Column(minY, new int[]{0, floor - 1, floor, lava, roof - 1, 126, 127},
                        new BlockState[]{BEDROCK, NETHERRACK, top, LAVA, BlockState.AIR, NETHERRACK, BEDROCK},
                        lava + 1);
            }
            case "minecraft:the_end" -> {
                double d = Math.hypot(x, z);
                if (d >= 120) return new Column(minY, new int[0], new BlockState[0], 64);
                int top = (int) (60 + 6 * Math.cos(d / 15));
                return new Column(minY, new int[]{(int) (60 - (120 - d) / 3) - 1, top},
                        new BlockState[]{BlockState.AIR, END_STONE}, top + 1);
            }
            default -> {
                int h = overworldHeight(x, z);
                BlockState surface = h <= SEA + 2 ? SAND : h > 100 ? SNOW : h > 88 ? STONE : GRASS;
                BlockState under = h <= SEA + 2 ? SAND : DIRT;
                int water = Math.max(h, SEA);
                return new Column(minY, new int[]{minY, h - 4, h - 1, h, water},
                        new BlockState[]{BEDROCK, STONE, under, surface, WATER}, water + 1);
            }
        }
    }
}
