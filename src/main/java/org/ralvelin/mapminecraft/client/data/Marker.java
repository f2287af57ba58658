/*
 * A map marker with position, display fields, attached screenshot names and per-screenshot
 * drawings. copy gives a duplicate with the same id. apply pulls edited values into an existing
 * marker. Both rebuild the screenshot list and drawing map, so adding or removing entries on one
 * marker does not touch the other.
 */
package org.ralvelin.mapminecraft.client.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Marker {
    public String id = UUID.randomUUID().toString();
    public String name = "";
    public String description = "";
    public String icon = "pin";
    public int color;
    public String dim = "minecraft:overworld";
    public int x, y = 64, z;
    public boolean hidden;
    public long created = System.currentTimeMillis();
    /** Screenshot file names attached to this marker. */
    public List<String> screenshots = new ArrayList<>();
    /** Per-screenshot drawings, keyed by file name. */
    public Map<String, List<Stroke>> shotDrawings = new HashMap<>();

    public Marker copy() {
        Marker m = new Marker();
        m.id = id; m.name = name; m.description = description; m.icon = icon; m.color = color;
        m.dim = dim; m.x = x; m.y = y; m.z = z; m.hidden = hidden; m.created = created;
        m.screenshots = new ArrayList<>(screenshots);
        m.shotDrawings = copyDrawings(shotDrawings);
        return m;
    }

    /**
     * Overwrites every field except id and created, so the target keeps its identity and creation
     * time while taking the edited values.
     */
    public void apply(Marker from) {
        name = from.name; description = from.description; icon = from.icon; color = from.color;
        dim = from.dim; x = from.x; y = from.y; z = from.z; hidden = from.hidden;
        screenshots = new ArrayList<>(from.screenshots);
        shotDrawings = copyDrawings(from.shotDrawings);
    }

    /** Drawings for {@code shot}, created on demand; the returned list is the stored one. */
    public List<Stroke> drawingsFor(String shot) {
        if (shotDrawings == null) shotDrawings = new HashMap<>();
        return shotDrawings.computeIfAbsent(shot, k -> new ArrayList<>());
    }

    /**
     * Builds a fresh map with new lists and drops null or empty entries, so {a=[], b=[s]} becomes
     * {b=[s]}. A null source gives an empty map. The Stroke objects themselves are shared, not
     * cloned.
     */
    private static Map<String, List<Stroke>> copyDrawings(Map<String, List<Stroke>> src) {
        Map<String, List<Stroke>> out = new HashMap<>();
        if (src != null) src.forEach((k, v) -> {
            if (v != null && !v.isEmpty()) out.put(k, new ArrayList<>(v));
        });
        return out;
    }
}
