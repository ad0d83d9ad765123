/*
 * Carries a request to copy the journal held in one hand. It sends the journal id and a flag
 * saying whether the journal is in the main hand. handleCreateCopy finds the stack through that
 * hand flag and reads the id from the stack itself.
 */
package com.allevex.memoryjournal.network;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record CreateCopyPayload(UUID journalId, boolean mainHand) implements CustomPacketPayload {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("memoryjournal", "create_copy");
    public static final Type<CreateCopyPayload> TYPE = new Type<>(ID);
    /**
     * Composite field order is the wire order, UUID first and then the hand flag, so the encoder
     * and decoder must both use this one codec.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CreateCopyPayload> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC,
            CreateCopyPayload::journalId,
            ByteBufCodecs.BOOL,
            CreateCopyPayload::mainHand,
            CreateCopyPayload::new);

    @Override
    public Type<CreateCopyPayload> type() {
        return TYPE;
    }
}
