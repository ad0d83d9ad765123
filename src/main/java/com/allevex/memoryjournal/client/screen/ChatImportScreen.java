/*
 * Shows chat messages as a scrollable list with a checkbox per row. A left click inside the list
 * toggles a flag in a boolean array that runs parallel to the message list. Done passes the plain
 * text of flagged messages, in list order, to the callback and returns to the parent. Cancel and
 * closing return to the parent without calling the callback. Click handling, scrolling and drawing
 * all read the layout fields computed in init.
 */
package com.allevex.memoryjournal.client.screen;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Lets the player tick chat messages; the selected lines are handed back as plain text. */
public class ChatImportScreen extends Screen {
    private static final int ROW_H = 14;
    private final Screen parent;
    private final List<Component> messages;
    private final Consumer<List<String>> onDone;
    /**
     * Indexed like messages and sized once here, so the message list has to keep its size while
     * the screen is open.
     */
    private final boolean[] checked;
    /**
     * Index of the first visible message, kept between 0 and messages.size() - rowsVisible by
     * mouseScrolled.
     */
    private int scroll = 0;
    private int panelLeft, panelWidth, listTop, listBottom, rowsVisible;

    public ChatImportScreen(Screen parent, List<Component> messages, Consumer<List<String>> onDone) {
        super(Component.translatable("memoryjournal.chat.title"));
        this.parent = parent;
        this.messages = messages;
        this.onDone = onDone;
        this.checked = new boolean[messages.size()];
    }

    @Override
    protected void init() {
        panelWidth = Math.min(340, width - 40);
        panelLeft = (width - panelWidth) / 2;
        listTop = 40;
        listBottom = height - 40;
        // At least one row even on a tiny window; height 240 gives (200 - 40) / 14 = 11 rows.
        rowsVisible = Math.max(1, (listBottom - listTop) / ROW_H);
        int btnY = height - 28;
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> confirm())
                .bounds(panelLeft, btnY, panelWidth / 2 - 4, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), b -> onClose())
                .bounds(panelLeft + panelWidth / 2 + 4, btnY, panelWidth / 2 - 4, 20).build());
    }

    private void confirm() {
        List<String> selected = new ArrayList<>();
        for (int i = 0; i < messages.size(); i++) {
            // getString flattens each component to plain text, dropping its styling.
            if (checked[i]) selected.add(messages.get(i).getString());
        }
        onDone.accept(selected);
        if (this.minecraft != null) this.minecraft.setScreen(parent);
    }

    @Override
    public void onClose() {
        if (this.minecraft != null) this.minecraft.setScreen(parent);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The hit area ends after the last whole visible row rather than at listBottom, matching
        // the drawn panel.
        if (button == 0 && mouseX >= panelLeft && mouseX <= panelLeft + panelWidth
                && mouseY >= listTop && mouseY < listTop + rowsVisible * ROW_H) {
            // With listTop 40 and mouseY 75 the row is 2, so the toggled message is scroll + 2;
            // rows past the end of the list fall through to super.
            int row = (int) ((mouseY - listTop) / ROW_H);
            int index = scroll + row;
            if (index >= 0 && index < messages.size()) {
                checked[index] = !checked[index];
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Each wheel notch moves exactly one message whatever its magnitude; with 30 messages and
        // 11 visible rows, scroll stays within 0 to 19. The event is always consumed.
        int max = Math.max(0, messages.size() - rowsVisible);
        scroll = Math.max(0, Math.min(max, scroll - (int) Math.signum(scrollY)));
        return true;
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The list is drawn in the background pass, so the buttons added in init render on top of
        // it.
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(this.font, this.title, width / 2, 20, 0xFFFFFFFF);
        graphics.fill(panelLeft - 4, listTop - 4, panelLeft + panelWidth + 4, listTop + rowsVisible * ROW_H + 4, 0xC0201812);
        if (messages.isEmpty()) {
            graphics.drawCenteredString(this.font, Component.translatable("memoryjournal.chat.empty"), width / 2, listTop + 10, 0xFFAAAAAA);
        }
        for (int row = 0; row < rowsVisible; row++) {
            int index = scroll + row;
            // Stops early when the list is shorter than the visible rows.
            if (index >= messages.size()) break;
            int y = listTop + row * ROW_H;
            boolean on = checked[index];
            // checkbox
            graphics.fill(panelLeft + 2, y + 2, panelLeft + 12, y + 12, 0xFF000000);
            graphics.fill(panelLeft + 3, y + 3, panelLeft + 11, y + 11, on ? 0xFF4B9E4B : 0xFF555555);
            if (on) graphics.drawString(this.font, "\u2713", panelLeft + 3, y + 2, 0xFFFFFFFF, false);
            // Text is cut to fit beside the checkbox, without wrapping.
            String text = this.font.plainSubstrByWidth(messages.get(index).getString(), panelWidth - 20);
            graphics.drawString(this.font, text, panelLeft + 16, y + 3, 0xFFECECEC, false);
        }
        graphics.drawCenteredString(this.font, Component.translatable("memoryjournal.chat.hint"), width / 2, listTop + rowsVisible * ROW_H + 8, 0xFFBBBBBB);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the screen is open.
        return false;
    }
}
