// Stand-in for the game's AdvancementsScreen (host stub): a 252x140 window with one tab per advancement tree.
package net.minecraft.client.gui.screens.advancements;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.advancements.AdvancementNode;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientAdvancements;
import net.minecraft.network.chat.Component;

public class AdvancementsScreen extends Screen {
    private static final int WINDOW_WIDTH = 252;
    private static final int WINDOW_HEIGHT = 140;
    private static final int INSIDE_X = 9;
    private static final int INSIDE_Y = 18;
    private static final int TAB_WIDTH = 28;

    private final ClientAdvancements advancements;
    private final Screen lastScreen;
    private final List<AdvancementTab> tabs = new ArrayList<>();
    private AdvancementTab selectedTab;

    public AdvancementsScreen(ClientAdvancements advancements, Screen lastScreen) {
        super(Component.literal("Advancements"));
        this.advancements = advancements;
        this.lastScreen = lastScreen;
    }

    // One tab per root that has a display; the first is selected.
    @Override
    protected void init() {
        // Tabs are built once per init from what ClientAdvancements holds at that moment, whereas
        // the game's screen listens to ClientAdvancements, updates tabs and progress as they
        // arrive and sends the selected tab to the server.
        tabs.clear();
        for (AdvancementNode root : advancements.roots()) {
            if (root.holder().value().display().isPresent()) {
                tabs.add(new AdvancementTab(root, advancements));
            }
        }
        selectedTab = tabs.isEmpty() ? null : tabs.get(0);
    }

    private int left() {
        return (width - WINDOW_WIDTH) / 2;
    }

    private int top() {
        return (height - WINDOW_HEIGHT) / 2;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        int left = left();
        int top = top();
        // All tabs sit in one row above the window and no hover tooltips are drawn, whereas the
        // game spreads tabs across the window's sides and shows advancement tooltips.
        for (int i = 0; i < tabs.size(); i++) {
            int tx = left + i * TAB_WIDTH;
            graphics.fill(tx, top - 26, tx + TAB_WIDTH - 2, top, tabs.get(i) == selectedTab ? 0xFFC6C6C6 : 0xFF8B8B8B);
            graphics.renderItem(tabs.get(i).display().getIcon(), tx + 5, top - 21);
        }
        graphics.fill(left, top, left + WINDOW_WIDTH, top + WINDOW_HEIGHT, 0xFF1E1E1E);
        graphics.fill(left + 2, top + 2, left + WINDOW_WIDTH - 2, top + WINDOW_HEIGHT - 2, 0xFFC6C6C6);
        String heading = selectedTab == null ? title.getString() : selectedTab.display().getTitle().getString();
        graphics.drawString(font, heading, left + 8, top + 6, 0xFF404040, false);
        int insideLeft = left + INSIDE_X;
        int insideTop = top + INSIDE_Y;
        if (selectedTab == null) {
            graphics.fill(insideLeft, insideTop, insideLeft + AdvancementTab.INSIDE_WIDTH, insideTop + AdvancementTab.INSIDE_HEIGHT, 0xFF000000);
            graphics.drawCenteredString(font, "There doesn't seem to be anything here...", insideLeft + AdvancementTab.INSIDE_WIDTH / 2, insideTop + 50, 0xFFFFFFFF);
            return;
        }
        graphics.enableScissor(insideLeft, insideTop, insideLeft + AdvancementTab.INSIDE_WIDTH, insideTop + AdvancementTab.INSIDE_HEIGHT);
        selectedTab.drawContents(graphics, insideLeft, insideTop);
        graphics.disableScissor();
    }

    // Tab headers switch trees.
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0 && mouseY >= top() - 26 && mouseY < top()) {
            int index = (int) Math.floor((mouseX - left()) / TAB_WIDTH);
            if (mouseX >= left() && index < tabs.size()) {
                selectedTab = tabs.get(index);
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (button == 0 && selectedTab != null) {
            selectedTab.scroll(dragX, dragY);
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (selectedTab != null) {
            selectedTab.scroll(scrollX * 16, scrollY * 16);
        }
        return true;
    }

    @Override
    public void onClose() {
        minecraft.setScreen(lastScreen);
    }
}
