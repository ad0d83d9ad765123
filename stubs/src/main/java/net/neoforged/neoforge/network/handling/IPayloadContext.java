// Stand-in for NeoForge's IPayloadContext (host stub): who a payload came to or from, and its work queue.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    // The sender on the server, the client's own player on the client.
    Player player();

    // The stand-in is single-threaded: the work runs at once.
    CompletableFuture<Void> enqueueWork(Runnable task);
}
