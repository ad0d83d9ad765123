package com.allevex.memoryjournal.client.screen;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * A small right-click popup menu with nested submenus (flat interior, dark outline, highlighted
 * row on hover).
 *
 * <p>Hovering (or clicking) a submenu row opens a child menu flanking that row on the right; the
 * whole tree draws on top of the widgets as long as the owning screen delegates
 * {@code render}/{@code mouseClicked} to it first.
 */
public class ContextMenu {
    /** One row: a leaf with an {@code action}, or a submenu parent holding {@code children}. */
    public record Entry(Component label, Runnable action, List<Entry> children) {
        public Entry(Component label, Runnable action) {
            this(label, action, null);
        }

        public static Entry submenu(Component label, List<Entry> children) {
            return new Entry(label, null, children);
        }

        public boolean hasChildren() {
            return children != null && !children.isEmpty();
        }
    }

    private static final int ROW_HEIGHT = 12;
    private static final int BG = 0xFFF6ECD2;      // parchment interior
    private static final int BORDER = 0xFF2B1D0E;  // dark outline
    private static final int HOVER = 0xFF3A6EA5;   // row highlight
    private static final int TEXT = 0xFF2B1D0E;    // ink
    private static final int TEXT_HOVER = 0xFFFFFFFF;
    private static final String ARROW = ">";

    private int x;
    private int y;
    private final int width;
    private final boolean up;
    private final List<Entry> entries;
    private final Font font;

    /**
     * These stay MAX_VALUE until clampTo is called, so an unclamped menu and its submenus are
     * never shifted.
     */
    private int screenW = Integer.MAX_VALUE;
    private int screenH = Integer.MAX_VALUE;

    private ContextMenu child;       // open submenu, or null
    private int childIndex = -1;     // row that opened `child`
    private boolean closeRequested;  // the owning screen should drop the tree

    public ContextMenu(int x, int y, List<Entry> entries, Font font) {
        this(x, y, false, entries, font);
    }

    /**
     * @param up    anchor the menu's BOTTOM-left corner at {@code (x, y)}.
     */
    public ContextMenu(int x, int y, boolean up, List<Entry> entries, Font font) {
        this.entries = entries;
        this.font = font;
        // The minimum width is 44. Labels get 12 px of padding, or 22 when a row needs room for
        // the arrow; a 60 px label with children gives 82.
        int w = 44;
        for (Entry e : entries) {
            w = Math.max(w, font.width(e.label()) + (e.hasChildren() ? 22 : 12));
        }
        this.width = w;
        this.x = x;
        this.y = y;
        this.up = up;
    }

    private int topY() {
        // With up set, y is the bottom edge.
        return up ? y - height() : y;
    }

    /** Keeps the menu fully on screen (the size is recorded so children clamp the same way). */
    public ContextMenu clampTo(int screenW, int screenH) {
        this.screenW = screenW;
        this.screenH = screenH;
        int h = height();
        if (up) {
            // This keeps an upward menu's top at 0 or below.
            if (y - h < 0) y = h;
        } else if (y + h > screenH) {
            y = Math.max(0, screenH - h);
        }
        // Right overflow is handled before left, so a menu wider than the screen ends at x = 0.
        if (x + width > screenW) x = Math.max(0, screenW - width);
        if (x < 0) x = 0;
        return this;
    }

    private int height() {
        // One pixel of padding above and below the rows; 3 entries give 38.
        return entries.size() * ROW_HEIGHT + 2;
    }

    private boolean contains(double mx, double my) {
        int ty = topY();
        return mx >= x && mx <= x + width && my >= ty && my <= ty + height();
    }

    /** True if the point hits this menu or any of its open submenus (screens use it to know whether a click was "inside"). */
    public boolean containsDeep(double mx, double my) {
        return contains(mx, my) || (child != null && child.containsDeep(mx, my));
    }

    private int rowAt(double mx, double my) {
        if (!contains(mx, my)) return -1;
        // The top padding pixel is subtracted first. The bottom padding and right edge can yield
        // index == size, which is rejected.
        int index = (int) ((my - (topY() + 1)) / ROW_HEIGHT);
        return (index >= 0 && index < entries.size()) ? index : -1;
    }

