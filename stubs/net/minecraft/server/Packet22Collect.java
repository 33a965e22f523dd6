// Server stand-in.
package net.minecraft.server;

public class Packet22Collect extends Packet {
	public final int itemId, playerId;

	public Packet22Collect(int itemId, int playerId) {
		this.itemId = itemId;
		this.playerId = playerId;
	}
}
