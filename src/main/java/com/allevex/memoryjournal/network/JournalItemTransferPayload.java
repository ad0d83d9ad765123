/*
 * Client request to move a real item into or out of a journal. The mode picks the direction:
 * consume takes the stack out of an inventory slot, and return gives a placed stack back. The
 * server acts on it only when the consume-on-paste config is on.
 */
package com.allevex.memoryjournal.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public record JournalItemTransferPayload(int mode, int slot, boolean mainHand, ItemStack stack)
        implements CustomPacketPayload {
    /**
     * These mode codes are what handleItemTransfer checks; any other value does nothing there.
     */
    public static final int MODE_CONSUME = 0;
    public static final int MODE_RETURN = 1;

    public static final Type<JournalItemTransferPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("memoryjournal", "journal_item_transfer"));
    public static final StreamCodec<RegistryFriendlyByteBuf, JournalItemTransferPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, JournalItemTransferPayload::mode,
                    ByteBufCodecs.VAR_INT, JournalItemTransferPayload::slot,
                    ByteBufCodecs.BOOL, JournalItemTransferPayload::mainHand,
                    ItemStack.OPTIONAL_STREAM_CODEC,
                    JournalItemTransferPayload::stack,
                    JournalItemTransferPayload::new);

    /**
     * Copies the stack so later changes to the client's stack cannot alter the payload; the slot
     * is only a hint, and the server searches the inventory when the slot no longer matches.
     */
    public static JournalItemTransferPayload consume(int slot, boolean mainHand, ItemStack stack) {
        return new JournalItemTransferPayload(MODE_CONSUME, slot, mainHand, stack.copy());
    }

    public static JournalItemTransferPayload takeBack(boolean mainHand, ItemStack stack) {
        // Slot is -1 because a return never reads it; the server puts the given stack into any
        // free space or drops it.
        return new JournalItemTransferPayload(MODE_RETURN, -1, mainHand, stack.copy());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
