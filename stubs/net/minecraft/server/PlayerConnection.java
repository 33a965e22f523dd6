// Server stand-in.
package net.minecraft.server;

import java.util.*;

public class PlayerConnection {
	public final List<Packet> packets = new ArrayList<Packet>();

	/**
	 * Only appends the packet to packets, where the server's connection sends it to the client.
	 */
	public void sendPacket(Packet packet) {
		packets.add(packet);
	}
}
