// Stand-in for Fabric API's PacketSender: only a type; the stand-in client passes null (no connection).
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
