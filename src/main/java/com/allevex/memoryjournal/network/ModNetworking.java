/*
 * Registers every packet of the journal's network protocol with NeoForge, pairing each payload
 * type and its stream codec with a handler in JournalNetworkHandler. Six payloads travel from
 * client to server (save, open, close, copy, teleport, item transfer); only the journal sync
 * payload travels from server to client.
 */
package com.allevex.memoryjournal.network;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * 网络注册入口。
 *
 * 注册日志的保存、打开、关闭、复印、同步、传送与物品转移数据包。
 */
public final class ModNetworking {

    private ModNetworking() {
    }

    /**
     * Runs when RegisterPayloadHandlersEvent fires. Because the method is static, NeoForge only
     * calls it if the class itself is subscribed to the bus that posts this event.
     */
    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        // Every payload registered below shares protocol version "1". Raising it changes the
        // version that the two sides of a connection compare.
        PayloadRegistrar registrar = event.registrar("1");

        registrar.playToServer(
                SaveJournalPayload.TYPE,
                SaveJournalPayload.STREAM_CODEC,
                JournalNetworkHandler::handleSave
        );

        registrar.playToServer(
                JournalOpenPayload.TYPE,
                JournalOpenPayload.STREAM_CODEC,
                JournalNetworkHandler::handleOpen
        );

        registrar.playToServer(
                JournalClosePayload.TYPE,
                JournalClosePayload.STREAM_CODEC,
                JournalNetworkHandler::handleClose
        );

        registrar.playToServer(
                CreateCopyPayload.TYPE,
                CreateCopyPayload.STREAM_CODEC,
                JournalNetworkHandler::handleCreateCopy
        );

        // The sync payload is the server's reply path, so it is registered with playToClient and
        // handled on the client side.
        registrar.playToClient(
                JournalSyncPayload.TYPE,
                JournalSyncPayload.STREAM_CODEC,
                JournalNetworkHandler::handleSync
        );

        registrar.playToServer(
                TeleportWaypointPayload.TYPE,
                TeleportWaypointPayload.STREAM_CODEC,
                JournalNetworkHandler::handleTeleport
        );

        registrar.playToServer(
                JournalItemTransferPayload.TYPE,
                JournalItemTransferPayload.STREAM_CODEC,
                JournalNetworkHandler::handleItemTransfer
        );
    }
}
