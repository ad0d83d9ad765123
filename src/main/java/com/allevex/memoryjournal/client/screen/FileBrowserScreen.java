/*
 * Lets the player walk directories and pick one file. init lays out the panel and calls refresh,
 * which rebuilds the rows for the current directory: a parent link first, then subdirectories,
 * then files passing the extension filter, each group sorted case-insensitively. Clicking a
 * directory row makes it current and rebuilds the list. Clicking a file row hands its path to the
 * callback and returns to the parent. Scrolling is kept in pixels, clamped against the content
 * height that refresh computes, and the list is drawn clipped to the panel in renderBackground.
 * Cancel, Escape and closing return to the parent without a pick.
 */
package com.allevex.memoryjournal.client.screen;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/** Minimal in-game file picker backed by {@link Files}. */
public class FileBrowserScreen extends Screen {
    /**
     * dir marks rows that navigate instead of picking, including the parent link named "..".
     */
    private record Entry(boolean dir, String name, Path path) {}

    private final Screen parent;
    private final Consumer<Path> onPick;
    /**
     * Matched without their dot and ignoring case; an empty array accepts every file.
     */
    private final String[] extensions;
    private Path current;
    private int panelLeft, panelTop, panelW, panelH, listTop, listBottom;
    /**
     * scroll and maxScroll are pixel offsets, not row counts.
     */
    private int scroll = 0;
    private static final int ROW_H = 18;
    private int maxScroll = 0;
    private final List<Entry> entries = new ArrayList<>();

    public FileBrowserScreen(Screen parent, Component title, String[] extensions, Path start, Consumer<Path> onPick) {
        super(title);
        this.parent = parent;
        this.extensions = extensions == null ? new String[0] : extensions;
        this.onPick = onPick;
        // Nothing is listed yet; init calls refresh once the layout is known.
        this.current = start;
    }

    /**
     * Reads listTop and listBottom, so it needs init's layout. If listing the directory fails,
     * only rows added before the failure remain, such as the parent link, and scrolling is still
     * recomputed.
     */
    private void refresh() {
        entries.clear();
        try {
            if (current.getParent() != null) entries.add(new Entry(true, "..", current.getParent()));
            List<Entry> dirs = new ArrayList<>();
            List<Entry> files = new ArrayList<>();
            List<Path> listed = new ArrayList<>();
            try (Stream<Path> stream = Files.list(current)) {
                stream.forEach(listed::add);
            }
            for (Path p : listed) {
                // A path that throws while being classified is left out without stopping the rest
                // of the listing.
                try {
                    if (Files.isDirectory(p)) {
                        dirs.add(new Entry(true, p.getFileName().toString(), p));
                    } else if (matches(p.getFileName().toString())) {
                        files.add(new Entry(false, p.getFileName().toString(), p));
                    }
                } catch (Exception ignored) {
                }
            }
            Comparator<Entry> cmp = Comparator.comparing(Entry::name, String.CASE_INSENSITIVE_ORDER);
            dirs.sort(cmp);
            files.sort(cmp);
            entries.addAll(dirs);
            entries.addAll(files);
        } catch (IOException | SecurityException ignored) {
        }
        int contentH = entries.size() * ROW_H;
        // With 25 rows of 18 pixels and a 300-pixel list area, maxScroll is 150. The clamp below
        // keeps a shorter new listing from leaving scroll past its end.
        maxScroll = Math.max(0, contentH - (listBottom - listTop));
        scroll = Math.max(0, Math.min(scroll, maxScroll));
    }

    private boolean matches(String name) {
        if (extensions.length == 0) return true;
        String lower = name.toLowerCase();
        // For example, "png" accepts "Photo.PNG" but not a file named just "png", since the dot is
        // required.
        for (String ext : extensions) if (lower.endsWith("." + ext.toLowerCase())) return true;
        return false;
    }

