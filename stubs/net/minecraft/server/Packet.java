// Server stand-in.
package net.minecraft.server;

public abstract class Packet {
}
