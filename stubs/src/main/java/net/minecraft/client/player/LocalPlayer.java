// Stand-in for the game's LocalPlayer (host stub): the client's own player, a separate twin of a server player.
package net.minecraft.client.player;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class LocalPlayer extends Player {
    private final ServerPlayer server;

    // The client's level (follows setLevel).
    public ClientLevel clientLevel;
    // The last overlay message (shown above the hotbar).
    public Component overlayMessage;
    // Chat lines shown to this player.
    public final List<Component> messages = new ArrayList<>();

    private LocalPlayer(ClientLevel level, ServerPlayer server) {
        super(level, server.getGameProfile());
        this.server = server;
        this.clientLevel = level;
    }

    // Makes the client twin of a server player: same profile, place and selected slot, inventory synced as copies.
    public static LocalPlayer join(ServerPlayer server) {
        LocalPlayer player = new LocalPlayer(new ClientLevel(server.level().dimension()), server);
        player.setPos(server.getX(), server.getY(), server.getZ());
        player.setYRot(server.getYRot());
        player.setXRot(server.getXRot());
        player.getInventory().selected = server.getInventory().selected;
        server.setClient(player);
        server.containerMenu.broadcastChanges();
        return player;
    }

    @Override
    public void setLevel(Level level) {
        super.setLevel(level);
        clientLevel = (ClientLevel) level;
    }

    public ServerPlayer server() {
        return server;
    }

    @Override
    public void displayClientMessage(Component message, boolean overlay) {
        if (overlay) overlayMessage = message;
        else messages.add(message);
    }

    // Client to server: only the selected hotbar slot, as the game's client sends it.
    @Override
    public void onInventoryBroadcast() {
        server.getInventory().selected = getInventory().selected;
    }
}
