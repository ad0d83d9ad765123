/*
 * A modal dialog that shows one labelled EditBox per Field with Done and Cancel buttons, and
 * passes the edited strings to onDone in field order. The panel is centred and its width follows
 * the widest initial or current value. render calls relayoutIfNeeded each frame, so typing a
 * longer value widens the boxes and buttons in place without rebuilding the widgets. init,
 * relayoutIfNeeded and renderBackground share the same geometry (contentTop, contentLeft, ROW
 * spacing and the +22 offset). Both buttons return to the parent screen, and only Done calls
 * onDone.
 */
package com.allevex.memoryjournal.client.screen;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Width-adaptive modal input dialog. The panel width is computed from the
 * longest input text so longer values don't clip. All vertical numbers
 * are derived from {@link #fields} so adding more rows pushes the OK button
 * down accordingly.
 */
public class InputDialogScreen extends Screen {
    /**
     * maxLength caps the box's text; the two-argument form uses 512.
     */
    public record Field(Component label, String initial, int maxLength) {
        public Field(Component label, String initial) { this(label, initial, 512); }
    }

    /**
     * Mutable because contentLeft reads it, so it has to be updated before any left edge is
     * computed.
     */
    private int fieldW = 230;
    /**
     * Each field takes 36 px: the label at y, then the 16 px box at y+10.
     */
    private static final int ROW        = 36;

    private final Screen parent;
    private final List<Field> fields;
    private final Consumer<List<String>> onDone;
    private final List<EditBox> boxes = new ArrayList<>();
    private Button okButton;
    private Button cancelButton;

    public InputDialogScreen(Screen parent, Component title, List<Field> fields,
                             Consumer<List<String>> onDone) {
        super(title);
        this.parent = parent;
        this.fields = fields;
        this.onDone = onDone;
    }

    /**
     * Centres a block of fields*ROW + 70 px; two fields on a 240 px tall screen give (240-142)/2 =
     * 49.
     */
    private int contentTop()  { return (this.height - (fields.size() * ROW + 70)) / 2; }
    private int contentLeft() { return (this.width  - fieldW) / 2; }

    /** Compute the field width to fit the longest initial and typed value.
     *  Clamped so a very long value can't make the panel wider than the screen. */
    private int desiredFieldWidth() {
        int maxW = 0;
        for (Field f : fields) {
            maxW = Math.max(maxW, this.font.width(f.initial()));
        }
        for (EditBox box : boxes) {
            maxW = Math.max(maxW, this.font.width(box.getValue()));
        }
        // The upper bound is screen width minus 60, capped at 420 and never below 200; width 854
        // gives 420.
        int upper = Math.max(200, Math.min(420, this.width - 60));
        // Adds 28 px padding with a floor of 180; a 300 px value on a wide screen gives min(420,
        // 328) = 328.
        return Math.min(upper, Math.max(180, maxW + 28));
    }

    @Override
    protected void init() {
        // Because boxes is cleared first, width here comes from initial values only, and each new
        // box starts again from its Field's initial text.
        boxes.clear();
        fieldW = desiredFieldWidth();

        int left = contentLeft();
        int y = contentTop() + 22; // leave room for title + first label

        for (Field f : fields) {
            EditBox box = new EditBox(this.font, left, y + 10, fieldW, 16, f.label());
            box.setMaxLength(f.maxLength());
            box.setValue(f.initial());
            this.addRenderableWidget(box);
            boxes.add(box);
            y += ROW;
        }

        // Buttons sit 8 px below the last row and split fieldW into two halves with an 8 px gap.
        int btnY = y + 8;
        int half = fieldW / 2;
        okButton = Button.builder(Component.translatable("gui.done"), b -> confirm())
                .bounds(left, btnY, half - 4, 20).build();
        cancelButton = Button.builder(Component.translatable("gui.cancel"), b -> onClose())
                .bounds(left + half + 4, btnY, half - 4, 20).build();
        this.addRenderableWidget(okButton);
        this.addRenderableWidget(cancelButton);

        if (!boxes.isEmpty()) this.setInitialFocus(boxes.get(0));
    }

    private void relayoutIfNeeded() {
        int want = desiredFieldWidth();
        // When the width is unchanged, nothing is moved.
        if (want == fieldW) return;
        fieldW = want;
        int left = contentLeft();
        int y = contentTop() + 22;
        for (EditBox box : boxes) {
            box.setX(left);
            box.setY(y + 10);
            box.setWidth(fieldW);
            y += ROW;
        }
        int btnY = y + 8;
        int half = fieldW / 2;
        if (okButton != null) {
            okButton.setX(left);
            okButton.setY(btnY);
            okButton.setWidth(half - 4);
        }
        if (cancelButton != null) {
            cancelButton.setX(left + half + 4);
            cancelButton.setY(btnY);
            cancelButton.setWidth(half - 4);
        }
    }

    private void confirm() {
        List<String> values = new ArrayList<>();
        for (EditBox box : boxes) values.add(box.getValue());
        // onDone runs before the screen switch, and values[i] corresponds to fields[i].
        onDone.accept(values);
        if (this.minecraft != null) this.minecraft.setScreen(parent);
    }

    @Override
    public void onClose() {
        if (this.minecraft != null) this.minecraft.setScreen(parent);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Re-run width layout in case the user grew / shrank a value last frame.
        relayoutIfNeeded();
        // super.render draws the background panel and then the widgets.
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick);
        int left = contentLeft();
        int top  = contentTop();
        // The dark panel extends 10 px past the fields on each side and from 6 px above the title
        // to 60 px below the last row's start.
        g.fill(left - 10, top - 6, left + fieldW + 10, top + fields.size() * ROW + 60, 0xE0201812);
        g.drawCenteredString(this.font, this.title, this.width / 2, top + 2, 0xFFFFFFFF);
        int y = top + 22;
        for (Field f : fields) {
            g.drawString(this.font, f.label(), left, y, 0xFFCFC7B8, false);
            y += ROW;
        }
    }

    @Override
    public boolean isPauseScreen() { return false; }
}
