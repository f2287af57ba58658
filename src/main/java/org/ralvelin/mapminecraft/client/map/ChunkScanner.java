package org.ralvelin.mapminecraft.client.map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.MapColor;

/**
 * Scans the 16×16 surface of a chunk and writes the resulting map pixels into the map
 * tiles, coloured in the parchment ("papyrus") palette.
 */
public final class ChunkScanner {
	private ChunkScanner() {
	}

	/**
	 * Scans the 16×16 surface of {@code chunk} and writes the map pixels into the
	 * corresponding map tile in {@code layer}. On dimensions without a ceiling this reads
	 * the vanilla heightmap; on ceiling dimensions (Nether) it scans Y from the top down,
	 * through the roof, so the terrain under the roof is mapped instead of the roof itself.
	 */
	public static void scan(ClientLevel level, LevelChunk chunk, MapLayer layer) {
		ChunkPos cp = chunk.getPos();
		int bx = cp.getMinBlockX();
		int bz = cp.getMinBlockZ();
		boolean ceiling = level.dimensionType().hasCeiling();
		int minY = level.getMinY();
		// Start a few blocks below the top of the logical height.
		int ceilingStart = minY + level.dimensionType().logicalHeight() - 10;

		int[] heights = new int[256];
		int[] cols = new int[256];
		int[] depths = new int[256];
		BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
		for (int lz = 0; lz < 16; lz++) {
			for (int lx = 0; lx < 16; lx++) {
				int wx = bx + lx;
				int wz = bz + lz;
				int y;
				if (ceiling) {
					// Descend through the roof until the first block without a map colour
					// (the open space below it) is found.
					y = ceilingStart;
					while (y > minY && colorAt(chunk, level, pos, wx, y, wz) != MapColor.NONE) {
						y--;
					}
					if (y <= minY) {
						y = ceilingStart;
					}
				} else {
					y = chunk.getHeight(Heightmap.Types.WORLD_SURFACE, lx, lz);
				}
				MapColor mc = colorAt(chunk, level, pos, wx, y, wz);
				while (y > minY && mc == MapColor.NONE) {
					y--;
					mc = colorAt(chunk, level, pos, wx, y, wz);
				}
				// Depth beneath the water surface (up to 32), so the map can show
				// how deep the water is.
				int depth = 0;
				if (mc == MapColor.WATER) {
					int yy = y;
					MapColor below = mc;
					while (yy > minY && below == MapColor.WATER && depth < 32) {
						yy--;
						depth++;
						below = colorAt(chunk, level, pos, wx, yy, wz);
					}
				}
				int i = lz * 16 + lx;
				heights[i] = y;
				depths[i] = mc == MapColor.WATER ? Math.max(1, depth) : 0;
				cols[i] = mc == MapColor.NONE ? -1 : mc.col;
			}
		}

		var tile = layer.getOrCreate(bx >> MapTile.SHIFT, bz >> MapTile.SHIFT);
		int ox = bx & (MapTile.SIZE - 1);
		int oz = bz & (MapTile.SIZE - 1);
		for (int lz = 0; lz < 16; lz++) {
			for (int lx = 0; lx < 16; lx++) {
				int i = lz * 16 + lx;
				if (cols[i] < 0) {
					continue; // no colour → leave the pixel as it is
				}
				int wx = bx + lx;
				int wz = bz + lz;
				int h = heights[i];
				// North and west neighbours: inside the chunk they come from the
				// scanned heights, at the chunk edge from the live heightmap.
				int hn = lz > 0 ? heights[i - 16] : neighbourHeight(level, wx, wz - 1, h, ceiling);
				int hw = lx > 0 ? heights[i - 1] : neighbourHeight(level, wx - 1, wz, h, ceiling);
				tile.setPixel(ox + lx, oz + lz, papyrus(cols[i], h, hn, hw, depths[i], wx, wz));
			}
		}
	}

	private static MapColor colorAt(LevelChunk chunk, ClientLevel level, BlockPos.MutableBlockPos pos, int x, int y, int z) {
		pos.set(x, y, z);
		BlockState state = chunk.getBlockState(pos);
		return state.getMapColor(level, pos);
	}

	/**
	 * Height of a column in another chunk — which may not even be loaded yet; then,
	 * and in ceiling dimensions, the fallback is returned.
	 */
	private static int neighbourHeight(ClientLevel level, int x, int z, int fallback, boolean ceiling) {
		if (ceiling || !level.hasChunk(x >> 4, z >> 4)) {
			return fallback;
		}
		return level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
	}

	// --- Papyrus shading & the palette ---------------------------------------
	// Land is shaded by the height step to the northern neighbour, pulled towards a
	// common muted palette and outlined where it crosses an 8-block height band.
	// Water is coloured by its depth with a stipple pattern. Everything is finally
	// tinted towards the parchment colour.
	private static final int PARCH_R = 0xEA, PARCH_G = 0xD8, PARCH_B = 0xAE;

	static int papyrus(int rgb, int h, int hn, int hw, int waterDepth, int wx, int wz) {
		float r, g, b;
		if (waterDepth > 0) {
			// Water reads blue, darkening with its depth (up to 14 blocks).
			float t = Math.min(waterDepth, 14) / 14f;
			r = lerp(120f, 62f, t);
			g = lerp(160f, 98f, t);
			b = lerp(164f, 114f, t);
			// A sparse stipple pattern drawn on water only, based on the world
			// position.
			if ((wz & 3) == 0 && (wx + ((wz >> 2) * 5) & 7) < 3) {
				r *= 0.88f;
				g *= 0.88f;
				b *= 0.9f;
			}
		} else {
			// Landforms read through the shade from the height step plus the
			// contour lines below; the colour is softened towards a common palette.
			r = (rgb >> 16) & 0xFF;
			g = (rgb >> 8) & 0xFF;
			b = rgb & 0xFF;

			float shade = 1.0f + Math.max(-4, Math.min(4, h - hn)) * 0.045f;
			if (h == hn) shade = 0.97f; // flat ground gets a slight shade

			r *= shade;
			g *= shade;
			b *= shade;

			float l = 0.30f * r + 0.59f * g + 0.11f * b;
			r = lerp(r, l * 1.02f + 28f, 0.42f);
			g = lerp(g, l * 0.90f + 16f, 0.42f);
			b = lerp(b, l * 0.68f + 4f, 0.42f);

			// Contour line where the height crosses an 8-block band relative to the
			// north or west neighbour.
			if (Math.floorDiv(h, 8) != Math.floorDiv(hn, 8)
					|| Math.floorDiv(h, 8) != Math.floorDiv(hw, 8)) {
				r *= 0.84f; g *= 0.82f; b *= 0.80f;
			}
		}

		// Everything is tinged with parchment.
		r = lerp(r, PARCH_R, 0.14f);
		g = lerp(g, PARCH_G, 0.14f);
		b = lerp(b, PARCH_B, 0.14f);

		return 0xFF000000 | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
	}

	private static float lerp(float a, float b, float t) {
		return a + (b - a) * t;
	}

	private static int clamp(float v) {
		return Math.max(0, Math.min(255, Math.round(v)));
	}
}
