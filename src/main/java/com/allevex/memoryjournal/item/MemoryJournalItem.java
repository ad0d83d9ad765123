/*
 * Item whose use opens the journal screen on the client through the client hooks, passing along
 * the hand and the stack held in it. On both sides it answers with a success result that carries
 * the same stack unchanged.
 */
package com.allevex.memoryjournal.item;

import com.allevex.memoryjournal.client.ClientJournalHooks;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class MemoryJournalItem extends Item {
    public MemoryJournalItem(Properties properties) {
        super(properties);
    }

    /** Opens the journal screen on the client; the server only learns of changes through saves. */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Only the client opens a screen; the server side just returns the result below.
        if (level.isClientSide()) {
            ClientJournalHooks.openJournal(hand, stack);
        }
        // sidedSuccess reports SUCCESS on the client and CONSUME on the server, so the stack stays
        // in the hand and both sides treat the use as handled.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }
}