    private void openChild(int index) {
        List<Entry> kids = entries.get(index).children();
        int cx = x + width + 1;
        // The child's first row lands exactly on the opening row: child top is cy, so its row
        // starts at topY() + 1 + index * 12.
        int cy = topY() + 1 + index * ROW_HEIGHT - 1;
        ContextMenu menu = new ContextMenu(cx, cy, false, kids, font);
        // At the right edge the child flips to the left side; clampTo then handles whatever still
        // overflows.
        if (cx + menu.width > screenW) menu.x = Math.max(0, x - menu.width - 1); // flank the other side at the edge
        menu.clampTo(screenW, screenH);
        this.child = menu;
        this.childIndex = index;
    }

    private void updateHover(int mouseX, int mouseY) {
        // The open submenu comes first: it may lie over this menu's rows.
        if (child != null && child.containsDeep(mouseX, mouseY)) return;
        int index = rowAt(mouseX, mouseY);
        if (index < 0) return; // hovering the child area or empty space keeps the current submenu
        if (entries.get(index).hasChildren()) {
            // Reopening only on an index change keeps the child, and any deeper submenu it has,
            // alive while hovering the same row.
            if (childIndex != index) openChild(index);
        } else {
            child = null;
            childIndex = -1;
        }
    }

    public void render(GuiGraphics graphics, Font font, int mouseX, int mouseY) {
        // Rendering mutates menu state, so submenus follow the cursor every frame even without
        // clicks.
        updateHover(mouseX, mouseY); // hover opens submenus, as in desktop menus
        int h = height();
        int ty = topY();
        // 1px dark outline + flat parchment interior.
        graphics.fill(x - 1, ty - 1, x + width + 1, ty + h + 1, BORDER);
        graphics.fill(x, ty, x + width, ty + h, BG);
        for (int i = 0; i < entries.size(); i++) {
            int rowY = ty + 1 + i * ROW_HEIGHT;
            // The row that opened the submenu stays highlighted while the cursor is inside the
            // child.
            boolean hover = i == childIndex || (mouseX >= x && mouseX <= x + width && mouseY >= rowY && mouseY < rowY + ROW_HEIGHT);
            if (hover) graphics.fill(x, rowY, x + width, rowY + ROW_HEIGHT, HOVER);
            Entry entry = entries.get(i);
            graphics.drawString(font, entry.label(), x + 5, rowY + 2, hover ? TEXT_HOVER : TEXT, false);
            if (entry.hasChildren()) {
                graphics.drawString(font, ARROW, x + width - 8, rowY + 2, hover ? TEXT_HOVER : TEXT, false);
            }
        }
        if (child != null) child.render(graphics, font, mouseX, mouseY);
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Reset on every click so a stale close flag from an earlier click can't leak through.
        closeRequested = false;
        if (child != null && child.mouseClicked(mouseX, mouseY, button)) {
            // Propagates the deepest menu's verdict up to the root the screen queries.
            closeRequested = child.closeRequested;
            return true; // the deepest open menu under the cursor swallows the click
        }
        if (!contains(mouseX, mouseY)) {
            closeRequested = true; // click-outside: let the screen discard the whole tree
            return false;
        }
        int index = rowAt(mouseX, mouseY);
        if (index >= 0) {
            Entry entry = entries.get(index);
            if (entry.hasChildren()) {
                if (childIndex != index) openChild(index);
                return true; // keep the menu open while drilling down
            }
            // The submenu is dropped before the action runs, so an action that replaces the screen
            // leaves no open child behind.
            child = null;
            childIndex = -1;
            if (entry.action() != null) entry.action().run();
        }
        // This also covers clicks on the padding pixels, where rowAt returns -1.
        closeRequested = true; // a click inside that didn't open a submenu collapses the tree
        return true;
    }

    /** True when the last click (in this menu or a submenu) means the owning screen should drop the tree. */
    public boolean shouldClose() {
        return closeRequested;
    }
}
