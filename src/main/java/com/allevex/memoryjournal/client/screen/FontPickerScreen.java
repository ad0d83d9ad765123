/*
 * A modal screen for picking a font family, either from up to five recent entries drawn as a
 * two-column grid or from the full FontLibrary family list filtered by the search box. init lays
 * out the panel and derives recentTop, usedAreaHeight, listTop and listHeight. render,
 * mouseClicked and the drag handlers all reuse those values and repeat the same per-cell
 * arithmetic, so a layout change must be made in each place. recompute rebuilds the filtered list
 * and clamps scroll whenever the query changes. Choosing a row hands the family to onPick (when
 * set), then onClose closes the raster cache and returns to the parent screen.
 */
package com.allevex.memoryjournal.client.screen;

import com.allevex.memoryjournal.client.FontLibrary;
import com.allevex.memoryjournal.client.RasterTextCache;
import com.allevex.memoryjournal.journal.Placement;
import com.allevex.memoryjournal.journal.element.TextElement;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * Centered modal font picker: search EditBox on top, recently used fonts as a
 * 2-column grid of preview rows, a divider, then the full filterable font list
 * with a vertical scrollbar on the right.
 */
public class FontPickerScreen extends Screen {
    private final Screen parent;
    private final List<String> usedFonts;
    private final Consumer<String> onPick;

    private final int panelW = 240;
    private final int panelH = 340;
    private int left;
    private int top;

    private EditBox search;
    private RasterTextCache raster;
    /**
     * Families matching the current query, kept in FontLibrary order; only recompute rebuilds it.
     */
    private List<String> filtered = new ArrayList<>();
    /**
     * Pixel offset into the list, kept within 0..maxScroll; maxScroll is content height minus
     * listHeight, and 0 when every row fits.
     */
    private int scroll = 0;
    private int maxScroll = 0;

    private static final int ROW_H = 22;
    private static final int INK  = 0xFF2B1D0E;

    private int recentTop;
    private int usedAreaHeight;
    private int listTop;
    private int listHeight;
    private boolean draggingThumb = false;

    public FontPickerScreen(Screen parent, List<String> usedFonts, Consumer<String> onPick) {
        super(Component.translatable("memoryjournal.gui.font_picker"));
        this.parent = parent;
        this.usedFonts = usedFonts == null ? List.of() : usedFonts;
        this.onPick = onPick;
    }

    @Override
    protected void init() {
        this.left = (this.width - panelW) / 2;
        this.top  = (this.height - panelH) / 2;
        // init runs again on resize; the cache stays.
        if (this.raster == null) this.raster = new RasterTextCache(this.minecraft);

        this.search = new EditBox(this.font, left + 8, top + 8,
                panelW - 16, 18, Component.translatable("memoryjournal.gui.search"));
        this.search.setMaxLength(64);
        this.search.setResponder(s -> recompute());
        this.addRenderableWidget(search);

        boolean hasRecent = !usedFonts.isEmpty();
        // The title is drawn at top+36, so with recents their label starts at top+46; without them
        // the divider is placed right under the title.
        this.recentTop = top + (hasRecent ? 46 : 34);
        int maxUsed = Math.min(usedFonts.size(), 5);
        // Up to five recent fonts, two per row below their 12 px label: five fonts give 3 rows and
        // an 84 px area.
        int rows = (int) Math.ceil(maxUsed / 2.0);
        this.usedAreaHeight = rows * (ROW_H + 2) + (hasRecent ? 12 : 0);
        // With five recents: recentTop = top+46, usedAreaHeight 84, divider at top+136, listTop
        // top+140, listHeight 340-10-140 = 190 px, a bit under nine rows.
        int dividerY = recentTop + usedAreaHeight + 6;
        this.listTop = dividerY + 4;
        this.listHeight = (top + panelH) - 10 - listTop;

        // Must run after listHeight is set, because maxScroll is derived from it; on a resize this
        // also re-clamps the old scroll.
        recompute();
    }

    private void recompute() {
        // A case-insensitive substring test; an empty query keeps every family.
        String q = search.getValue().toLowerCase();
        filtered.clear();
        for (String f : FontLibrary.families()) {
            if (!q.isEmpty() && !f.toLowerCase().contains(q)) continue;
            filtered.add(f);
        }
        int contentH = filtered.size() * ROW_H;
        // For example, 40 families give 880 px of content, and with listHeight 190 maxScroll is
        // 690.
        maxScroll = Math.max(0, contentH - listHeight);
        // Narrowing the query can shrink the list below the current offset, so scroll is pulled
        // back into range.
        if (scroll > maxScroll) scroll = maxScroll;
        if (scroll < 0) scroll = 0;
    }

