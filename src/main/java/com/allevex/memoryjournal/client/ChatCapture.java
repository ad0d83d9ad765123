/*
 * Keeps a rolling history of the chat messages the client receives, capped at the newest 200, and
 * returns newest-first snapshots of it. The event handler appends under a lock on the deque, and
 * recent copies the deque under the same lock, so callers get their own list while messages keep
 * arriving.
 */
package com.allevex.memoryjournal.client;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientChatReceivedEvent;

@EventBusSubscriber(value = Dist.CLIENT, modid = "memoryjournal")
public final class ChatCapture {
    private static final int MAX_HISTORY = 200;
    private static final Deque<Component> HISTORY = new ArrayDeque<>();

    private ChatCapture() {
    }

    @SubscribeEvent
    public static void onChatReceived(ClientChatReceivedEvent event) {
        synchronized (HISTORY) {
            HISTORY.addLast(event.getMessage());
            // Trimming from the front after each add means the 201st message pushes out the oldest
            // one.
            while (HISTORY.size() > MAX_HISTORY) {
                HISTORY.removeFirst();
            }
        }
    }

    public static List<Component> recent() {
        List<Component> result;
        synchronized (HISTORY) {
            result = new ArrayList<>(HISTORY);
            // Reversing turns insertion order into newest first.
            Collections.reverse(result);
        }
        return result;
    }
}
