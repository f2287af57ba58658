// A stand-in of the game for MapMinecraft, written from the mod's calls; not the game itself.
package net.minecraft.resources;

/** A namespaced id, written "namespace:path". */
public record Identifier(String namespace, String path) {

    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }

    public static Identifier withDefaultNamespace(String path) {
        return new Identifier("minecraft", path);
    }

    /** Parses "namespace:path"; a bare path is in the minecraft namespace. */
    public static Identifier parse(String s) {
        int i = s.indexOf(':');
        return i < 0 ? withDefaultNamespace(s) : new Identifier(s.substring(0, i), s.substring(i + 1));
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
