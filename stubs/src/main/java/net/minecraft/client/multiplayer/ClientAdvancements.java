// Stand-in for the game's ClientAdvancements (host stub): the advancements the client knows, with the player's progress.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementNode;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.ResourceLocation;

public class ClientAdvancements {
    private final Map<ResourceLocation, AdvancementNode> nodes = new LinkedHashMap<>();
    private final Map<AdvancementHolder, AdvancementProgress> progress = new LinkedHashMap<>();

    // Host side: a parent must be added before its children; an unknown parent makes a root.
    public AdvancementNode add(AdvancementHolder holder, boolean done) {
        AdvancementNode parent = holder.value().parent().map(nodes::get).orElse(null);
        AdvancementNode node = new AdvancementNode(holder, parent);
        nodes.put(holder.id(), node);
        progress.put(holder, new AdvancementProgress(done));
        return node;
    }

    // Tree roots in the order they were added.
    public List<AdvancementNode> roots() {
        List<AdvancementNode> roots = new ArrayList<>();
        for (AdvancementNode node : nodes.values()) {
            if (node.parent() == null) {
                roots.add(node);
            }
        }
        return roots;
    }

    public AdvancementProgress getProgress(AdvancementHolder holder) {
        return progress.getOrDefault(holder, new AdvancementProgress(false));
    }
}