    /** List panel's right edge; leaves room for the scrollbar when the list scrolls. */
    private int listRight() {
        // The 10 px inset leaves room for the 4 px track drawn at panelW-8; without a scrollbar
        // the inset is 4 px.
        return maxScroll > 0 ? left + panelW - 10 : left + panelW - 4;
    }

    private void drawFontRow(GuiGraphics g, String family, int x, int y, int w, boolean hover) {
        g.fill(x, y, x + w, y + ROW_H, hover ? 0xFF3A6EA5 : 0xFFEAD8B0);
        TextElement preview = new TextElement(Placement.at(0, 0), family, INK, 0, family);
        // When the cache returns null the name is drawn in the default GUI font instead.
        RasterTextCache.Cached c = raster.get(preview);
        if (c != null) {
            // Centres the rasterized text vertically inside the 22 px row.
            int ty = y + (ROW_H - c.height) / 2;
            // Blits the whole texture (texWidth x texHeight) scaled into the cached width x
            // height.
            g.blit(c.location, x + 6, ty, c.width, c.height,
                    0f, 0f, c.texWidth, c.texHeight, c.texWidth, c.texHeight);
        } else {
            g.drawString(this.font, family, x + 6, y + (ROW_H - this.font.lineHeight) / 2,
                    INK, false);
        }
    }

