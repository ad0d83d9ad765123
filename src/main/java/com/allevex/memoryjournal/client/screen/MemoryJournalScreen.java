/*
 * Edits a journal held in one hand by keeping a local JournalData, changing it in place and
 * sending each change to the server as either a one-side save or a full structure save. The
 * server-side copy is joined once through join, using an id from the opening data or, for a fresh
 * journal, read from the held item each tick; nextVersion then numbers every save, and
 * applyRemoteSync takes newer server data and drops stale drags and menus. Mouse input runs press,
 * drag and release: a press records what is under the cursor, a drag changes only local data, and
 * the release saves the move or activates the element. Dialogs and pickers replace this screen and
 * call back into it, and item elements can move items out of and back into the inventory through
 * transfer payloads.
 */
package com.allevex.memoryjournal.client.screen;

import com.mojang.math.Axis;
import com.allevex.memoryjournal.Config;
import com.allevex.memoryjournal.client.ChatCapture;
import com.allevex.memoryjournal.client.ClientJournalHooks;
import com.allevex.memoryjournal.client.InlineImageCache;
import com.allevex.memoryjournal.client.PhotoImageCache;
import com.allevex.memoryjournal.client.RasterTextCache;
import com.allevex.memoryjournal.client.screen.ContextMenu.Entry;
import com.allevex.memoryjournal.export.JournalExporter;
import com.allevex.memoryjournal.export.JournalImageRenderer;
import com.allevex.memoryjournal.item.MemoryJournalItem;
import com.allevex.memoryjournal.journal.Bookmark;
import com.allevex.memoryjournal.journal.JournalData;
import com.allevex.memoryjournal.journal.JournalElement;
import com.allevex.memoryjournal.journal.JournalPage;
import com.allevex.memoryjournal.journal.Placement;
import com.allevex.memoryjournal.journal.element.AchievementElement;
import com.allevex.memoryjournal.journal.element.BlockElement;
import com.allevex.memoryjournal.journal.element.HyperlinkElement;
import com.allevex.memoryjournal.journal.element.InlineImageElement;
import com.allevex.memoryjournal.journal.element.ItemElement;
import com.allevex.memoryjournal.journal.element.PhotoElement;
import com.allevex.memoryjournal.journal.element.SoundElement;
import com.allevex.memoryjournal.journal.element.TextElement;
import com.allevex.memoryjournal.journal.element.VideoElement;
import com.allevex.memoryjournal.journal.element.WaypointElement;
import com.allevex.memoryjournal.network.JournalItemTransferPayload;
import com.allevex.memoryjournal.network.TeleportWaypointPayload;
import com.allevex.memoryjournal.registry.ModComponents;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.imageio.ImageIO;

import net.minecraft.Util;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The journal itself: cover, open spreads of the inner pages and back cover, with every element
 * drawn at its placement. Right-click opens a ContextMenu; every change is saved through
 * ClientJournalHooks with the version this screen holds.
 */
