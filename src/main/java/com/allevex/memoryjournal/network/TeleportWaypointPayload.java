/*
 * Client-to-server request to teleport to a journal waypoint: a dimension name as a string plus x,
 * y and z coordinates. ModNetworking routes it to JournalNetworkHandler::handleTeleport.
 */
package com.allevex.memoryjournal.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record TeleportWaypointPayload(
        String dimension,
        double x,
        double y,
        double z
) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<TeleportWaypointPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("memoryjournal", "teleport_waypoint")
    );

    /**
     * Writes the fields in a fixed order: a UTF-8 string followed by three doubles. Decoding reads
     * them in the same order and passes them to the canonical constructor, so reordering any pair
     * here breaks the protocol.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TeleportWaypointPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8,
                    TeleportWaypointPayload::dimension,
                    ByteBufCodecs.DOUBLE,
                    TeleportWaypointPayload::x,
                    ByteBufCodecs.DOUBLE,
                    TeleportWaypointPayload::y,
                    ByteBufCodecs.DOUBLE,
                    TeleportWaypointPayload::z,
                    TeleportWaypointPayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
