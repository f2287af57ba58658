// A stand-in of the game for MapMinecraft, written from the mod's calls; not the game itself.
package net.fabricmc.fabric.api.networking.v1;

/** Sends packets to the server; the stand-in has no server, so the mod gets one that is never used. */
public interface PacketSender {
}
