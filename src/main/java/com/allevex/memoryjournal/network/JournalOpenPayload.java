/*
 * Asks the server to open a shared journal by id; handleOpen registers the sender as a viewer and
 * answers with a JournalSyncPayload. The stream codec writes the UUID, the copy flag, and then the
 * optional seed journal data.
 */
package com.allevex.memoryjournal.network;

import com.allevex.memoryjournal.journal.JournalData;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * 打开共享日记：客户端通知服务端手持物品的 journalId，并携带是否为副本及可选的日记数据。
 */
public record JournalOpenPayload(UUID journalId, boolean isCopy, Optional<JournalData> seed) implements CustomPacketPayload {
    /** seed 为 Optional，需手写编解码：先写是否存在，再写数据。 */
    private static final StreamCodec<RegistryFriendlyByteBuf, Optional<JournalData>> SEED_CODEC = StreamCodec.of(
            (buf, seed) -> {
                // The presence flag comes first so the decoder knows whether a JournalData
                // follows; an absent seed costs only this flag.
                buf.writeBoolean(seed.isPresent());
                seed.ifPresent(data -> JournalData.STREAM_CODEC.encode(buf, data));
            },
            buf -> buf.readBoolean() ? Optional.of(JournalData.STREAM_CODEC.decode(buf)) : Optional.empty()
    );

    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("memoryjournal", "journal_open");
    public static final Type<JournalOpenPayload> TYPE = new Type<>(ID);
    /**
     * Field order here is the wire order, with the seed last.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, JournalOpenPayload> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, JournalOpenPayload::journalId,
            ByteBufCodecs.BOOL, JournalOpenPayload::isCopy,
            SEED_CODEC, JournalOpenPayload::seed,
            JournalOpenPayload::new);

    @Override
    public Type<JournalOpenPayload> type() { return TYPE; }
}
