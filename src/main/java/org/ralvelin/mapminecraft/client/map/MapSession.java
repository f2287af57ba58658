/*
 * Loads one world's markers and per-dimension ink strokes from JSON files in its world directory,
 * fills in fields missing from stored markers, and creates one tile layer per dimension the first
 * time it is asked for. Callers change the public marker list and the stroke lists in place, then
 * call the save methods, which pass copies to asynchronous JSON writes. knownDims merges vanilla
 * dimensions, tile folders, marker dimensions and open layers into one ordered tab list. close
 * shuts every layer and forgets it, so a later layer call builds a new one.
 */
package org.ralvelin.mapminecraft.client.map;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import org.ralvelin.mapminecraft.client.data.Marker;
import org.ralvelin.mapminecraft.client.data.Storage;
import org.ralvelin.mapminecraft.client.data.Stroke;
import org.ralvelin.mapminecraft.client.data.WorldMeta;
import org.ralvelin.mapminecraft.client.gui.T;

/**
 * Map data for a single world: metadata, waypoints, vector ink drawings and the map
 * tiles for each dimension. Both the live session and the purely local (viewing)
 * sessions use this class.
 */
public class MapSession {
	public final WorldMeta meta;
	public final Path dir;
	public final List<Marker> markers;
	private final Map<String, List<Stroke>> strokes;
	private final Map<String, MapLayer> layers = new HashMap<>();

	boolean live;

	private MapSession(WorldMeta meta) {
		this.meta = meta;
		this.dir = Storage.worldDir(meta.id);
		this.markers = new ArrayList<>(Storage.readJson(dir.resolve("markers.json"), Storage.MARKER_LIST, List.of()));
		this.strokes = new HashMap<>(Storage.readJson(dir.resolve("drawings.json"), Storage.STROKE_MAP, Map.of()));
		// The map's values are copied into ArrayLists so that the lists strokes() hands out can
		// always be added to.
		this.strokes.replaceAll((k, v) -> new ArrayList<>(v));
		// Stored markers may lack fields, which then arrive null.
		for (Marker m : markers) {
			if (m.screenshots == null) {
				m.screenshots = new ArrayList<>();
			}
			if (m.shotDrawings == null) {
				m.shotDrawings = new HashMap<>();
			}
			if (m.icon == null) {
				m.icon = "pin";
			}
			// Aliased icon names are mapped to their icon, and give the marker
			// their colour if it has none.
			T.Alias alias = T.ALIASES.get(m.icon);
			if (alias != null) {
				m.icon = alias.icon();
				// A colour of 0 counts as unset, so only such markers take the alias colour.
				if (m.color == 0) {
					m.color = alias.color();
				}
			}
		}
	}

	public static MapSession open(WorldMeta meta) {
		return new MapSession(meta);
	}

	public boolean isLive() {
		return live;
	}

	public MapLayer layer(String dim) {
		// Each dimension id gets its own tiles subfolder, named by Storage.dimFolder.
		return layers.computeIfAbsent(dim, d -> new MapLayer(meta.id, d,
				dir.resolve("tiles").resolve(Storage.dimFolder(d))));
	}

	public List<Stroke> strokes(String dim) {
		return strokes.computeIfAbsent(dim, d -> new ArrayList<>());
	}

	// --- Screenshots -----------------------------------------------------

	public Path screenshotsDir() {
		return dir.resolve("screenshots");
	}

	public Path screenshot(String file) {
		return screenshotsDir().resolve(file);
	}

	/**
	 * Dimensions to offer in tabs: the known vanilla ones, those with data, and any that
	 * have markers.
	 */
	public List<String> knownDims() {
		Set<String> out = new LinkedHashSet<>();
		Path tiles = dir.resolve("tiles");
		// Folder names are mapped back to dimension ids for every dimension this session already
		// knows of.
		Map<String, String> folderToDim = new HashMap<>();
		for (String d : List.of("minecraft:overworld", "minecraft:the_nether", "minecraft:the_end")) {
			folderToDim.put(Storage.dimFolder(d), d);
		}
		for (Marker m : markers) {
			folderToDim.put(Storage.dimFolder(m.dim), m.dim);
		}
		folderToDim.put(Storage.dimFolder(meta.lastDim), meta.lastDim);

		List<String> found = new ArrayList<>();
		if (Files.isDirectory(tiles)) {
			try (Stream<Path> s = Files.list(tiles)) {
				s.forEach(p -> {
					String f = p.getFileName().toString();
					// An unknown folder falls back to its name with the first underscore turned
					// into a colon, so "mymod_caves" becomes "mymod:caves".
					found.add(folderToDim.getOrDefault(f, f.replaceFirst("_", ":")));
				});
			} catch (IOException ignored) {
			}
		}
		// Vanilla dimensions come first in fixed order, and only if they have tiles or were
		// visited last; the LinkedHashSet keeps this order and drops later duplicates.
		for (String d : List.of("minecraft:overworld", "minecraft:the_nether", "minecraft:the_end")) {
			if (found.contains(d) || d.equals(meta.lastDim)) {
				out.add(d);
			}
		}
		out.addAll(found);
		for (Marker m : markers) {
			out.add(m.dim);
		}
		layers.keySet().forEach(out::add);
		// With no tiles, markers, layers or vanilla last dimension, a single overworld tab is
		// still offered.
		if (out.isEmpty()) {
			out.add("minecraft:overworld");
		}
		return new ArrayList<>(out);
	}

	/**
	 * Linear search that returns the first marker with this id, or null if none matches.
	 */
	public Marker marker(String id) {
		for (Marker m : markers) {
			if (m.id.equals(id)) {
				return m;
			}
		}
		return null;
	}

	// --- Saving discrete data ---------------------------------------------

	public void saveMarkers() {
		// Copying the list keeps later edits out of the write already queued.
		Storage.writeJsonAsync(dir.resolve("markers.json"), new ArrayList<>(markers));
	}

	public void saveStrokes() {
		Map<String, List<Stroke>> copy = new HashMap<>();
		// Each dimension's list is copied as well, not just the outer map.
		strokes.forEach((k, v) -> copy.put(k, new ArrayList<>(v)));
		Storage.writeJsonAsync(dir.resolve("drawings.json"), copy);
	}

	public void saveMeta() {
		Storage.writeJsonAsync(dir.resolve("meta.json"), meta);
	}

	public void saveTiles() {
		layers.values().forEach(MapLayer::saveDirty);
	}

	public void unloadUnused() {
		layers.values().forEach(MapLayer::unloadUnused);
	}

	public void close() {
		layers.values().forEach(MapLayer::close);
		// Clearing after close means layer() makes fresh layers instead of returning closed ones.
		layers.clear();
	}
}
