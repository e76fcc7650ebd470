// Stand-in for Fabric API's PacketSender.
package net.fabricmc.fabric.api.networking.v1;

/** Only the type: the mod sends through ClientPlayNetworking, never through the JOIN sender. */
public interface PacketSender {
}
