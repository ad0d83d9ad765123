// Stand-in for the game's AdvancementTab (host stub): one advancement tree laid out in a scrollable area.
package net.minecraft.client.gui.screens.advancements;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementNode;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientAdvancements;

public class AdvancementTab {
    static final int INSIDE_WIDTH = 234;
    static final int INSIDE_HEIGHT = 113;
    private static final int COLUMN = 32;
    private static final int ROW = 30;

    private final AdvancementNode rootNode;
    private final Map<AdvancementHolder, AdvancementWidget> widgets = new LinkedHashMap<>();
    private double scrollX;
    private double scrollY;
    private int contentWidth;
    private int contentHeight;
    private int rows;

    AdvancementTab(AdvancementNode rootNode, ClientAdvancements advancements) {
        this.rootNode = rootNode;
        place(rootNode, 0);
        for (AdvancementWidget widget : widgets.values()) {
            widget.setProgress(advancements.getProgress(widget.node().holder()));
            contentWidth = Math.max(contentWidth, widget.x() + AdvancementWidget.SIZE);
            contentHeight = Math.max(contentHeight, widget.y() + AdvancementWidget.SIZE);
        }
        // Centred when it fits, else starting at the top left.
        scrollX = contentWidth <= INSIDE_WIDTH ? (INSIDE_WIDTH - contentWidth) / 2 : 4;
        scrollY = contentHeight <= INSIDE_HEIGHT ? (INSIDE_HEIGHT - contentHeight) / 2 : 4;
    }

    // Depth gives the column; a parent shares the row of its first child; hidden nodes take no place.
    private int place(AdvancementNode node, int depth) {
        // This depth-and-row layout is the stub's own; the game places each frame from the x and y
        // held in its DisplayInfo, which its tree layout fills in.
        DisplayInfo display = node.holder().value().display().orElse(null);
        int firstRow = -1;
        for (AdvancementNode child : node.children()) {
            int row = place(child, display == null ? depth : depth + 1);
            if (firstRow < 0) {
                firstRow = row;
            }
        }
        if (display == null) {
            return firstRow;
        }
        int row = firstRow >= 0 ? firstRow : rows++;
        widgets.put(node.holder(), new AdvancementWidget(node, display, depth * COLUMN, row * ROW));
        return row;
    }

    DisplayInfo display() {
        return rootNode.holder().value().display().orElse(null);
    }

    // Drags move the view while the content is larger than the area.
    void scroll(double dx, double dy) {
        if (contentWidth > INSIDE_WIDTH) {
            scrollX = Math.max(INSIDE_WIDTH - contentWidth - 4, Math.min(4, scrollX + dx));
        }
        if (contentHeight > INSIDE_HEIGHT) {
            scrollY = Math.max(INSIDE_HEIGHT - contentHeight - 4, Math.min(4, scrollY + dy));
        }
    }

    // Lines from each parent to its children, then the frames; (left, top) is the area's corner.
    void drawContents(GuiGraphics graphics, int left, int top) {
        // A solid fill takes the place of the background texture that the game tiles over this
        // area.
        graphics.fill(left, top, left + INSIDE_WIDTH, top + INSIDE_HEIGHT, 0xFF3B2A1E);
        int ox = left + (int) Math.floor(scrollX);
        int oy = top + (int) Math.floor(scrollY);
        int half = AdvancementWidget.SIZE / 2;
        for (AdvancementWidget widget : widgets.values()) {
            AdvancementNode parentNode = widget.node().parent();
            AdvancementWidget parent = parentNode == null ? null : widgets.get(parentNode.holder());
            if (parent != null) {
                int midX = ox + parent.x() + AdvancementWidget.SIZE + 2;
                graphics.fill(ox + parent.x() + AdvancementWidget.SIZE, oy + parent.y() + half - 1, midX + 1, oy + parent.y() + half + 1, 0xFFFFFFFF);
                graphics.fill(midX - 1, Math.min(oy + parent.y(), oy + widget.y()) + half - 1, midX + 1, Math.max(oy + parent.y(), oy + widget.y()) + half + 1, 0xFFFFFFFF);
                graphics.fill(midX - 1, oy + widget.y() + half - 1, ox + widget.x(), oy + widget.y() + half + 1, 0xFFFFFFFF);
            }
        }
        for (AdvancementWidget widget : widgets.values()) {
            widget.draw(graphics, ox, oy);
        }
    }
}