    @Override
    protected void init() {
        panelW = Math.min(360, width - 40);
        panelH = Math.min(400, height - 60);
        panelLeft = (width - panelW) / 2;
        panelTop = (height - panelH) / 2;
        listTop = panelTop + 36;
        // The list sits between a 36-pixel header holding the title and path and a 30-pixel footer
        // holding Cancel.
        listBottom = panelTop + panelH - 30;
        this.addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), b -> onClose())
                .bounds(panelLeft + panelW - 76, panelTop + panelH - 24, 68, 18).build());
        refresh();
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Widgets such as Cancel get the click first; only left clicks reach the list.
        if (super.mouseClicked(mouseX, mouseY, button)) return true;
        if (button != 0) return false;
        if (mouseX >= panelLeft + 4 && mouseX <= panelLeft + panelW - 4 && mouseY >= listTop && mouseY < listBottom) {
            // Rows are found in content coordinates: with listTop 100, scroll 36 and mouseY 110,
            // the row is (10 + 36) / 18 = 2.
            int row = (int) ((mouseY - listTop + scroll) / ROW_H);
            if (row >= 0 && row < entries.size()) {
                Entry e = entries.get(row);
                if (e.dir()) {
                    current = e.path();
                    // A newly entered directory starts at the top; refresh then clamps against its
                    // own size.
                    scroll = 0;
                    refresh();
                } else {
                    picked(e.path());
                }
                return true;
            }
        }
        return false;
    }

    private void picked(Path p) {
        // A null callback is tolerated; the screen still returns to the parent.
        if (onPick != null) onPick.accept(p);
        if (this.minecraft != null) this.minecraft.setScreen(parent);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Each wheel notch moves one row height of 18 pixels, clamped to 0 through maxScroll.
        scroll = Math.max(0, Math.min(maxScroll, scroll - (int) Math.signum(scrollY) * ROW_H));
        return true;
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        graphics.fill(panelLeft - 4, panelTop - 4, panelLeft + panelW + 4, panelTop + panelH + 4, 0xFF2B1D0E);
        graphics.fill(panelLeft, panelTop, panelLeft + panelW, panelTop + panelH, 0xFFF6ECD2);
        graphics.drawString(this.font, title, panelLeft + 8, panelTop + 8, 0xFF2B1D0E, false);
        // Long paths are cut to the panel width, keeping their beginning.
        String path = this.font.plainSubstrByWidth(current.toString(), panelW - 16);
        graphics.drawString(this.font, path, panelLeft + 8, panelTop + 22, 0xFF6B5B3A, false);

        // The scissor clips rows that stick partly out of the list area; rows wholly outside are
        // skipped in the loop.
        graphics.enableScissor(panelLeft + 4, listTop, panelLeft + panelW - 4, listBottom);
        for (int i = 0; i < entries.size(); i++) {
            int y = listTop + i * ROW_H - scroll;
            if (y + ROW_H < listTop || y > listBottom) continue;
            Entry e = entries.get(i);
            // Hover tests only the row's visible part, so a half-clipped row can't highlight from
            // outside the list area.
            boolean hover = mouseX >= panelLeft + 4 && mouseX <= panelLeft + panelW - 4
                    && mouseY >= Math.max(y, listTop) && mouseY <= Math.min(y + ROW_H, listBottom);
            if (hover) graphics.fill(panelLeft + 4, y, panelLeft + panelW - 4, y + ROW_H, 0xFFEAD8B0);
            // Directories get a text prefix and blue text; files use the ink colour.
            String label = (e.dir() ? "[DIR] " : "") + e.name();
            graphics.drawString(this.font, label, panelLeft + 8, y + (ROW_H - this.font.lineHeight) / 2,
                    e.dir() ? 0xFF1F5FA8 : 0xFF2B1D0E, false);
        }
        graphics.disableScissor();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape goes to onClose, returning to the parent without a pick.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { onClose(); return true; }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public void onClose() {
        if (this.minecraft != null) this.minecraft.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
