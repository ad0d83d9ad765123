// Stand-in for the game's AdvancementNode (host stub): one advancement in the tree, with parent and children.
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdvancementNode {
    private final AdvancementHolder holder;
    private final AdvancementNode parent;
    private final List<AdvancementNode> children = new ArrayList<>();

    public AdvancementNode(AdvancementHolder holder, AdvancementNode parent) {
        this.holder = holder;
        this.parent = parent;
        if (parent != null) {
            parent.children.add(this);
        }
    }

    public AdvancementHolder holder() {
        return holder;
    }

    // Null for a root.
    public AdvancementNode parent() {
        return parent;
    }

    public Iterable<AdvancementNode> children() {
        return Collections.unmodifiableList(children);
    }
}