    private void pick(String family) {
        if (onPick != null) onPick.accept(family);
        onClose();
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // A 4 px INK border is drawn first, then the parchment fill covers its inside.
        g.fill(left - 4, top - 4, left + panelW + 4, top + panelH + 4, INK);
        g.fill(left, top, left + panelW, top + panelH, 0xFFF6ECD2);

        String title = Component.translatable("memoryjournal.gui.font_picker").getString();
        // Sits just below the search box: 8 px top margin, 18 px box, 10 px gap.
        g.drawString(this.font, title, left + 8, top + 8 + 18 + 10,
                INK, false);

        if (!usedFonts.isEmpty()) {
            String label = Component.translatable("memoryjournal.gui.recent_fonts").getString();
            g.drawString(this.font, label, left + 8, recentTop, 0xFF6B5B3A, false);
            int colW = 112;
            int maxUsed = Math.min(usedFonts.size(), 5);
            for (int i = 0; i < maxUsed; i++) {
                int col = i % 2;
                int row = i / 2;
                int bx = left + 8 + col * colW;
                // Must match the hit test in mouseClicked. Index 3 gives col 1, row 1: bx =
                // left+120, by = recentTop+36, width 108.
                int by = recentTop + 12 + row * (ROW_H + 2);
                int bw = colW - 4;
                boolean hover = mouseX >= bx && mouseX <= bx + bw
                        && mouseY >= by && mouseY <= by + ROW_H;
                drawFontRow(g, usedFonts.get(i), bx, by, bw, hover);
            }
        }

        int divY = recentTop + usedAreaHeight + 6;
        g.fill(left + 4, divY, left + panelW - 4, divY + 1, 0xFFD8C49A);

        int listRight = listRight();
        // Scissor clips rows that are only partly inside the list band.
        g.enableScissor(left + 4, listTop, listRight, listTop + listHeight);
        for (int i = 0; i < filtered.size(); i++) {
            int y = listTop + i * ROW_H - scroll;
            // Rows lying wholly above or below the visible band are skipped.
            if (y + ROW_H < listTop || y > listTop + listHeight) continue;
            boolean hover = mouseX >= left + 4 && mouseX <= listRight
                    && mouseY >= Math.max(y, listTop) && mouseY <= Math.min(y + ROW_H, listTop + listHeight);
            drawFontRow(g, filtered.get(i), left + 4, y, listRight - (left + 4), hover);
        }
        g.disableScissor();

        if (maxScroll > 0) {
            int trackX = left + panelW - 8;
            int trackY = listTop;
            int trackH = listHeight;
            int contentH = filtered.size() * ROW_H;
            // Thumb length is proportional to the visible fraction, at least 20 px; 190*190/880
            // gives 41.
            int thumbH = Math.max(20, (int) ((double) trackH * trackH / contentH));
            // Maps scroll linearly onto the track length not covered by the thumb.
            int thumbY = trackY + (int) ((double) scroll / maxScroll * (trackH - thumbH));
            g.fill(trackX, trackY, trackX + 4, trackY + trackH, 0xFFD8C49A);
            g.fill(trackX, thumbY, trackX + 4, thumbY + thumbH, 0xFF6B5B3A);
        }

        // super.render is not called here, so the search widget is drawn explicitly, after the
        // panel, to stay on top.
        if (search != null) search.render(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Widgets get the click first, so focusing the search box takes priority over picking.
        if (super.mouseClicked(mouseX, mouseY, button)) return true;
        if (button != 0) return false;

        if (!usedFonts.isEmpty()) {
            int colW = 112;
            int maxUsed = Math.min(usedFonts.size(), 5);
            for (int i = 0; i < maxUsed; i++) {
                int col = i % 2;
                int row = i / 2;
                int bx = left + 8 + col * colW;
                int by = recentTop + 12 + row * (ROW_H + 2);
                int bw = colW - 4;
                if (mouseX >= bx && mouseX <= bx + bw && mouseY >= by && mouseY <= by + ROW_H) {
                    pick(usedFonts.get(i));
                    return true;
                }
            }
        }

        if (maxScroll > 0) {
            int trackX = left + panelW - 8;
            int trackH = listHeight;
            int contentH = filtered.size() * ROW_H;
            int thumbH = Math.max(20, (int) ((double) trackH * trackH / contentH));
            // The hit zone is 2 px wider on each side than the 4 px track; a click jumps the thumb
            // to the cursor and starts dragging.
            if (mouseX >= trackX - 2 && mouseX <= trackX + 6
                    && mouseY >= listTop && mouseY <= listTop + trackH) {
                draggingThumb = true;
                setScrollFromMouse(mouseY, thumbH, trackH);
                return true;
            }
        }

        // Only the visible list band accepts clicks, so rows scrolled out of view can't be picked.
        if (mouseY >= listTop && mouseY <= listTop + listHeight
                && mouseX >= left + 4 && mouseX <= listRight()) {
            for (int i = 0; i < filtered.size(); i++) {
                int y = listTop + i * ROW_H - scroll;
                // Edges are inclusive, so a click exactly on a shared border picks the earlier
                // row.
                if (mouseY >= y && mouseY <= y + ROW_H) {
                    pick(filtered.get(i));
                    return true;
                }
            }
        }
        return false;
    }

    private void setScrollFromMouse(double mouseY, int thumbH, int trackH) {
        int maxRel = trackH - thumbH;
        // Guards the division below when the thumb fills the whole track.
        if (maxRel <= 0) { scroll = 0; return; }
        // Centres the thumb on the cursor. With trackH 190 and thumbH 41, maxRel is 149; a cursor
        // 95 px below listTop gives rel 75 and scroll ≈ 75/149*690 = 347.
        int rel = (int) (mouseY - listTop - thumbH / 2);
        int s = (int) ((double) rel / maxRel * maxScroll);
        scroll = Math.max(0, Math.min(maxScroll, s));
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (draggingThumb) {
            int trackH = listHeight;
            int contentH = filtered.size() * ROW_H;
            int thumbH = Math.max(20, (int) ((double) trackH * trackH / contentH));
            setScrollFromMouse(mouseY, thumbH, trackH);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Any button release ends a thumb drag.
        draggingThumb = false;
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // The wheel is consumed even when there is nothing to scroll.
        if (maxScroll <= 0) return true;
        // One row per notch, whatever the wheel delta's size.
        scroll += scrollY > 0 ? -ROW_H : ROW_H;
        scroll = Math.max(0, Math.min(maxScroll, scroll));
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape is routed through onClose so the cache is closed before leaving.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            onClose();
            return true;
        }
        if (search.isFocused() && (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER)) {
            // Enter picks the first match; with no matches nothing is picked but the key is still
            // consumed.
            if (!filtered.isEmpty()) pick(filtered.get(0));
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public void onClose() {
        // The cache is closed before control returns to the parent.
        if (raster != null) raster.close();
        minecraft.setScreen(parent);
    }
}
