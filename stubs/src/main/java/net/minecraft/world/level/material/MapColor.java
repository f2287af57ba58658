// A stand-in of the game for MapMinecraft, written from the mod's calls; not the game itself.
package net.minecraft.world.level.material;

/** The colour a block shows on maps; NONE shows nothing. */
public final class MapColor {
    public static final MapColor NONE = new MapColor(0);
    public static final MapColor GRASS = new MapColor(0x7FB238);
    public static final MapColor SAND = new MapColor(0xF7E9A3);
    public static final MapColor FIRE = new MapColor(0xFF0000);
    public static final MapColor WATER = new MapColor(0x4040FF);
    public static final MapColor STONE = new MapColor(0x707070);
    public static final MapColor DIRT = new MapColor(0x976D4D);
    public static final MapColor SNOW = new MapColor(0xFFFFFF);
    public static final MapColor NETHER = new MapColor(0x700200);
    public static final MapColor COLOR_BROWN = new MapColor(0x664C33);

    public final int col;

    private MapColor(int col) {
        this.col = col;
    }
}
