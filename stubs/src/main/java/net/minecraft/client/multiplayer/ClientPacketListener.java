// A stand-in of the game for MapMinecraft, written from the mod's calls; not the game itself.
package net.minecraft.client.multiplayer;

/** The connection to the server. The game's server is not rebuilt: a command is printed. */
public class ClientPacketListener {
    public void sendCommand(String command) {
        System.out.println("command: " + command);
    }
}
