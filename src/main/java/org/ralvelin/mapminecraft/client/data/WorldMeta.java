/*
 * A saved world or server entry, with the dimension and x,z position last recorded for it.
 */
package org.ralvelin.mapminecraft.client.data;

public class WorldMeta {

    public static final String SERVER = "server";
    public static final String LOCAL = "local";

    public String id = "";
    public String name = "";
    public String type = LOCAL;
    public String address = "";
    public long lastPlayed;
    public String lastDim = "minecraft:overworld";
    public double lastX, lastZ;

    /**
     * Any type other than "server" counts as local.
     */
    public boolean isServer() {
        return SERVER.equals(type);
    }

}
