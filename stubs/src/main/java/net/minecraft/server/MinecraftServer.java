// Stand-in for the game's MinecraftServer (host stub): the integrated server with its levels, players and op levels.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Map<UUID, Integer> opLevels = new HashMap<>();

    public MinecraftServer() {
        for (ResourceKey<Level> key : java.util.List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            levels.put(key, new ServerLevel(this, key));
        }
    }

    // Null for a dimension the server does not have.
    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    // A new player (offline id from the name) in the overworld at 0, 64, 0.
    public ServerPlayer addPlayer(String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(overworld(), new GameProfile(id, name));
        player.setPos(0, 64, 0);
        playerList.add(player);
        return player;
    }

    // 0 for a player who is not an op.
    public int getProfilePermissions(GameProfile profile) {
        return opLevels.getOrDefault(profile.getId(), 0);
    }

    public void setOpLevel(GameProfile profile, int level) {
        opLevels.put(profile.getId(), level);
    }

    // One server tick: each player's inventory is synced to its client, as the game does every tick.
    public void tick() {
        for (ServerPlayer player : playerList.getPlayers()) {
            player.containerMenu.broadcastChanges();
        }
    }
}
