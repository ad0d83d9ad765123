/*
 * Server-to-client push of a shared journal's authoritative data and its version. It is sent after
 * accepted saves, rejected stale saves, opens and item returns; handleSync passes both values to
 * an open journal screen.
 */
package com.allevex.memoryjournal.network;

import com.allevex.memoryjournal.journal.JournalData;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** 服务端 → 客户端：下发某共享日记的最新权威数据与版本号。 */
public record JournalSyncPayload(UUID journalId, long version, JournalData data) implements CustomPacketPayload {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("memoryjournal", "journal_sync");
    public static final Type<JournalSyncPayload> TYPE = new Type<>(ID);
    public static final StreamCodec<RegistryFriendlyByteBuf, JournalSyncPayload> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, JournalSyncPayload::journalId,
            ByteBufCodecs.VAR_LONG, JournalSyncPayload::version,
            JournalData.STREAM_CODEC, JournalSyncPayload::data,
            JournalSyncPayload::new);

    @Override
    public Type<JournalSyncPayload> type() { return TYPE; }
}