public class MemoryJournalScreen extends Screen {
    /**
     * Page size in the same units as the exported images, so positions on screen and in exports
     * agree.
     */
    private static final int PW = JournalImageRenderer.PAGE_WIDTH;
    private static final int PH = JournalImageRenderer.PAGE_HEIGHT;
    /**
     * The cover and end textures are drawn once, centred; the page texture is drawn once for each
     * inner side shown.
     */
    private static final ResourceLocation COVER_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "memoryjournal", "textures/gui/journal_cover_custom_half.png");
    private static final ResourceLocation PAGE_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "memoryjournal", "textures/gui/journal_open_custom_half.png");
    private static final ResourceLocation END_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "memoryjournal", "textures/gui/journal_end_cover_custom_half.png");
    // Side ids: inner pages are 0.., the covers below 0.
    private static final int COVER = -1;
    /**
     * The back cover's side id; COVER is -1, so a test of side < 0 matches both covers.
     */
    private static final int BACK = -2;
    /**
     * No side at all, e.g. a cursor outside every page; kept far below the cover ids so it never
     * matches one.
     */
    private static final int NONE = Integer.MIN_VALUE;
    /**
     * Opaque ARGB colour for text drawn on the paper.
     */
    private static final int INK = 0xFF2B1D0E;

    /**
     * Which hand holds the journal; tick reads the item in this hand, and mainHand is sent with
     * every save and item transfer.
     */
    private final InteractionHand hand;
    private final boolean mainHand;
    /**
     * The three caches belong to this screen and are closed in onClose, so a new screen makes new
     * ones.
     */
    private final RasterTextCache raster;
    private final PhotoImageCache photos;
    private final InlineImageCache images;
    /**
     * Changed locally before each save, and replaced whenever the server's data arrives.
     */
    private JournalData data;
    /**
     * The server version the next save is based on; nextVersion returns it and counts it up.
     */
    private long version;
    /** The id the server was told about with notifyOpen; NIL while this journal has none. */
    private UUID openId = JournalData.NIL_UUID;
    /** View index: 0 the cover, k the spread of pages 2k-2 and 2k-1, spreads + 1 the back cover. */
    private int view;
    /**
     * While set, it takes every click, and it is drawn above everything else.
     */
    private ContextMenu menu;
    // The element or bookmark under a left press, until release.
    private int dragSide;
    /**
     * -1 when no element is pressed; dragSide is only read while dragIndex is 0 or more.
     */
    private int dragIndex = -1;
    private int dragBookmark = -1;
    /**
     * pressX and pressY tell a drag from a click; grabX and grabY keep the element's offset from
     * the cursor so it does not jump when dragged.
     */
    private double pressX, pressY, grabX, grabY;
    /**
     * Set once the cursor has moved more than 2 units from the press and stays set until the next
     * press.
     */
    private boolean moved;
    /** A page whose items a shared journal gave back, removed once the server's data arrives. */
    private int removeOnSync = NONE;
    /** A dialog to open once a picker has returned to this screen. */
    private Runnable nextTick;

    public MemoryJournalScreen(InteractionHand hand, JournalData data) {
        super(Component.literal(data.title()));
        this.hand = hand;
        this.mainHand = hand == InteractionHand.MAIN_HAND;
        this.data = data;
        // The stored page is clamped to the back cover's view; e.g. 3 pages give 2 spreads, so a
        // stored 7 becomes view 3.
        this.view = Math.min(data.lastPage(), spreads() + 1);
        Minecraft minecraft = Minecraft.getInstance();
        this.raster = new RasterTextCache(minecraft);
        this.photos = new PhotoImageCache(minecraft);
        this.images = new InlineImageCache(minecraft);
    }

    @Override
    protected void init() {
        // The two buttons sit 3 units below the pages, in the space top() leaves for them.
        int y = top() + PH + 3;
        addRenderableWidget(Button.builder(Component.literal("<"), b -> turn(-1))
                .bounds(width / 2 - 50, y, 20, 18).build());
        addRenderableWidget(Button.builder(Component.literal(">"), b -> turn(1))
                .bounds(width / 2 + 30, y, 20, 18).build());
        // init runs again after every dialog; join only tells the server once.
        join(data.journalId());
    }

    /** Tells the server this journal is open, so saves are versioned and syncs come back. */
    private void join(UUID id) {
        // Only the first non-NIL id is taken; every later call is a no-op, even one with a
        // different id.
        if (openId.equals(JournalData.NIL_UUID) && !id.equals(JournalData.NIL_UUID)) {
            openId = id;
            ClientJournalHooks.notifyOpen(id, data.isCopy());
        }
    }

    /**
     * Each tick rereads the journal component of the item in the hand, falling back to EMPTY, so
     * an id the server assigns after the first structure save is joined as soon as it appears.
     */
    @Override
    public void tick() {
        // A fresh journal gets its id from the server on its first structure save.
        join(minecraft.player.getItemInHand(hand).getOrDefault(ModComponents.JOURNAL.get(), JournalData.EMPTY).journalId());
        // The task is cleared before it runs, so one that sets nextTick again is kept for the next
        // tick instead of being lost.
        Runnable task = nextTick;
        nextTick = null;
        if (task != null) task.run();
    }

    /** The server's data for this journal; this item keeps its own copy flag, page and lock. */
    public void applyRemoteSync(JournalData data, long version) {
        // A sync older than this screen's own saves (one still on its way) is out of date.
        if (version < this.version) return;
        // The sync's content is taken, but copy flag, last page and local lock stay as this screen
        // holds them.
        this.data = data.withIsCopy(this.data.isCopy()).withLastPage(this.data.lastPage())
                .withLocalLocked(this.data.localLocked());
        this.version = version;
        // The server's data may have fewer pages, so the view is clamped to its back cover.
        view = Math.min(view, spreads() + 1);
        // Drag indices and an open menu point into the old data, so they are dropped rather than
        // left to act on the wrong element.
        dragIndex = -1;
        dragBookmark = -1;
        menu = null;
        // Read and cleared before removePage, since removePage saves the structure and a later
        // sync must not remove the page again.
        int side = removeOnSync;
        removeOnSync = NONE;
        // Here data is the parameter, the server's copy; a page that is already gone there is not
        // removed again.
        if (side != NONE && side < data.pageCount()) removePage(side);
    }

    @Override
    public void onClose() {
        // Sent before the last-page save, as the existing note explains; a journal that was never
        // joined sends no close.
        if (!openId.equals(JournalData.NIL_UUID)) ClientJournalHooks.notifyClose(openId);
        // Closed first, so a journal nobody else reads takes its page without a version check.
        if (!readOnly()) ClientJournalHooks.saveLastPage(mainHand, view, nextVersion());
        // Closing the caches releases their textures once the screen is gone.
        raster.close();
        photos.close();
        images.close();
        super.onClose();
    }

    private boolean readOnly() {
        // Read-only when locked for good, or when this is a copy and its original locked its
        // copies; an original with lockedReadOnly set can still be edited.
        return data.localLocked() || (data.isCopy() && data.lockedReadOnly());
    }

    /**
     * The server takes a save on the version it holds and counts one up, so after each save the
     * next one is based on the following version. A refused save brings a sync that resets it.
     */
    private long nextVersion() {
        // E.g. with version 4 and a joined journal, the save carries 4 and the next one 5; without
        // an id every save carries the same, unchanged value.
        long v = version;
        if (!openId.equals(JournalData.NIL_UUID)) version++;
        return v;
    }

    // ---- layout ----

    private int spreads() {
        // Rounds up: 5 pages give 3 spreads, the last showing page 4 and an empty side 5 that gets
        // only the page texture.
        return (data.pageCount() + 1) / 2;
    }

    private int top() {
        // Centres the pages vertically with 22 extra units below for the buttons and page counter.
        return (height - PH - 22) / 2;
    }

    private int left(int side) {
        // Covers are centred alone; inner sides sit as a pair, even on the left and odd on the
        // right. If the screen were 400 wide and a page 150, a cover would start at 125, side 0 at
        // 50 and side 1 at 200.
        return side < 0 ? (width - PW) / 2 : (width - 2 * PW) / 2 + (side % 2) * PW;
    }

    private int[] shownSides() {
        // View 0 is the cover, views past the last spread the back cover, and view k shows sides
        // 2k-2 and 2k-1.
        if (view == 0) return new int[]{COVER};
        if (view > spreads()) return new int[]{BACK};
        return new int[]{2 * view - 2, 2 * view - 1};
    }

    private int ribbonX() {
        int[] sides = shownSides();
        // The bookmark ribbon hangs from the right edge of the rightmost side shown.
        return left(sides[sides.length - 1]) + PW;
    }

    private int sideAt(double mx, double my) {
        for (int side : shownSides()) {
            int x = left(side);
            // Covers always pass the pageCount test; the empty side after an odd last page does
            // not, so nothing can be placed there.
            if (side < data.pageCount() && mx >= x && mx < x + PW && my >= top() && my < top() + PH) return side;
        }
        return NONE;
    }

    private JournalPage sidePage(int side) {
        // Maps a side id to its page; data.page is only reached for inner sides 0 and up.
        return side == COVER ? data.cover() : side == BACK ? data.backCover() : data.page(side);
    }

    private JournalData withSide(int side, JournalPage page) {
        return side == COVER ? data.withCover(page) : side == BACK ? data.withBackCover(page) : data.withPage(side, page);
    }

    private void turn(int by) {
        // Clamped to the cover and back cover views; any open menu is closed because its positions
        // belong to the old view.
        view = Math.max(0, Math.min(spreads() + 1, view + by));
        menu = null;
    }

    // ---- saving ----

    private void setSide(int side, JournalPage page) {
        // Local data changes before the save, so the screen shows the change at once whatever the
        // server answers.
        data = withSide(side, page);
        // The cover uses the saveTarget overload without a side index; inner pages pass their
        // side.
        if (side == COVER) ClientJournalHooks.saveTarget(mainHand, data.title(), page, nextVersion());
        else if (side == BACK) ClientJournalHooks.saveBackCover(mainHand, data.title(), page, nextVersion());
        else ClientJournalHooks.saveTarget(mainHand, data.title(), side, page, nextVersion());
    }

    /**
     * Sends every part at once, with the current view as the last page, for changes that touch
     * more than one side or the bookmarks.
     */
    private void saveStructure() {
        ClientJournalHooks.saveStructure(mainHand, data.title(), view, data.cover(), data.backCover(), data.pages(),
                data.bookmarks(), data.lockedReadOnly(), data.localLocked(), nextVersion());
    }

    private void add(int side, JournalElement element) {
        setSide(side, sidePage(side).added(element));
    }

    private void replace(int side, int index, JournalElement element) {
        setSide(side, sidePage(side).replaced(index, element));
    }

    private void remove(int side, int index, JournalElement element) {
        // When takeBack returns true nothing is removed or saved here; the element stays until the
        // server's data comes back through applyRemoteSync.
        if (takeBack(List.of(element))) return;
        setSide(side, sidePage(side).removed(index));
    }

    /**
     * With consume on, asks for the items of these elements back, before they go: the server
     * returns only what the journal still holds. True when a shared journal lost them on the
     * server and was asked for its data again, so nothing is saved from here.
     */
    private boolean takeBack(List<JournalElement> elements) {
        // Reads this client's setting; with it off, no item is asked back and the caller goes on
        // to remove and save.
        if (!Config.CONSUME_ITEM_ON_PASTE.getAsBoolean()) return false;
        boolean any = false;
        for (JournalElement element : elements) {
            if (element instanceof ItemElement item) {
                // One request per item element; text, photos and all other kinds send nothing.
                PacketDistributor.sendToServer(JournalItemTransferPayload.takeBack(mainHand, item.stack()));
                any = true;
            }
        }
        // Without item elements, or before the journal is joined, the caller removes and saves
        // from here as usual.
        if (!any || openId.equals(JournalData.NIL_UUID)) return false;
        // Sending the open notice again is how this screen asks the server for its data.
        ClientJournalHooks.notifyOpen(openId, data.isCopy());
        return true;
    }

    private void removePage(int side) {
        // Bookmarks of the removed page go; those after it move back one page.
        List<Bookmark> marks = new ArrayList<>();
        for (Bookmark b : data.bookmarks()) {
            // E.g. removing page 2 drops marks on 2, keeps those on 0 and 1, and moves one on 5 to
            // page 4 on side 0, since 4 % 2 is 0.
            if (b.pageIndex() == side) continue;
            marks.add(b.pageIndex() < side ? b : new Bookmark(b.pageIndex() - 1, (b.pageIndex() - 1) % 2, b.y(), b.note(), b.item()));
        }
        data = data.removePage(side).withBookmarks(marks);
        // With one page fewer the view may be past the last spread; clamping to spreads() shows
        // the last spread instead of the back cover.
        view = Math.min(view, spreads());
        saveStructure();
    }

    private void setBookmark(int index, Bookmark bookmark) {
        List<Bookmark> list = new ArrayList<>(data.bookmarks());
        // A stale index, e.g. from a dialog opened before the list got shorter, changes nothing.
        if (index >= list.size()) return;
        // A null bookmark means delete; any other replaces the one at the index.
        if (bookmark == null) list.remove(index);
        else list.set(index, bookmark);
        data = data.withBookmarks(list);
        saveStructure();
    }

    private void message(Component text) {
        minecraft.player.displayClientMessage(text, false);
    }

    // ---- drawing ----

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // Drawn after the widgets so the menu lies above the buttons.
        if (menu != null) menu.render(graphics, font, mouseX, mouseY);
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick);
        int y = top();
        for (int side : shownSides()) {
            int x = left(side);
            ResourceLocation texture = side == COVER ? COVER_TEXTURE : side == BACK ? END_TEXTURE : PAGE_TEXTURE;
            // The whole texture is stretched over PW by PH, with UVs from 0 to 1 of a texture
            // treated as 1 by 1.
            g.blit(texture, x, y, PW, PH, 0f, 0f, 1, 1, 1, 1);
            // The empty side after an odd last page gets its texture only; the covers are negative
            // and always pass.
            if (side >= data.pageCount()) continue;
            // Clipped to the page so scaled or rotated elements never draw onto the other side.
            g.enableScissor(x, y, x + PW, y + PH);
            for (JournalElement element : sidePage(side).elements()) drawElement(g, element, x, y);
            g.disableScissor();
        }
        // The title is written only on the front cover.
        if (view == 0) g.drawCenteredString(font, data.title(), width / 2, y + 24, 0xFFFFFFFF);
        int rx = ribbonX();
        for (int i = 0; i < data.bookmarks().size(); i++) {
            Bookmark b = data.bookmarks().get(i);
            // A bookmark's y is measured from the top of the pages.
            int by = y + (int) b.y();
            // A tab is lit when its page is in the current spread: pageIndex / 2 + 1 is that
            // spread's view, e.g. page 3 is in view 2.
            g.fill(rx, by, rx + 12, by + 8, b.pageIndex() / 2 + 1 == view ? 0xFFB03A2E : 0xFF6E241D);
            // The attached item is drawn at half size just right of the 12-unit tab.
            if (!b.item().isEmpty()) {
                g.pose().pushPose();
                g.pose().translate(rx + 13, by, 0);
                g.pose().scale(0.5f, 0.5f, 1);
                g.renderItem(b.item(), 0, 0);
                g.pose().popPose();
            }
            // The note shows only while the cursor is on the tab and is moved left so it ends 2
            // units inside the screen.
            if (bookmarkAt(mouseX, mouseY) == i && !b.note().isEmpty()) {
                g.drawString(font, b.note(), Math.min(rx + 22, width - font.width(b.note()) - 2), by, 0xFFFFFFFF);
            }
        }
        // Counts the cover and back cover as views: 3 pages give 2 spreads, so the counter runs
        // from 1 / 4 to 4 / 4.
        g.drawCenteredString(font, (view + 1) + " / " + (spreads() + 2), width / 2, y + PH + 8, 0xFFFFFFFF);
    }

    private void drawElement(GuiGraphics g, JournalElement e, int x, int y) {
        Placement p = e.placement();
        // Hidden elements show faintly to the writer and not at all to a read-only reader.
        if (!p.visible() && readOnly()) return;
        g.pose().pushPose();
        // Translate, rotate, then scale; elementAt undoes the same three steps in reverse, so both
        // must change together.
        g.pose().translate(x + p.x(), y + p.y(), 0);
        g.pose().mulPose(Axis.ZP.rotationDegrees(p.rotation()));
        g.pose().scale(p.scale(), p.scale(), 1);
        // Computed once, before the kind-specific drawing, for boxes, placeholders, captions and
        // the hidden tint.
        int[] size = size(e);
        if (e instanceof TextElement t) {
            RasterTextCache.Cached c = raster.get(t);
            // When the cache returns null the text draws nothing and size() gives 0 by 0, so it
            // cannot be hit either.
            if (c != null) g.blit(c.location, 0, 0, c.width, c.height, 0f, 0f, c.texWidth, c.texHeight, c.texWidth, c.texHeight);
        } else if (e instanceof ItemElement item) {
            g.renderItem(item.stack(), 0, 0);
            if (item.showCount()) g.renderItemDecorations(font, item.stack(), 0, 0);
        } else if (e instanceof BlockElement block) {
            g.renderItem(new ItemStack(block.block().asItem()), 0, 0);
        } else if (e instanceof PhotoElement photo) {
            PhotoImageCache.Cached c = photos.get(photo);
            // A grey box stands in for a photo the cache returns null for.
            if (c != null) g.blit(c.location, 0, 0, size[0], size[1], 0f, 0f, c.texWidth, c.texHeight, c.texWidth, c.texHeight);
            else g.fill(0, 0, size[0], size[1], 0xFF8A7F6A);
            // The caption is centred 2 units below the photo box.
            g.drawString(font, photo.caption(), (size[0] - font.width(photo.caption())) / 2, size[1] + 2, INK, false);
        } else if (e instanceof InlineImageElement image) {
            InlineImageCache.Cached c = images.get(image);
            if (c != null) g.blit(c.location, 0, 0, size[0], size[1], 0f, 0f, c.texWidth, c.texHeight, c.texWidth, c.texHeight);
        } else if (e instanceof VideoElement video) {
            g.fill(0, 0, size[0], size[1], 0xFF202020);
            g.drawCenteredString(font, "\u25B6", size[0] / 2, size[1] / 2 - 4, 0xFFFFFFFF);
            g.drawString(font, video.label().isEmpty() ? video.source() : video.label(), 0, size[1] + 2, INK, false);
        } else if (e instanceof AchievementElement a) {
            // A border in the full size and an inner fill 2 units in, gold when obtained and grey
            // when not.
            g.fill(0, 0, size[0], size[1], a.obtained() ? 0xFF8A6A1C : 0xFF3C3C3C);
            g.fill(2, 2, size[0] - 2, size[1] - 2, a.obtained() ? 0xFFE2B93B : 0xFF9A9A9A);
            // The 16-unit item icon is centred in the box, and the title goes 3 units to its
            // right.
            g.renderItem(a.icon(), (size[0] - 16) / 2, (size[1] - 16) / 2);
            g.drawString(font, a.title(), size[0] + 3, (size[1] - 8) / 2, INK, false);
        } else if (e instanceof HyperlinkElement link) {
            g.drawString(font, link.displayText(), 0, 0, link.color(), false);
            // A one-unit underline at y 8, just below the link text.
            g.fill(0, 8, size[0], 9, link.color());
        } else if (e instanceof SoundElement sound) {
            g.drawString(font, label(sound), 0, 0, INK, false);
        } else if (e instanceof WaypointElement w) {
            g.drawString(font, w.name(), 0, 0, w.color(), false);
            g.drawString(font, w.coordinateText(), 0, 10, 0xFF6B5B3A, false);
        }
        // Drawn over a hidden element so the writer sees it faded; a read-only reader never gets
        // here.
        if (!p.visible()) g.fill(0, 0, size[0], size[1], 0xB0F6ECD2);
        g.pose().popPose();
    }

    /** Unscaled size in page units, the same as JournalImageRenderer uses. */
    private int[] size(JournalElement e) {
        if (e instanceof TextElement t) {
            RasterTextCache.Cached c = raster.get(t);
            // 0 by 0 while no raster exists, so the text can be neither hit nor clicked until it
            // does.
            return c == null ? new int[]{0, 0} : new int[]{c.width, c.height};
        }
        if (e instanceof ItemElement || e instanceof BlockElement) return new int[]{16, 16};
        if (e instanceof AchievementElement) return new int[]{AchievementElement.SIZE, AchievementElement.SIZE};
        if (e instanceof PhotoElement photo) return new int[]{photo.width(), photo.height()};
        if (e instanceof VideoElement video) return new int[]{video.width(), video.height()};
        if (e instanceof InlineImageElement image) return new int[]{image.width(), image.height()};
        if (e instanceof HyperlinkElement link) return new int[]{font.width(link.displayText()), font.lineHeight};
        if (e instanceof SoundElement sound) return new int[]{font.width(label(sound)), font.lineHeight};
        if (e instanceof WaypointElement w) {
            // Name and coordinates on two lines, the second at y 10; the width is the longer of
            // the two.
            return new int[]{Math.max(font.width(w.name()), font.width(w.coordinateText())), 10 + font.lineHeight};
        }
        return new int[]{0, 0};
    }

    private static String label(SoundElement sound) {
        return sound.label().isEmpty() ? sound.source() : sound.label();
    }

    // ---- input ----

    private int elementAt(int side, double mx, double my) {
        List<JournalElement> elements = sidePage(side).elements();
        // Searched from last to first so the element drawn on top is the one picked.
        for (int i = elements.size() - 1; i >= 0; i--) {
            Placement p = elements.get(i).placement();
            if (!p.visible() && readOnly()) continue;
            // Undo the drawing's translate, rotate and scale.
            double dx = mx - left(side) - p.x();
            double dy = my - top() - p.y();
            double r = Math.toRadians(p.rotation());
            // Inverse rotation into the element's own axes, then divided by scale. With rotation
            // 90, scale 1, dx 0 and dy 10, lx is 10 and ly 0, the point that the drawing turned to
            // (0, 10).
            double lx = (dx * Math.cos(r) + dy * Math.sin(r)) / p.scale();
            double ly = (dy * Math.cos(r) - dx * Math.sin(r)) / p.scale();
            int[] size = size(elements.get(i));
            // A half-open box from the origin, matching what drawElement covers.
            if (lx >= 0 && ly >= 0 && lx < size[0] && ly < size[1]) return i;
        }
        return -1;
    }

    private int bookmarkAt(double mx, double my) {
        int rx = ribbonX();
        // Last first so the tab drawn on top wins where tabs overlap.
        for (int i = data.bookmarks().size() - 1; i >= 0; i--) {
            int by = top() + (int) data.bookmarks().get(i).y();
            // The hit area is 20 units wide, past the 12-unit tab into the half-size item drawn at
            // 13.
            if (mx >= rx && mx < rx + 20 && my >= by && my < by + 8) return i;
        }
        return -1;
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (menu != null) {
            // Any click while a menu is open belongs to it; a click outside just closes it.
            ContextMenu open = menu;
            // The local keeps the clicked menu; it is cleared only if its entry's action did not
            // put another menu in its place.
            open.mouseClicked(mx, my, button);
            if (open.shouldClose() && menu == open) menu = null;
            return true;
        }
        // The page-turn buttons get the click before pages and bookmarks.
        if (super.mouseClicked(mx, my, button)) return true;
        pressX = mx;
        pressY = my;
        moved = false;
        int b = bookmarkAt(mx, my);
        if (b >= 0) {
            // A left press only marks the tab; the release then drags it or jumps to its page.
            if (button == 0) dragBookmark = b;
            else if (button == 1 && !readOnly()) openMenu(mx, my, bookmarkMenu(b));
            return true;
        }
        int side = sideAt(mx, my);
        int i = side == NONE ? -1 : elementAt(side, mx, my);
        // The press is recorded even when read-only: mouseDragged then refuses to move it, but the
        // release can still activate it.
        if (button == 0 && i >= 0) {
            Placement p = sidePage(side).elements().get(i).placement();
            dragSide = side;
            dragIndex = i;
            // Offset in screen units: an element at x 30 pressed at screen x 130 gives grabX 100,
            // so a cursor at 150 puts it at 50.
            grabX = mx - p.x();
            grabY = my - p.y();
            return true;
        }
        // Only right-click goes on to open a menu.
        if (button != 1) return false;
        if (i >= 0) {
            if (!readOnly()) openMenu(mx, my, elementMenu(side, i));
        } else {
            // The page menu opens even outside the pages, where side is NONE and only the add
            // entries are left out.
            openMenu(mx, my, pageMenu(side, mx, my));
        }
        return true;
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dragX, double dragY) {
        // Movement is summed over both axes, so a press that wanders 2 units or less still counts
        // as a click.
        if (Math.abs(mx - pressX) + Math.abs(my - pressY) > 2) moved = true;
        // Read-only readers, other buttons and drags under the threshold go to the default
        // handling.
        if (button != 0 || !moved || readOnly()) return super.mouseDragged(mx, my, button, dragX, dragY);
        if (dragBookmark >= 0) {
            List<Bookmark> list = new ArrayList<>(data.bookmarks());
            // The 8-unit tab is centred on the cursor and kept within the page height.
            float y = (float) Math.max(0, Math.min(PH - 8, my - top() - 4));
            list.set(dragBookmark, list.get(dragBookmark).withY(y));
            data = data.withBookmarks(list);
            return true;
        }
        if (dragIndex >= 0) {
            JournalPage page = sidePage(dragSide);
            // Position is clamped to 0 up to PW - 4 and PH - 4, so at least 4 units stay on the
            // page; with grabX 100 a cursor at 90 gives x 0.
            JournalElement e = page.elements().get(dragIndex);
            // Kept on its side, where it can still be reached.
            Placement p = e.placement().withPosition((float) Math.max(0, Math.min(PW - 4, mx - grabX)),
                    (float) Math.max(0, Math.min(PH - 4, my - grabY)));
            // Only local data changes during the drag; the release sends the one save.
            data = withSide(dragSide, page.replaced(dragIndex, e.withPlacement(p)));
            return true;
        }
        return super.mouseDragged(mx, my, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        // Both drag markers are cleared first, so every path out of this method ends the drag.
        int b = dragBookmark;
        int i = dragIndex;
        dragBookmark = -1;
        dragIndex = -1;
        // A release without a tracked press, or of another button, is left to the default
        // handling.
        if (button != 0 || (b < 0 && i < 0)) return super.mouseReleased(mx, my, button);
        if (moved && !readOnly()) {
            // A moved element's page already holds its new place from the drag, so setSide just
            // saves it.
            if (b >= 0) saveStructure();
            else setSide(dragSide, sidePage(dragSide));
        } else if (b >= 0) {
            // A click on a tab jumps to its spread, clamped to the last spread in case its page
            // was removed.
            view = Math.min(spreads(), data.bookmarks().get(b).pageIndex() / 2 + 1);
        } else {
            // A click without movement activates the element, read-only or not.
            activate(sidePage(dragSide).elements().get(i));
        }
        return true;
    }

    /** A click on a link, sound or video opens it as the game opens links; a waypoint asks to teleport. */
    private void activate(JournalElement e) {
        if (e instanceof HyperlinkElement link) Util.getPlatform().openUri(link.url());
        else if (e instanceof SoundElement sound) Util.getPlatform().openUri(sound.source());
        else if (e instanceof VideoElement video) Util.getPlatform().openUri(video.source());
        else if (e instanceof WaypointElement w) {
            // Sends only the waypoint's dimension and coordinates; the screen itself does not
            // check whether teleporting is allowed.
            PacketDistributor.sendToServer(new TeleportWaypointPayload(w.dimension(), w.pos().x, w.pos().y, w.pos().z));
        }
    }

    private void openMenu(double mx, double my, List<Entry> entries) {
        // An empty list opens nothing; otherwise the menu is pushed inside the screen at the
        // cursor.
        if (!entries.isEmpty()) menu = new ContextMenu((int) mx, (int) my, entries, font).clampTo(width, height);
    }

    // ---- menus ----

    private static Component tr(String key) {
        // Every menu and dialog label shares this translation key prefix.
        return Component.translatable("memoryjournal.journal." + key);
    }

    private List<Entry> pageMenu(int side, double mx, double my) {
        List<Entry> entries = new ArrayList<>();
        if (!readOnly()) {
            if (side != NONE) {
                // New elements are placed at the cursor, in page units relative to the side's top
                // left.
                Placement at = Placement.at((float) (mx - left(side)), (float) (my - top()));
                entries.add(Entry.submenu(tr("add"), addMenu(side, at)));
            }
            if (side >= 0) {
                // The tab's y uses the same clamp and centring as a bookmark drag.
                float y = (float) Math.max(0, Math.min(PH - 8, my - top() - 4));
                entries.add(new Entry(tr("add_bookmark"), () -> {
                    List<Bookmark> list = new ArrayList<>(data.bookmarks());
                    // Bookmarks go on inner pages only, with side parity as their second value and
                    // an empty note.
                    list.add(new Bookmark(side, side % 2, y, ""));
                    data = data.withBookmarks(list);
                    saveStructure();
                }));
            }
            entries.add(new Entry(tr("title"), () -> ask("title", data.title(), title -> {
                data = data.withTitle(title);
                saveStructure();
            })));
            entries.add(new Entry(tr("add_page"), () -> {
                data = data.addPage();
                // Jumps to the last spread, which holds the new page.
                view = spreads();
                saveStructure();
            }));
            if (side >= 0) {
                entries.add(new Entry(tr("remove_page"), () -> {
                    // When the items were asked back, the page stays until the server's data
                    // arrives and applyRemoteSync removes it.
                    if (takeBack(data.page(side).elements())) removeOnSync = side;
                    else removePage(side);
                }));
            }
            entries.add(new Entry(tr("import"), this::importJson));
        }
        // Copy-making and the locks are offered only on an original.
        if (!data.isCopy()) {
            entries.add(new Entry(tr("make_copy"), () -> {
                // A journal with no id gets one from the server's structure save, so the copy shares it.
                if (data.journalId().equals(JournalData.NIL_UUID)) saveStructure();
                ClientJournalHooks.notifyCreateCopy(data.journalId(), mainHand);
            }));
            if (!data.localLocked()) {
                // Toggles whether copies of this original are read-only.
                entries.add(new Entry(tr(data.lockedReadOnly() ? "unlock_copies" : "lock_copies"), () -> {
                    data = data.withLockedReadOnly(!data.lockedReadOnly());
                    saveStructure();
                }));
                // Behind a confirm submenu because this lock is never undone: once set, readOnly
                // is true and no menu here clears it.
                entries.add(Entry.submenu(tr("lock_forever"), List.of(new Entry(tr("confirm"), () -> {
                    data = data.withLocalLocked(true);
                    saveStructure();
                }))));
            }
        }
        // Exports go to one folder in the game directory; import starts its browser there too.
        Path dir = minecraft.gameDirectory.toPath().resolve("memoryjournal_exports");
        entries.add(Entry.submenu(tr("export"), List.of(
                new Entry(tr("export_json"), () -> export(() -> JournalExporter.exportJson(data, minecraft.level.registryAccess(), dir))),
                new Entry(tr("export_png"), () -> export(() -> JournalExporter.exportImages(data, dir))),
                new Entry(tr("export_pdf"), () -> export(() -> JournalExporter.exportPdf(data, dir))))));
        return entries;
    }

    private List<Entry> addMenu(int side, Placement at) {
        Consumer<JournalElement> put = element -> add(side, element);
        Path start = minecraft.gameDirectory.toPath();
        // Extensions the file browser accepts for photos and images.
        String[] imageFiles = {"png", "jpg", "jpeg"};
        List<Entry> entries = new ArrayList<>();
        entries.add(new Entry(tr("text"), () -> edit(TextElement.of(at, ""), put)));
        entries.add(new Entry(tr("chat"), () -> minecraft.setScreen(new ChatImportScreen(this, ChatCapture.recent(), lines -> {
            // All lines go in one save.
            JournalPage page = sidePage(side);
            // Lines stack 10 units apart from the click point, added to one page copy before the
            // single save.
            for (int i = 0; i < lines.size(); i++) page = page.added(TextElement.of(at.moved(0, i * 10), lines.get(i)));
            // An empty selection sends no save.
            if (!lines.isEmpty()) setSide(side, page);
        }))));
        entries.add(Entry.submenu(tr("item"), inventoryMenu(side, at, false)));
        entries.add(Entry.submenu(tr("block"), inventoryMenu(side, at, true)));
        entries.add(Entry.submenu(tr("photo"), List.of(
                new Entry(tr("photo_file"), () -> minecraft.setScreen(new FileBrowserScreen(this, tr("photo"), imageFiles, start,
                        // The browser returns here after the pick, so the caption is asked on the next tick.
                        path -> nextTick = () -> edit(PhotoElement.of(at, path.toString(), ""), put)))),
                new Entry(tr("photo_address"), () -> edit(PhotoElement.of(at, "", ""), put)))));
        entries.add(new Entry(tr("image"), () -> minecraft.setScreen(new FileBrowserScreen(this, tr("image"), imageFiles, start, path -> {
            BufferedImage image = null;
            try {
                // ImageIO returns null for formats it cannot read, and an I/O error leaves null as
                // well, so both give the same message.
                image = ImageIO.read(path.toFile());
            } catch (IOException ignored) {
            }
            if (image == null) {
                message(tr("image_unreadable"));
                return;
            }
            // Large pictures are drawn at most 96 units across; the file keeps its pixels.
            float fit = Math.min(1f, 96f / Math.max(image.getWidth(), image.getHeight()));
            // E.g. a 192 by 96 picture gets fit 0.5 and is drawn 96 by 48; a 64 by 32 one keeps
            // fit 1.
            put.accept(InlineImageElement.of(at, image, Math.round(image.getWidth() * fit), Math.round(image.getHeight() * fit)));
        }))));
        entries.add(new Entry(tr("link"), () -> edit(HyperlinkElement.of(at, "", ""), put)));
        entries.add(new Entry(tr("sound"), () -> edit(SoundElement.of(at, "", ""), put)));
        entries.add(new Entry(tr("video"), () -> edit(VideoElement.of(at, "", ""), put)));
        // The waypoint takes the player's current dimension and position; only its name and note
        // are asked.
        entries.add(new Entry(tr("waypoint"), () -> edit(WaypointElement.of(at, "",
                minecraft.player.level().dimension().location().toString(), minecraft.player.position(), ""), put)));
        entries.add(new Entry(tr("achievement"), () -> minecraft.setScreen(new AchievementPickerScreen(
                minecraft.getConnection().getAdvancements(), this, (holder, done) -> {
            // Title, description and type are copied as plain values and the icon as a copied
            // stack, so the element holds no link to the advancement.
            DisplayInfo display = holder.value().display().get();
            put.accept(new AchievementElement(at, holder.id(), display.getTitle().getString(),
                    display.getDescription().getString(), display.getType().getSerializedName(), display.getIcon().copy(), done));
        }))));
        return entries;
    }

    /** One entry per inventory stack (block items only for blocks); journals are left out. */
    private List<Entry> inventoryMenu(int side, Placement at, boolean blocks) {
        List<Entry> entries = new ArrayList<>();
        Inventory inventory = minecraft.player.getInventory();
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            // A copy, so the menu entry and the element never hold the live inventory stack.
            ItemStack stack = inventory.getItem(slot).copy();
            // Journals cannot be pasted into a journal; empty slots are skipped.
            if (stack.isEmpty() || stack.getItem() instanceof MemoryJournalItem) continue;
            if (blocks && !(stack.getItem() instanceof BlockItem)) continue;
            // The slot is captured for the action, which runs later when the entry is chosen.
            int from = slot;
            entries.add(new Entry(Component.literal(stack.getCount() + " x " + stack.getHoverName().getString()), () -> {
                if (blocks) {
                    // Blocks only reference the block type, so no item is taken from the
                    // inventory.
                    add(side, BlockElement.of(at, ((BlockItem) stack.getItem()).getBlock()));
                    return;
                }
                // Taken before the save: the server keeps only the items it was given.
                if (Config.CONSUME_ITEM_ON_PASTE.getAsBoolean()) {
                    // The slot and stack copy tell the server which items to take; the whole stack
                    // goes in.
                    PacketDistributor.sendToServer(JournalItemTransferPayload.consume(from, mainHand, stack));
                }
                add(side, ItemElement.of(at, stack));
            }));
        }
        return entries;
    }

    private List<Entry> elementMenu(int side, int index) {
        JournalElement e = sidePage(side).elements().get(index);
        Placement p = e.placement();
        List<Entry> entries = new ArrayList<>();
        // Edit appears only for the kinds edit() has a dialog for: text, photo, link, sound, video
        // and waypoint.
        if (!(e instanceof ItemElement || e instanceof BlockElement || e instanceof InlineImageElement
                || e instanceof AchievementElement)) {
            // The edited element replaces the one at the same index, keeping its place in the
            // drawing order.
            entries.add(new Entry(tr("edit"), () -> edit(e, n -> replace(side, index, n))));
        }
        if (e instanceof TextElement text) {
            entries.add(new Entry(tr("font"), () -> minecraft.setScreen(new FontPickerScreen(this, usedFonts(),
                    family -> replace(side, index, text.withFont(family))))));
        }
        if (e instanceof ItemElement item) {
            entries.add(new Entry(tr(item.showCount() ? "hide_count" : "show_count"),
                    () -> replace(side, index, item.withShowCount(!item.showCount()))));
        }
        List<Entry> scales = new ArrayList<>();
        // Fixed scales shown as percentages, e.g. 1.5 as 150%.
        for (float s : new float[]{0.5f, 0.75f, 1f, 1.5f, 2f, 3f}) {
            // Each entry keeps the element and placement from when the menu opened and replaces
            // the element at the index with them.
            scales.add(new Entry(Component.literal(Math.round(s * 100) + "%"), () -> replace(side, index, e.withPlacement(p.withScale(s)))));
        }
        List<Entry> turns = new ArrayList<>();
        // Sets an absolute angle, not one added to the current rotation.
        for (int deg : new int[]{-90, -45, -15, 0, 15, 45, 90}) {
            turns.add(new Entry(Component.literal(deg + "\u00B0"), () -> replace(side, index, e.withPlacement(p.withRotation(deg)))));
        }
        entries.add(Entry.submenu(tr("scale"), scales));
        entries.add(Entry.submenu(tr("rotate"), turns));
        // Hidden elements remain in the data, shown faded to the writer and left out for read-only
        // readers.
        entries.add(new Entry(tr(p.visible() ? "hide" : "show"), () -> replace(side, index, e.withPlacement(p.withVisible(!p.visible())))));
        entries.add(new Entry(tr("remove"), () -> remove(side, index, e)));
        return entries;
    }

    private List<Entry> bookmarkMenu(int index) {
        Bookmark b = data.bookmarks().get(index);
        // The item comes from the hand not holding the journal, copied so the bookmark keeps its
        // own stack.
        InteractionHand other = mainHand ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        return List.of(
                new Entry(tr("note"), () -> ask("note", b.note(), note -> setBookmark(index, b.withNote(note)))),
                new Entry(tr("attach_item"), () -> setBookmark(index, b.withItem(minecraft.player.getItemInHand(other).copy()))),
                new Entry(tr("remove"), () -> setBookmark(index, null)));
    }

    /** The font families this journal's texts already use, for the picker's recent row. */
    private List<String> usedFonts() {
        // Inner pages first, then the covers, so fonts are listed in order of first use.
        List<JournalPage> sides = new ArrayList<>(data.pages());
        sides.add(data.cover());
        sides.add(data.backCover());
        List<String> fonts = new ArrayList<>();
        for (JournalPage page : sides) {
            for (JournalElement e : page.elements()) {
                // Empty font names are skipped and each family is listed once.
                if (e instanceof TextElement t && !t.fontFamily().isEmpty() && !fonts.contains(t.fontFamily())) fonts.add(t.fontFamily());
            }
        }
        return fonts;
    }

    // ---- dialogs ----

    private void ask(String key, String initial, Consumer<String> done) {
        // A one-field dialog whose single value is handed to done.
        minecraft.setScreen(new InputDialogScreen(this, tr(key), List.of(new InputDialogScreen.Field(tr(key), initial)),
                values -> done.accept(values.get(0))));
    }

    /**
     * Builds one labelled dialog field, using the same key for its translation.
     */
    private static InputDialogScreen.Field field(String key, String initial) {
        return new InputDialogScreen.Field(tr(key), initial);
    }

    /** The element's own dialog; left with an empty first field, nothing is added or changed. */
    private void edit(JournalElement e, Consumer<JournalElement> done) {
        Placement p = e.placement();
        String key;
        List<InputDialogScreen.Field> fields;
        Function<List<String>, JournalElement> make;
        if (e instanceof TextElement t) {
            key = "text";
            // The colour is shown as six hex digits without alpha, e.g. 0xFF112233 as 112233.
            fields = List.of(field("text", t.text()), field("color", String.format("%06X", t.color() & 0xFFFFFF)),
                    field("wrap_width", String.valueOf(t.wrapWidth())));
            // Unparsable numbers keep the old value; alpha is forced opaque and the wrap width
            // kept at 0 or more.
            make = v -> new TextElement(p, v.get(0), parse(v.get(1), 16, t.color()) | 0xFF000000,
                    Math.max(0, parse(v.get(2), 10, t.wrapWidth())), t.fontFamily());
        } else if (e instanceof PhotoElement photo) {
            key = "photo";
            fields = List.of(field("address", photo.source()), field("caption", photo.caption()));
            make = v -> new PhotoElement(p, v.get(0), photo.width(), photo.height(), v.get(1));
        } else if (e instanceof HyperlinkElement link) {
            key = "link";
            fields = List.of(field("address", link.url()), field("label", link.label()));
            make = v -> new HyperlinkElement(p, v.get(0), v.get(1), link.color());
        } else if (e instanceof SoundElement sound) {
            key = "sound";
            fields = List.of(field("source", sound.source()), field("label", sound.label()));
            make = v -> new SoundElement(p, v.get(0), v.get(1), sound.seconds());
        } else if (e instanceof VideoElement video) {
            key = "video";
            fields = List.of(field("source", video.source()), field("label", video.label()));
            make = v -> new VideoElement(p, v.get(0), v.get(1), video.thumbnail(), video.width(), video.height());
        } else if (e instanceof WaypointElement w) {
            key = "waypoint";
            fields = List.of(field("name", w.name()), field("note", w.note()));
            make = v -> new WaypointElement(p, v.get(0), w.dimension(), w.pos(), v.get(1), w.color());
        } else {
            return;
        }
        minecraft.setScreen(new InputDialogScreen(this, tr(key), fields, values -> {
            // A blank first field is taken as cancel and done is not called.
            if (!values.get(0).isBlank()) done.accept(make.apply(values));
        }));
    }

    private static int parse(String text, int radix, int fallback) {
        try {
            // Spaces and any # are removed first, so "#ff8800" in radix 16 gives 0xFF8800.
            return Integer.parseInt(text.trim().replace("#", ""), radix);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    // ---- export and import ----

    private void export(Callable<Path> writer) {
        try {
            // On success the message names the path the writer returned.
            message(Component.translatable("memoryjournal.journal.exported", writer.call().toString()));
        } catch (Exception e) {
            // Any failure, including one with no message, ends in a chat message rather than an
            // exception.
            message(Component.translatable("memoryjournal.journal.export_failed", String.valueOf(e.getMessage())));
        }
    }

    /** Replaces title, covers, pages and bookmarks from a JSON file; id, copy state and locks stay. */
    private void importJson() {
        Path dir = minecraft.gameDirectory.toPath().resolve("memoryjournal_exports");
        // Starts in the export folder when it exists, else in the game directory.
        Path start = Files.isDirectory(dir) ? dir : minecraft.gameDirectory.toPath();
        minecraft.setScreen(new FileBrowserScreen(this, tr("import"), new String[]{"json"}, start, path -> {
            JournalData in;
            try {
                in = JournalExporter.importJson(path, minecraft.level.registryAccess());
            } catch (Exception e) {
                in = null;
            }
            // Any JSON object decodes, so one with nothing of a journal in it is refused too.
            if (in == null || in.isBlank()) {
                // A failed read and a blank result get the same message with the file's name.
                message(Component.translatable("memoryjournal.journal.import_failed", path.getFileName().toString()));
                return;
            }
            // The imported parts replace this journal's, and one structure save sends them all.
            data = data.withTitle(in.title()).withCover(in.cover()).withBackCover(in.backCover())
                    .withPages(in.pages()).withBookmarks(in.bookmarks());
            // The imported journal may have fewer pages, so the view is clamped to its back cover.
            view = Math.min(view, spreads() + 1);
            saveStructure();
        }));
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the journal is open.
        return false;
    }
}
