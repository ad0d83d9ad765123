/*
 * Client-to-server notice that holds only a journal id. handleClose uses it to take the sending
 * player off that shared journal's viewer list, so later saves are no longer synced to them.
 */
package com.allevex.memoryjournal.network;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Notifies the server that a client closed their journal GUI for this journal id. */
public record JournalClosePayload(UUID journalId) implements CustomPacketPayload {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("memoryjournal", "journal_close");
    public static final Type<JournalClosePayload> TYPE = new Type<>(ID);
    /**
     * Encodes as one UUID; the player comes from the network context, not from the payload.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, JournalClosePayload> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, JournalClosePayload::journalId,
            JournalClosePayload::new);

    @Override
    public Type<JournalClosePayload> type() { return TYPE; }
}
