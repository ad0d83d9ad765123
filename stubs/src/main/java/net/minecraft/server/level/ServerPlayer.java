// Stand-in for the game's ServerPlayer (host stub): a player on the integrated server, linked to its client twin if any.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.event.ClientChatReceivedEvent;
import net.neoforged.neoforge.common.NeoForge;

public class ServerPlayer extends Player {
    private LocalPlayer client;

    // Every message shown to this player.
    public final List<Component> messages = new ArrayList<>();
    // Client-bound payloads, kept when this player has no client.
    public final List<CustomPacketPayload> received = new ArrayList<>();

    public ServerPlayer(ServerLevel level, GameProfile profile) {
        super(level, profile);
    }

    // The client twin made by LocalPlayer.join, or null.
    public LocalPlayer client() {
        return client;
    }

    // Host use: links the client twin (LocalPlayer.join calls it).
    public void setClient(LocalPlayer client) {
        this.client = client;
    }

    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        setLevel(level);
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        if (client != null) {
            // The client follows to a level of the same dimension.
            if (!client.level().dimension().equals(level.dimension())) {
                client.setLevel(new ClientLevel(level.dimension()));
                Minecraft mc = Minecraft.getInstance();
                if (mc.player == client) mc.level = client.clientLevel;
            }
            client.setPos(x, y, z);
            client.setYRot(yRot);
            client.setXRot(xRot);
        }
    }

    // Kept in messages; the client shows overlays and fires ClientChatReceivedEvent for chat lines.
    @Override
    public void displayClientMessage(Component message, boolean overlay) {
        messages.add(message);
        if (client == null) return;
        if (!overlay) NeoForge.EVENT_BUS.post(new ClientChatReceivedEvent(message));
        client.displayClientMessage(message, overlay);
    }

    // Server to client slot sync: the client gets copies of every stack.
    @Override
    public void onInventoryBroadcast() {
        if (client == null) return;
        copyInto(getInventory(), client.getInventory());
        copyInto(getEnderChestInventory(), client.getEnderChestInventory());
    }

    private static void copyInto(Container from, Container to) {
        for (int i = 0; i < from.getContainerSize(); i++) {
            to.setItem(i, from.getItem(i).copy());
        }
    }
}
