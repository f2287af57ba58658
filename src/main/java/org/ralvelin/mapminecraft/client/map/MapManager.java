package org.ralvelin.mapminecraft.client.map;

import it.unimi.dsi.fastutil.longs.LongLinkedOpenHashSet;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.LevelResource;

import org.ralvelin.mapminecraft.client.data.Storage;
import org.ralvelin.mapminecraft.client.data.WorldMeta;

/**
 * Coordinates exploration of the live world: join/disconnect events and a time-budgeted
 * amount of chunk scanning per tick.
 */
public final class MapManager {
	/** Time budget per tick for scanning chunks (3 ms). */
	private static final long SCAN_BUDGET_NS = 3_000_000L;

	private static MapSession live;
	/** Current dimension of the live world, tracked while playing. */
	private static String liveDim;
	/**
	 * Ordered set: a chunk queued twice is scanned once and keeps its earlier place, and
	 * removeFirstLong takes the oldest key first.
	 */
	private static final LongLinkedOpenHashSet queue = new LongLinkedOpenHashSet();
	private static int ticks;

	private MapManager() {
	}

	public static MapSession live() {
		return live;
	}

	public static String liveDim() {
		return liveDim;
	}

	// --- Lifecycle of the live world ------------------------------------------

	public static void onJoin(Minecraft mc) {
		// Any previous session is saved and closed before the new world's session replaces it.
		closeLive();
		WorldMeta meta = resolveMeta(mc);
		live = MapSession.open(meta);
		live.live = true;
		liveDim = null;
		queue.clear();
		live.saveMeta();
	}

	public static void onDisconnect() {
		closeLive();
	}

	private static void closeLive() {
		if (live != null) {
			live.meta.lastPlayed = System.currentTimeMillis();
			live.saveMeta();
			live.saveMarkers();
			live.saveStrokes();
			live.close();
			live = null;
		}
		liveDim = null;
		queue.clear();
	}

	/** Session for the map screen: the live one if it is the same world, otherwise a newly opened one. */
	public static MapSession openForViewing(WorldMeta meta) {
		// Reusing the live session keeps the map screen and exploration working on the same
		// in-memory tiles.
		if (live != null && live.meta.id.equals(meta.id)) {
			return live;
		}
		return MapSession.open(meta);
	}

	// --- Exploration and chunk scanning ---------------------------------------

	public static void onChunkLoad(ClientLevel level, LevelChunk chunk) {
		// Chunk loads for any level other than the current one are ignored.
		if (live == null || level != Minecraft.getInstance().level) {
			return;
		}
		queue.add(MapLayer.pack(chunk.getPos().x(), chunk.getPos().z()));
	}

	public static void tick(Minecraft mc) {
		if (live == null || mc.level == null || mc.player == null) {
			return;
		}
		ClientLevel level = mc.level;
		String dim = level.dimension().identifier().toString();
		// An arithmetic shift by 4 gives the chunk coordinate and floors negatives, e.g. block -1
		// maps to chunk -1.
		int pcx = mc.player.getBlockX() >> 4;
		int pcz = mc.player.getBlockZ() >> 4;

		// Queued keys belong to the old dimension's layer, so they are dropped on a change.
		if (!dim.equals(liveDim)) {
			liveDim = dim;
			queue.clear();
			// The chunks around the player that were already loaded before tracking
			// this dimension won't generate a load event: scan them.
			int r = mc.options.getEffectiveRenderDistance();
			enqueueAround(pcx, pcz, r);
		}

		ticks++;
		// Every 40 ticks (about 2 s at 20 ticks/s), the 5×5 chunks around the player are queued
		// again.
		if (ticks % 40 == 0) {
			// Periodically rescan the chunks close to the player so block changes show up.
			enqueueAround(pcx, pcz, 2);
		}

		MapLayer layer = live.layer(dim);
		long start = System.nanoTime();
		// The budget is checked before each chunk, so one scan may overrun it. Chunks left over
		// stay queued for the next tick.
		while (!queue.isEmpty() && System.nanoTime() - start < SCAN_BUDGET_NS) {
			long k = queue.removeFirstLong();
			int cx = (int) (k >> 32);
			int cz = (int) k;
			if (!level.hasChunk(cx, cz)) {
				continue; // a chunk can be unloaded between queueing and processing.
			}
			LevelChunk chunk = level.getChunk(cx, cz);
			if (!chunk.isEmpty()) {
				ChunkScanner.scan(level, chunk, layer);
			}
		}
		layer.uploadDirty();

		// Position is only updated in memory here. It reaches disk with saveMeta every 1200 ticks
		// or when the session closes.
		if (ticks % 100 == 0) {
			live.meta.lastDim = dim;
			live.meta.lastX = mc.player.getX();
			live.meta.lastZ = mc.player.getZ();
			live.meta.lastPlayed = System.currentTimeMillis();
		}
		if (ticks % 1200 == 0) { // every ~60 s
			live.saveTiles();
			live.saveMeta();
			live.unloadUnused();
		}
	}

	/** Queues the chunks in rings around the given chunk, closest first. */
	private static void enqueueAround(int cx, int cz, int r) {
		// Ring d holds 8·d chunks (1 for d = 0), so r = 2 queues 1 + 8 + 16 = 25.
		for (int d = 0; d <= r; d++) {
			for (int x = -d; x <= d; x++) {
				for (int z = -d; z <= d; z++) {
					if (Math.max(Math.abs(x), Math.abs(z)) == d) {
						queue.add(MapLayer.pack(cx + x, cz + z));
					}
				}
			}
		}
	}

	// --- Identifying the world -----------------------------------------------

	private static WorldMeta resolveMeta(Minecraft mc) {
		WorldMeta meta = new WorldMeta();
		IntegratedServer sp = mc.getSingleplayerServer();
		ServerData sd = mc.getCurrentServer();

		if (sp != null) {
			Path root = sp.getWorldPath(LevelResource.ROOT).toAbsolutePath().normalize();
			// getFileName is null for a filesystem root, hence the "world" fallback.
			String folder = root.getFileName() == null ? "world" : root.getFileName().toString();
			meta.id = "local_" + Storage.sanitize(folder);
			meta.name = sp.getWorldData().getLevelName();
			meta.address = folder;
			meta.type = WorldMeta.LOCAL;
		} else if (sd != null) {
			meta.id = "server_" + Storage.sanitize(sd.ip);
			meta.name = sd.name;
			meta.address = sd.ip;
			meta.type = WorldMeta.SERVER;
		} else {
			meta.id = "unknown";
			meta.name = "Unknown";
			meta.type = WorldMeta.SERVER;
		}

		// Only the last position carries over from stored meta. Name, address and type are rebuilt
		// on each join.
		WorldMeta old = Storage.readJson(Storage.worldDir(meta.id).resolve("meta.json"), WorldMeta.class, null);
		if (old != null) {
			meta.lastDim = old.lastDim;
			meta.lastX = old.lastX;
			meta.lastZ = old.lastZ;
		}
		meta.lastPlayed = System.currentTimeMillis();
		return meta;
	}
}
