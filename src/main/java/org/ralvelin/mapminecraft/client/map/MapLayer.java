package org.ralvelin.mapminecraft.client.map;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import org.ralvelin.mapminecraft.client.data.Storage;

/** A map layer: the map tiles of a single dimension. */
public class MapLayer {
	/** Most tiles loaded from disk per frame for rendering. */
	private static final int LOADS_PER_FRAME = 6;
	/** Tiles not used for this long get freed from memory. */
	private static final long UNLOAD_AFTER_MS = 90_000;

	/**
	 * Static, so the per-frame load budget is shared by every layer, not given to each one.
	 */
	private static int frameLoads;

	public final String dim;

	private final String key;
	private final Path dir;
	private final Map<Long, MapTile> tiles = new HashMap<>();
	/** Tiles known to exist on disk, even when not loaded. */
	private final Set<Long> onDisk = new HashSet<>();
	/** Tiles whose files failed to read, so they are not retried. */
	private final Set<Long> broken = new HashSet<>();

	MapLayer(String worldId, String dim, Path dir) {
		this.dim = dim;
		this.dir = dir;
		this.key = Storage.asciiId(worldId) + "/" + Storage.asciiId(dim);
		if (Files.isDirectory(dir)) {
			try (Stream<Path> s = Files.list(dir)) {
				s.forEach(p -> {
					String n = p.getFileName().toString();
					if (!n.endsWith(".png")) {
						return;
					}
					// File names are "x_z.png". Negative coordinates such as "-3_5" still split
					// into two parts, and any other name is skipped.
					String[] parts = n.substring(0, n.length() - 4).split("_");
					if (parts.length != 2) {
						return;
					}
					try {
						onDisk.add(pack(Integer.parseInt(parts[0]), Integer.parseInt(parts[1])));
					} catch (NumberFormatException ignored) {
					}
				});
			} catch (IOException e) {
				Storage.LOG.warn("Failed to list tiles in {}", dir, e);
			}
		}
	}

	public static long pack(int x, int z) {
		// x fills the high 32 bits and z the low 32; the mask stops a negative z from
		// sign-extending over x, e.g. pack(1, -1) = 0x00000001FFFFFFFF. MapManager unpacks with k
		// >> 32 and (int) k.
		return ((long) x << 32) | (z & 0xFFFFFFFFL);
	}

	/** Starts a frame: the budget of loads from disk is renewed. */
	public static void newFrame() {
		frameLoads = 0;
	}

	public boolean isEmpty() {
		return onDisk.isEmpty() && tiles.isEmpty();
	}

	/**
	 * Known tile, even if it has to be loaded from disk. When a tile has yet to be
	 * loaded but the frame has no load budget left, it returns {@code null} and the
	 * caller tries again on the next frame.
	 */
	public MapTile getForRender(int rx, int rz) {
		long k = pack(rx, rz);
		MapTile t = tiles.get(k);
		if (t != null) {
			t.touch();
			return t;
		}
		// Only disk loads use the budget. Cached tiles are always returned, and broken files are
		// never read again.
		if (onDisk.contains(k) && !broken.contains(k) && frameLoads < LOADS_PER_FRAME) {
			frameLoads++;
			return load(rx, rz);
		}
		return null;
	}

	public MapTile getOrCreate(int rx, int rz) {
		long k = pack(rx, rz);
		MapTile t = tiles.get(k);
		// Unlike getForRender, this loads with no budget. A broken or missing tile gets a new
		// blank image in its place.
		if (t == null && onDisk.contains(k) && !broken.contains(k)) {
			t = load(rx, rz);
		}
		if (t == null) {
			t = new MapTile(key, rx, rz, new NativeImage(MapTile.SIZE, MapTile.SIZE, true));
			tiles.put(k, t);
		}
		t.touch();
		return t;
	}

	/** Reads the tile from disk; a file that can't be used is marked broken. */
	private MapTile load(int rx, int rz) {
		long k = pack(rx, rz);
		Path file = dir.resolve(rx + "_" + rz + ".png");
		try (InputStream in = Files.newInputStream(file)) {
			NativeImage img = NativeImage.read(in);
			// MapTile reads and writes pixels assuming a 256×256 RGBA image.
			if (img.getWidth() != MapTile.SIZE || img.getHeight() != MapTile.SIZE
					|| img.format() != NativeImage.Format.RGBA) {
				img.close();
				broken.add(k);
				return null;
			}
			MapTile t = new MapTile(key, rx, rz, img);
			tiles.put(k, t);
			return t;
		} catch (IOException e) {
			Storage.LOG.warn("Failed to load map tile {}", file, e);
			broken.add(k);
			return null;
		}
	}

	public void uploadDirty() {
		for (MapTile t : tiles.values()) {
			t.upload();
		}
	}

	/** Saves the dirty tiles in the background (the snapshot is taken here). */
	public void saveDirty() {
		for (MapTile t : tiles.values()) {
			if (!t.diskDirty) {
				continue;
			}
			// Cleared before the background write so a failed write can set it again.
			t.diskDirty = false;
			NativeImage copy = t.snapshot();
			Path file = dir.resolve(t.rx + "_" + t.rz + ".png");
			// Marked as on disk before the write finishes, so an unloaded tile can still be found
			// later.
			onDisk.add(pack(t.rx, t.rz));
			Storage.IO.execute(() -> {
				try {
					Files.createDirectories(dir);
					copy.writeToFile(file);
				} catch (IOException e) {
					t.diskDirty = true; // written again at the next save
					Storage.LOG.warn("Failed to save map tile {}", file, e);
				} finally {
					copy.close();
				}
			});
		}
	}

	/** Unloads from memory the tiles that haven't been used for a while. */
	public void unloadUnused() {
		long now = System.currentTimeMillis();
		Iterator<MapTile> it = tiles.values().iterator();
		List<MapTile> removed = new ArrayList<>();
		while (it.hasNext()) {
			MapTile t = it.next();
			// Dirty tiles stay in memory until saved, so unsaved pixels are not dropped.
			if (!t.diskDirty && now - t.lastUsed > UNLOAD_AFTER_MS) {
				it.remove();
				removed.add(t);
			}
		}
		removed.forEach(MapTile::release);
	}

	public void close() {
		// Snapshots are taken synchronously inside saveDirty, so releasing the tiles afterwards
		// leaves the pending writes their own copies.
		saveDirty();
		tiles.values().forEach(MapTile::release);
		tiles.clear();
	}
}
