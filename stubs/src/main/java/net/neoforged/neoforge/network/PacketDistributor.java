// Stand-in for NeoForge's PacketDistributor (host stub): sends a payload through its stream codec to the registered handler.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;
import java.util.concurrent.CompletableFuture;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    // From the client's player (Minecraft.getInstance().player) to its server player.
    public static void sendToServer(CustomPacketPayload payload) {
        LocalPlayer client = Minecraft.getInstance().player;
        if (client == null) throw new IllegalStateException("No client player to send " + payload.type().id());
        deliver(payload, true, client.server());
    }

    // To the player's client twin; a player with no client keeps the payload in received.
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        LocalPlayer client = player.client();
        CustomPacketPayload decoded = deliver(payload, false, client);
        if (client == null) player.received.add(decoded);
    }

    // Encodes and decodes the payload, then runs the handler when there is a receiver.
    private static <T extends CustomPacketPayload> CustomPacketPayload deliver(CustomPacketPayload payload,
            boolean toServer, Player receiver) {
        @SuppressWarnings("unchecked")
        PayloadRegistrar.Registration<T> reg = (PayloadRegistrar.Registration<T>) PayloadRegistrar.find(payload.type().id(), toServer);
        if (reg == null) {
            throw new IllegalStateException("No " + (toServer ? "server-bound" : "client-bound") + " handler for payload " + payload.type().id());
        }
        @SuppressWarnings("unchecked")
        T typed = (T) payload;
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.BUILTIN);
        reg.codec().encode(buf, typed);
        T decoded = reg.codec().decode(buf);
        if (buf.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + payload.type().id() + " left " + buf.readableBytes() + " bytes unread");
        }
        if (receiver == null) return decoded;
        // The client handles what the server sends on its own next tick, as a real connection would,
        // unless it has left that world by then.
        Minecraft mc = Minecraft.getInstance();
        if (toServer) reg.handler().handle(decoded, new Context(receiver));
        else mc.execute(() -> {
            if (mc.player == receiver) reg.handler().handle(decoded, new Context(receiver));
        });
        return decoded;
    }

    private record Context(Player player) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            task.run();
            return CompletableFuture.completedFuture(null);
        }
    }
}
