// Stand-in for the game's AdvancementWidget (host stub): one advancement frame inside a tab.
package net.minecraft.client.gui.screens.advancements;

import net.minecraft.advancements.AdvancementNode;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.advancements.AdvancementType;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.client.gui.GuiGraphics;

public class AdvancementWidget {
    static final int SIZE = 26;

    private final AdvancementNode advancementNode;
    private final DisplayInfo display;
    private AdvancementProgress progress;
    // Position inside the tab, before scrolling.
    private final int x;
    private final int y;

    AdvancementWidget(AdvancementNode advancementNode, DisplayInfo display, int x, int y) {
        this.advancementNode = advancementNode;
        this.display = display;
        this.x = x;
        this.y = y;
    }

    void setProgress(AdvancementProgress progress) {
        this.progress = progress;
    }

    AdvancementNode node() {
        return advancementNode;
    }

    int x() {
        return x;
    }

    int y() {
        return y;
    }

    // Tab-local mouse position against the frame moved by the tab's scroll.
    public boolean isMouseOver(int scrollX, int scrollY, int mouseX, int mouseY) {
        int left = scrollX + x;
        int top = scrollY + y;
        return mouseX >= left && mouseX < left + SIZE && mouseY >= top && mouseY < top + SIZE;
    }

    // Gold when obtained; goals and challenges get a coloured rim.
    void draw(GuiGraphics graphics, int left, int top) {
        boolean done = progress != null && progress.isDone();
        AdvancementType type = display.getType();
        int rim = type == AdvancementType.CHALLENGE ? 0xFF8A3FC0 : type == AdvancementType.GOAL ? 0xFF3F7FC0 : 0xFF202020;
        int inner = done ? 0xFFD8A93A : 0xFF9A9A9A;
        int l = left + x;
        int t = top + y;
        graphics.fill(l, t, l + SIZE, t + SIZE, rim);
        graphics.fill(l + 2, t + 2, l + SIZE - 2, t + SIZE - 2, inner);
        graphics.renderItem(display.getIcon(), l + 5, t + 5);
    }
}
