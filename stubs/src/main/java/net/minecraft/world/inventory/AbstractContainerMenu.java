// Stand-in for the game's AbstractContainerMenu (host stub): the player's open menu; broadcastChanges syncs the inventory.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;

public class AbstractContainerMenu {
    private final Player player;

    public AbstractContainerMenu(Player player) {
        this.player = player;
    }

    // Sends the inventory to the other side, as the game's slot sync does.
    public void broadcastChanges() {
        player.onInventoryBroadcast();
    }
}
