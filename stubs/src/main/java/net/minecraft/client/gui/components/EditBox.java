// Stand-in for the game's EditBox (host stub): a one-line text field with cursor, backspace, responder and max length.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Unlike the game's EditBox, this stub has no text selection, input filter, editable flag or
 * clipboard, so typing, deleting and clicks all act on a single cursor.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    // First character shown, so the cursor stays inside the box.
    private int displayPos;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    // A shorter limit cuts the current value.
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            changed(value.substring(0, maxLength), Math.min(cursor, maxLength));
        }
    }

    // The value is cut to the max length and the cursor goes to its end.
    public void setValue(String text) {
        String v = text.length() > maxLength ? text.substring(0, maxLength) : text;
        changed(v, v.length());
    }

    public String getValue() {
        return value;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    private void changed(String newValue, int newCursor) {
        boolean differs = !newValue.equals(value);
        value = newValue;
        cursor = Math.max(0, Math.min(newCursor, value.length()));
        if (displayPos > value.length()) {
            displayPos = value.length();
        }
        if (differs && responder != null) {
            responder.accept(value);
        }
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!visible || !isFocused()) {
            return false;
        }
        if (codePoint < 32 || codePoint == 127 || codePoint == '\u00a7') {
            return false;
        }
        // Inserted at the cursor while the max length allows.
        if (value.length() < maxLength) {
            changed(value.substring(0, cursor) + codePoint + value.substring(cursor), cursor + 1);
        }
        return true;
    }

    // Backspace, Delete, Left, Right, Home, End.
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!visible || !isFocused()) {
            return false;
        }
        // Only these six keys act here, with no Shift selection or Ctrl word jumps; the game's
        // EditBox also handles Ctrl+A, copy, cut and paste in this method.
        switch (keyCode) {
            case 259 -> {
                if (cursor > 0) {
                    changed(value.substring(0, cursor - 1) + value.substring(cursor), cursor - 1);
                }
                return true;
            }
            case 261 -> {
                if (cursor < value.length()) {
                    changed(value.substring(0, cursor) + value.substring(cursor + 1), cursor);
                }
                return true;
            }
            case 263 -> {
                cursor = Math.max(0, cursor - 1);
                return true;
            }
            case 262 -> {
                cursor = Math.min(value.length(), cursor + 1);
                return true;
            }
            case 268 -> {
                cursor = 0;
                return true;
            }
            case 269 -> {
                cursor = value.length();
                return true;
            }
            default -> {
                return false;
            }
        }
    }

    // A click inside puts the cursor at the clicked character.
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!visible || !isMouseOver(mouseX, mouseY)) {
            return false;
        }
        setFocused(true);
        int offset = (int) mouseX - getX() - 4;
        String shown = font.plainSubstrByWidth(value.substring(displayPos), innerWidth());
        cursor = displayPos + font.plainSubstrByWidth(shown, Math.max(0, offset)).length();
        return true;
    }

    private int innerWidth() {
        return Math.max(1, width - 8);
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x = getX();
        int y = getY();
        graphics.fill(x, y, x + width, y + height, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF000000);
        // Keep the cursor in view.
        if (cursor < displayPos) {
            displayPos = cursor;
        }
        while (displayPos < cursor && font.width(value.substring(displayPos, cursor)) > innerWidth()) {
            displayPos++;
        }
        String shown = font.plainSubstrByWidth(value.substring(displayPos), innerWidth());
        int textY = y + (height - 8) / 2;
        graphics.drawString(font, shown, x + 4, textY, 0xFFE0E0E0, true);
        if (isFocused() && (System.currentTimeMillis() / 500) % 2 == 0) {
            int cx = x + 4 + font.width(value.substring(displayPos, Math.max(displayPos, cursor)));
            graphics.fill(cx, textY - 1, cx + 1, textY + 9, 0xFFD0D0D0);
        }
    }
}
