/*
 * Each test boots the example game, starts its server, sets three config values, opens the held
 * journal through the item's use, and then acts only through the screen's mouse and key handlers.
 * Results are read from the journal component on the server player's main-hand stack, so each
 * check also covers the save path from screen to server. Helpers reach private fields of the
 * screen and its menus by reflection, and find menu entries by their shown labels.
 */
package com.allevex.memoryjournal.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allevex.memoryjournal.Config;
import com.allevex.memoryjournal.client.FontLibrary;
import com.allevex.memoryjournal.client.RasterTextCache;
import com.allevex.memoryjournal.client.TextRasterizer;
import com.allevex.memoryjournal.example.Example;
import com.allevex.memoryjournal.journal.Bookmark;
import com.allevex.memoryjournal.journal.JournalData;
import com.allevex.memoryjournal.journal.JournalPage;
import com.allevex.memoryjournal.journal.Placement;
import com.allevex.memoryjournal.journal.element.AchievementElement;
import com.allevex.memoryjournal.journal.element.BlockElement;
import com.allevex.memoryjournal.journal.element.InlineImageElement;
import com.allevex.memoryjournal.journal.element.ItemElement;
import com.allevex.memoryjournal.journal.element.PhotoElement;
import com.allevex.memoryjournal.journal.element.TextElement;
import com.allevex.memoryjournal.network.SharedJournalStore;
import com.allevex.memoryjournal.registry.ModComponents;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Headless runs of the journal screen through its own handlers, on the example's server and client.
 * Layout at 427x240: pages start at y 9; the cover at x 133, a spread's pages at x 53 and 213;
 * the page buttons at y 221, "<" at x 173 and ">" at x 253.
 */
class MemoryJournalScreenTest {
    /**
     * Every helper acts on this client's current screen.
     */
    private static final Minecraft MC = Minecraft.getInstance();
    /** A folder sorted first in the game directory, holding only what the test writes. */
    private Path pictures;

    @BeforeEach
    void start() throws Exception {
        // The server must be running before anything is opened, since opening, saving and syncing
        // all go through it.
        Example.boot();
        Example.startServer();
        // These values are set before each test, so consume-on-paste, teleport denial and a copy
        // limit of 5 hold whatever an earlier test changed.
        Config.CONSUME_ITEM_ON_PASTE.set(true);
        Config.ALLOW_WAYPOINT_TELEPORT.set(false);
        Config.MAX_COPY_COUNT.set(5);
        pictures = MC.gameDirectory.toPath().resolve("aaa");
        // Emptying the folder keeps file browser rows counting only the pictures this test writes.
        clear(pictures);
    }

    // ---- open, pages, text, arrange, sync, close ----

    @Test
    void writesPagesAndTextAndKeepsThemWithThePageShown() {
        open();
        click(253, 221);
        // On the spread, x 70 falls on the left page, which starts at x 53.
        menu(70, 30, "add_page");
        menu(70, 30, "add", "text");
        fill("Hello");
        // Text added at (70, 30) sits at page-local (17, 21), because the page starts at x 53, y
        // 9. The 30 by 30 drag moves it to (47, 51), the x and y asserted below.
        drag(72, 33, 102, 63);
        menu(102, 63, "scale", "200%");
        menu(102, 63, "rotate", "45\u00B0");
        // The back cover, then back to the spread.
        click(253, 221);
        menu(200, 30, "add", "text");
        fill("The end");
        menu(202, 33, "hide");
        click(173, 221);
        // Key 256 is Escape; once the screen has closed, the server's copy holds the page that was
        // shown.
        MC.screen.keyPressed(256, 0, 0);

        JournalData held = held();
        assertEquals(2, held.pageCount());
        TextElement text = (TextElement) held.page(0).elements().get(0);
        assertEquals("Hello", text.text());
        assertEquals(new Placement(47, 51, 2, 45, true), text.placement());
        assertFalse(held.backCover().elements().get(0).placement().visible());
        // The journal was closed while showing the spread, so page 1 is recorded as the last page.
        assertEquals(1, held.lastPage());
        reopen();
        MC.screen.keyPressed(256, 0, 0);
        // Reopening starts on the recorded page, so closing again without paging keeps it at 1.
        assertEquals(1, held().lastPage());
    }

    @Test
    void staleSaveIsAnsweredWithTheServersData() {
        UUID id = UUID.randomUUID();
        // The journal starts at store version 0 with one page and a recorded last page of 1.
        hold(JournalData.EMPTY.withTitle("Mine").withPages(List.of(JournalPage.EMPTY)).withLastPage(1), id);
        open();
        MC.tick();
        // Another viewer saves first: the store moves to version 1.
        JournalData theirs = JournalData.EMPTY.withTitle("Theirs").withPages(List.of(JournalPage.EMPTY, JournalPage.EMPTY));
        SharedJournalStore.tryApply(id, 0, theirs);
        // This save still claims version 0, so the server refuses it and leaves the held title as
        // "Mine".
        menu(70, 30, "add", "text");
        fill("Lost");
        assertEquals("Mine", held().title());
        // The refused save brought the server's data and version; the next save builds on them.
        MC.tick();
        menu(70, 30, "add_page");
        assertEquals("Theirs", held().title());
        // "Theirs" had two pages, so one more gives three. Page 0 is empty because the text typed
        // before the refusal was replaced by the server's data.
        assertEquals(3, held().pageCount());
        assertTrue(held().page(0).isEmpty());
        MC.screen.keyPressed(256, 0, 0);
    }

    // ---- fonts, chat lines, items, blocks ----

    @Test
    void textFontComesFromThePickerAndStays() {
        open();
        menu(200, 30, "add", "text");
        fill("Fonts");
        // The font entry opens the picker over the journal screen; the preview below belongs to
        // the picker's own cache.
        menu(202, 33, "font");
        ResourceLocation preview = preview();
        AbstractTexture uploaded = MC.getTextureManager().getTexture(preview);
        // No recent fonts: the list's third row is at y 38..60.
        String family = FontLibrary.families().get(2);
        // Row centre: the third row spans y 38 to 60, so y 49 is its middle.
        MC.screen.mouseClicked(120, 49, 0);
        // The picker's previews are let go, whether a font is picked or Escape is pressed.
        assertNotSame(uploaded, MC.getTextureManager().getTexture(preview));
        MC.screen.keyPressed(256, 0, 0);
        assertEquals(family, ((TextElement) held().cover().elements().get(0)).fontFamily());
        // Reopened, the journal offers the font among its own.
        reopen();
        menu(202, 33, "font");
        // usedFonts lists only the family saved in this journal, since no other font has been
        // picked.
        assertEquals(List.of(family), get(MC.screen, "usedFonts"));
        preview = preview();
        uploaded = MC.getTextureManager().getTexture(preview);
        MC.screen.keyPressed(256, 0, 0);
        // Escape closes only the picker and returns to the journal screen.
        assertInstanceOf(MemoryJournalScreen.class, MC.screen);
        assertNotSame(uploaded, MC.getTextureManager().getTexture(preview));
    }

    @Test
    void textPicturesHoldEveryLetterAndKeepTheirOwnNames() {
        // The last column is padding: no letter is cut off on the right.
        BufferedImage image = TextRasterizer.rasterize("Note: bring torches", "SansSerif", 0xFF000000, 0, 2);
        // Shifting right by 24 keeps only the alpha byte, so every pixel in the last column must
        // be fully transparent.
        for (int y = 0; y < image.getHeight(); y++) assertEquals(0, image.getRGB(image.getWidth() - 1, y) >>> 24);
        // The font picker's cache and the journal's never register the same name.
        TextElement text = TextElement.of(Placement.DEFAULT, "a");
        // Two separate caches register different texts, and the locations must still differ.
        assertNotEquals(new RasterTextCache(MC).get(text).location, new RasterTextCache(MC).get(text.withText("b")).location);
    }

    @Test
    void tickedChatLinesBecomeTexts() {
        // Both lines go out as system messages, which is where the chat list reads from.
        Example.server.getPlayerList().broadcastSystemMessage(Component.literal("first line"), false);
        Example.server.getPlayerList().broadcastSystemMessage(Component.literal("second line"), false);
        open();
        menu(200, 30, "add", "chat");
        // Newest first, rows of 14 from y 40; Done at the bottom left.
        MC.screen.mouseClicked(60, 47, 0);
        MC.screen.mouseClicked(60, 61, 0);
        MC.screen.mouseClicked(60, 222, 0);
        List<String> texts = held().cover().elements().stream().map(e -> ((TextElement) e).text()).toList();
        // The texts come out in the order they were ticked.
        assertEquals(List.of("second line", "first line"), texts);
        menu(200, 120, "add", "chat");
        MC.screen.mouseClicked(60, 222, 0);
        // Pressing Done with nothing ticked adds nothing, so the count stays at 2.
        assertEquals(2, held().cover().size());
    }

    @ParameterizedTest(name = "shared: {0}")
    @ValueSource(booleans = {false, true})
    void placedItemLeavesTheInventoryAndComesBackOnRemoval(boolean shared) {
        // When shared, the journal gets an id before opening, so the run also goes through the
        // shared-store path.
        if (shared) hold(JournalData.EMPTY, UUID.randomUUID());
        open();
        // On the back cover, centred like the cover.
        click(253, 221);
        click(253, 221);
        // With consume-on-paste on, the whole stack of 5 diamonds moves into the element.
        menu(200, 30, "add", "item", "diamond");
        assertTrue(Example.player.getInventory().getItem(1).isEmpty());
        assertEquals(5, ((ItemElement) held().backCover().elements().get(0)).stack().getCount());
        menu(205, 35, "remove");
        assertTrue(held().backCover().isEmpty());
        assertEquals(5, Example.player.getInventory().getItem(1).getCount());
        // The screen shows the journal without it: the spot is empty space again.
        MC.tick();
        // After the tick, right-clicking the old spot shows the empty-space menu with its add
        // entry.
        rightClick(205, 35);
        assertTrue(labels().contains(tr("add")));
    }

    @Test
    void removingAPageGivesItsItemsBack() {
        open();
        click(253, 221);
        menu(70, 30, "add_page");
        // The save gave the journal an id: from here it is shared.
        Example.server.tick();
        MC.tick();
        // By the right edge the item list opens over the first menu, and still takes the click.
        menu(280, 100, "add", "item", "apple");
        assertTrue(Example.player.getInventory().getItem(2).isEmpty());
        // x 340 lies on the right page, the one that holds the apple.
        menu(340, 180, "remove_page");
        MC.tick();
        assertEquals(3, Example.player.getInventory().getItem(2).getCount());
        // The page holding the apple is removed, so the count drops back to 1 and the remaining
        // page is empty.
        assertEquals(1, held().pageCount());
        assertTrue(held().page(0).isEmpty());
    }

    @Test
    void withoutConsumeTheInventoryStaysAndABlockSavesItsBlock() {
        // With consume-on-paste off, pasting copies the stack and leaves the inventory untouched.
        Config.CONSUME_ITEM_ON_PASTE.set(false);
        open();
        menu(200, 30, "add", "item", "apple");
        menu(200, 60, "add", "block", "stone");
        // Slot 2 keeps its 3 apples and slot 3 its 16 stone.
        assertEquals(3, Example.player.getInventory().getItem(2).getCount());
        assertEquals(16, Example.player.getInventory().getItem(3).getCount());
        // The block was the second element added, so it sits at index 1.
        BlockElement block = (BlockElement) held().cover().elements().get(1);
        assertEquals("minecraft:stone", BuiltInRegistries.BLOCK.getKey(block.block()).toString());
    }

    // ---- photos, images, links, waypoints, achievements ----

    @Test
    void photoFromFileDrawsItsPixelsAndOneFromAnAddressLoads() throws Exception {
        Path png = pictures.resolve("red.png");
        ImageIO.write(square(0xFFFF0000), "png", png.toFile());
        // Port 0 lets the system pick a free port; the address below reads it back.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/blue.png", exchange -> {
            // The file is read on each request, so writing blue.png after the context is set up is
            // enough.
            byte[] bytes = Files.readAllBytes(pictures.resolve("blue.png"));
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        ImageIO.write(square(0xFF0000FF), "png", pictures.resolve("blue.png").toFile());
        http.start();
        try {
            open();
            menu(150, 20, "add", "photo", "photo_file");
            // Row 1 of the game directory is the folder "aaa". Inside it, row 0 is "..", row 1 is
            // blue.png and row 2 is red.png.
            browse(1, 2);
            MC.tick();
            List<EditBox> boxes = get(MC.screen, "boxes");
            // Picking a file fills the dialog's first box with its full path.
            assertEquals(png.toString(), boxes.get(0).getValue());
            fill(png.toString(), "Red");
            menu(150, 100, "add", "photo", "photo_address");
            fill("http://127.0.0.1:" + http.getAddress().getPort() + "/blue.png", "Sky");
            PhotoElement photo = (PhotoElement) held().cover().elements().get(0);
            assertEquals(png.toString(), photo.source());
            assertEquals("Red", photo.caption());
            // Images load on the first frame that asks; an address on a thread, handed over on a tick.
            assertEquals(0xFFFF0000, pixelOnceLoaded(160, 20, 0xFFFF0000));
            assertEquals(0xFF0000FF, pixelOnceLoaded(160, 100, 0xFF0000FF));
        } finally {
            http.stop(0);
        }
    }

    @Test
    void inlineImageSurvivesTheSaveAndANonImageAddsNothing() throws Exception {
        ImageIO.write(square(0xFF00FF00), "png", pictures.resolve("green.png").toFile());
        Files.writeString(pictures.resolve("words.png"), "not a picture");
        open();
        menu(150, 20, "add", "image");
        // In "aaa", row 1 is green.png and row 2 is words.png, the file that is not a picture.
        browse(1, 1);
        menu(150, 100, "add", "image");
        browse(1, 2);
        // The unreadable file adds no element, so the cover holds only the green image.
        assertEquals(1, held().cover().size());
        BufferedImage image = ((InlineImageElement) held().cover().elements().get(0)).decode();
        assertEquals(0xFF00FF00, image.getRGB(3, 3));
        // The refusal is reported in the client's chat.
        assertEquals(tr("image_unreadable"), last(MC.player.messages));
    }

    @Test
    void linkOpensItsAddressAndWaypointTeleportsOnlyAnOp() {
        open();
        menu(150, 20, "add", "link");
        fill("https://example.com/trip", "Trip");
        click(152, 23);
        // Clicking the link element hands its address to the platform's opener.
        assertEquals("https://example.com/trip", Util.lastOpenedUri());

        // The waypoint takes the client player's position at the time it is created.
        MC.player.setPos(10, 64, -20);
        menu(150, 60, "add", "waypoint");
        fill("Camp", "by the lake");
        Example.player.setPos(0, 70, 0);
        // Teleport is off in config and the player is no op, so the server refuses and leaves x at
        // 0.
        click(152, 63);
        assertEquals(tr("memoryjournal.waypoint.teleport_denied"), last(Example.player.messages));
        assertEquals(0, Example.player.getX());
        // At op level 2 the same click teleports the player to the recorded x and z, even with
        // teleport off in config.
        Example.server.setOpLevel(Example.player.getGameProfile(), 2);
        click(152, 63);
        assertEquals(10, Example.player.getX());
        assertEquals(-20, Example.player.getZ());
    }

    @Test
    void pickedAchievementSavesItsTitleAndWhetherItIsDone() {
        open();
        menu(150, 20, "add", "achievement");
        // The stand-in's tab: "Diamonds!" (done) then "Baked Goods" below it, in the second column.
        MC.screen.mouseClicked(226, 108, 0);
        menu(150, 100, "add", "achievement");
        MC.screen.mouseClicked(226, 138, 0);
        AchievementElement diamonds = (AchievementElement) held().cover().elements().get(0);
        AchievementElement bread = (AchievementElement) held().cover().elements().get(1);
        assertEquals("Diamonds!", diamonds.title());
        assertTrue(diamonds.obtained());
        assertEquals("Baked Goods", bread.title());
        assertFalse(bread.obtained());
        // The frame is copied from the picked advancement's display.
        assertEquals("goal", bread.frame());
    }

    // ---- bookmarks, copies and locks, export and import ----

    @Test
    void bookmarkKeepsItsNoteAndItemAndJumpsToItsPage() {
        open();
        click(253, 221);
        menu(70, 30, "add_page");
        menu(70, 30, "add_page");
        // The ribbon is placed at the height of the right-click, y 29.
        menu(70, 30, "add_bookmark");
        // The ribbon sits at the book's right edge (x 373), at the height it was added.
        menu(375, 29, "note");
        fill("Read me");
        menu(375, 29, "attach_item");
        drag(375, 29, 375, 100);
        click(173, 221);
        // Two clicks on "<" go back through the spread to the cover, so the last page becomes 0.
        click(173, 221);
        MC.screen.keyPressed(256, 0, 0);
        Bookmark mark = held().bookmarks().get(0);
        assertEquals(2, mark.pageIndex());
        assertEquals("Read me", mark.note());
        assertEquals("minecraft:bread", BuiltInRegistries.ITEM.getKey(mark.item().getItem()).toString());
        assertEquals(0, held().lastPage());

        reopen();
        // On the cover the ribbon is at the cover's right edge.
        click(295, 9 + (int) mark.y() + 2);
        MC.screen.keyPressed(256, 0, 0);
        assertEquals(2, held().lastPage());
    }

    @Test
    void copyOpensReadOnlyOnceTheOriginalLocksItAndTheLimitHolds() {
        // A limit of 1 lets the first copy through and refuses the second.
        Config.MAX_COPY_COUNT.set(1);
        open();
        menu(150, 20, "add", "text");
        fill("Original");
        menu(150, 100, "make_copy");
        // The tick delivers the copy before the lock is set.
        MC.tick();
        menu(150, 100, "lock_copies");
        menu(150, 100, "make_copy");
        // The refusal message carries the limit, 1, as its argument.
        assertEquals(tr("memoryjournal.copy.limit_reached", 1), last(Example.player.messages));
        MC.screen.keyPressed(256, 0, 0);

        // Hold the copy and open it.
        ItemStack copy = Example.player.getInventory().getItem(4);
        JournalData copyData = copy.get(ModComponents.JOURNAL.get());
        // The copy was made before lock_copies, yet it arrives flagged and locked read-only, so
        // the lock also reaches copies made earlier.
        assertTrue(copyData.isCopy() && copyData.lockedReadOnly());
        assertEquals(0, copyData.lastPage());
        // The copy goes into the main hand and leaves slot 4, and the server tick syncs this to
        // the client before opening.
        Example.player.getInventory().setItem(0, copy);
        Example.player.getInventory().setItem(4, ItemStack.EMPTY);
        Example.server.tick();
        open();
        // On a read-only copy, this drag over the text and the right-click below must change
        // nothing.
        drag(152, 23, 200, 80);
        rightClick(200, 150);
        // The key contains a dot, so tr uses it as given.
        assertFalse(labels().contains(tr("memoryjournal.journal.add")));
        MC.screen.keyPressed(256, 0, 0);
        // The cover still equals the copy's data, so the drag moved nothing.
        assertEquals(held().cover(), copyData.cover());
    }

    @Test
    void exportThenImportGivesTheSamePagesAndABrokenFileChangesNothing() throws Exception {
        Path exports = MC.gameDirectory.toPath().resolve("memoryjournal_exports");
        clear(exports);
        open();
        menu(150, 20, "add", "text");
        fill("Kept");
        menu(150, 100, "export", "export_json");
        menu(150, 100, "export", "export_png");
        menu(150, 100, "export", "export_pdf");
        try (var files = Files.list(exports)) {
            List<Path> written = files.sorted().toList();
            // Everything up to the last dot is dropped, leaving the extension; a single check
            // covers all three formats.
            assertEquals(List.of("json", "pdf", "png"), written.stream().map(f -> f.toString().replaceAll(".*\\.", ""))
                    .distinct().sorted().toList());
            Path pdf = written.stream().filter(f -> f.toString().endsWith(".pdf")).findFirst().orElseThrow();
            // The latest client message names the PDF's full path.
            assertEquals(tr("exported", pdf.toString()), last(MC.player.messages));
        }
        JournalPage cover = held().cover();
        menu(152, 23, "remove");
        menu(150, 100, "import");
        // In the exports folder, row 1 is the first file of the listing.
        browse(1);
        assertEquals(cover, held().cover());

        Path broken = exports.resolve("broken.json");
        try (var files = Files.list(exports)) {
            // Emptying the folder makes the broken file the only entry, on row 1.
            files.forEach(f -> f.toFile().delete());
        }
        Files.writeString(broken, "{ not a journal");
        menu(150, 100, "import");
        browse(1);
        // The failed import leaves the cover unchanged and reports the file by name.
        assertEquals(cover, held().cover());
        assertEquals(tr("memoryjournal.journal.import_failed", "broken.json"), last(MC.player.messages));
    }

    // ---- helpers ----

    private static void open() {
        // Use runs on the client level with the client player, which is the side that opens the
        // screen.
        MC.player.getMainHandItem().getItem().use(MC.level, MC.player, InteractionHand.MAIN_HAND);
        assertInstanceOf(MemoryJournalScreen.class, MC.screen);
    }

    /** Puts a journal with this data and id in the player's hand on both sides. */
    private static void hold(JournalData data, UUID id) {
        // Every field is copied except the id, which is replaced by the one given.
        JournalData withId = new JournalData(data.title(), data.cover(), data.backCover(), data.pages(), data.lastPage(),
                data.bookmarks(), id, data.isCopy(), data.lockedReadOnly(), data.localLocked(), data.copyCount());
        Example.player.getMainHandItem().set(ModComponents.JOURNAL.get(), withId);
        // A server tick syncs the changed stack to the client before anything is opened.
        Example.server.tick();
    }

    private static void reopen() {
        // The tick first brings the client's stack up to date with the last save.
        Example.server.tick();
        open();
    }

    private static JournalData held() {
        // A stack without the component reads as an empty journal.
        return Example.player.getMainHandItem().getOrDefault(ModComponents.JOURNAL.get(), JournalData.EMPTY);
    }

    private static void click(double x, double y) {
        // Button 0 is the left button; the release ends any press the screen started.
        MC.screen.mouseClicked(x, y, 0);
        MC.screen.mouseReleased(x, y, 0);
    }

    private static void rightClick(double x, double y) {
        // Button 1 is only pressed, which is enough for the screen to open its menu.
        MC.screen.mouseClicked(x, y, 1);
    }

    private static void drag(double x, double y, double toX, double toY) {
        MC.screen.mouseClicked(x, y, 0);
        // The move is sent in two halves, each with half the total as its delta. A drag from (72,
        // 33) to (102, 63) passes (87, 48) with deltas of 15 and 15.
        MC.screen.mouseDragged((x + toX) / 2, (y + toY) / 2, 0, (toX - x) / 2, (toY - y) / 2);
        MC.screen.mouseDragged(toX, toY, 0, (toX - x) / 2, (toY - y) / 2);
        MC.screen.mouseReleased(toX, toY, 0);
    }

    /** Right-clicks and follows a path of entries: a journal key, or text a literal entry contains. */
    private static void menu(double x, double y, String... path) {
        rightClick(x, y);
        Object menu = get(MC.screen, "menu");
        for (String label : path) {
            assertNotNull(menu, label);
            List<ContextMenu.Entry> entries = get(menu, "entries");
            List<String> shown = entries.stream().map(e -> e.label().getString()).toList();
            // Only one of the two lookups can match, and a miss gives -1, so max keeps the match.
            // For "add", the translated "memoryjournal.journal.add" is found.
            int row = Math.max(shown.indexOf(label), shown.indexOf(tr(label)));
            // Literal entries such as "diamond" or "200%" match by lowercase substring when
            // neither exact lookup found them.
            for (int i = 0; i < shown.size() && row < 0; i++) {
                if (shown.get(i).toLowerCase().contains(label)) row = i;
            }
            assertTrue(row >= 0, label + " not in " + shown);
            // Rows are 12 high and start 7 below the menu's top, so row 2 is at y + 31.
            int rowX = (int) get(menu, "x") + 5, rowY = (int) get(menu, "y") + 7 + row * 12;
            // The pointer rests on the row for a frame first, as in the window.
            MC.screen.render(new GuiGraphics(new BufferedImage(854, 480, BufferedImage.TYPE_INT_ARGB), 2), rowX, rowY, 0);
            MC.screen.mouseClicked(rowX, rowY, 0);
            // Each click may open a submenu in "child"; if it is null, the next label fails the
            // assertNotNull above.
            menu = get(menu, "child");
        }
    }

    private static List<String> labels() {
        // The entries are those of the menu open right now, as shown.
        List<ContextMenu.Entry> entries = get(get(MC.screen, "menu"), "entries");
        return entries.stream().map(e -> e.label().getString()).toList();
    }

    /** A text picture made by the open font picker's own cache. */
    private static ResourceLocation preview() {
        RasterTextCache previews = get(MC.screen, "raster");
        // "Aa" is the text whose preview location is checked.
        return previews.get(TextElement.of(Placement.DEFAULT, "Aa")).location;
    }

    /** Types the values into the open InputDialogScreen's boxes and presses its done button. */
    private static void fill(String... values) {
        List<EditBox> boxes = get(MC.screen, "boxes");
        for (int i = 0; i < values.length; i++) {
            // Values fill the boxes in order; boxes left over keep their values.
            boxes.get(i).setValue(values[i]);
        }
        ((Button) get(MC.screen, "okButton")).onPress();
    }

    /** Clicks rows of the open FileBrowserScreen (rows of 18 from y 66; row 0 is ".."). */
    private static void browse(int... rows) {
        for (int row : rows) {
            // Rows are 18 high from y 66, so adding 9 clicks their middle: row 1 is at y 93.
            MC.screen.mouseClicked(100, 66 + row * 18 + 9, 0);
        }
    }

    private static void clear(Path dir) throws Exception {
        Files.createDirectories(dir);
        // Only files are deleted; the folder itself is created first so the listing is not null.
        for (File f : dir.toFile().listFiles()) f.delete();
    }

    private static BufferedImage square(int argb) {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB);
        // Eight by eight, all one colour, so any sampled pixel shows it.
        for (int x = 0; x < 8; x++) for (int y = 0; y < 8; y++) image.setRGB(x, y, argb);
        return image;
    }

    /** The colour drawn at a gui point (the stand-in draws at gui scale 2), given a second to appear. */
    private static int pixelOnceLoaded(int x, int y, int expected) throws InterruptedException {
        int found = 0;
        // Up to 50 tries, 20 ms apart, give loading about a second.
        for (int i = 0; i < 50 && found != expected; i++) {
            BufferedImage target = new BufferedImage(854, 480, BufferedImage.TYPE_INT_ARGB);
            MC.screen.render(new GuiGraphics(target, 2), 0, 0, 0);
            // At scale 2 each gui point covers two by two pixels; adding 1 samples inside that
            // block.
            found = target.getRGB(2 * x + 1, 2 * y + 1);
            Thread.sleep(20);
            // The tick hands over an image that finished loading on another thread.
            MC.tick();
        }
        return found;
    }

    private static String tr(String key, Object... args) {
        // Keys without a dot get the journal's "memoryjournal.journal." prefix; keys with one are
        // used as they stand.
        return Component.translatable(key.contains(".") ? key : "memoryjournal.journal." + key, args).getString();
    }

    private static String last(List<Component> messages) {
        // This reads the newest message and throws if there are none.
        return messages.get(messages.size() - 1).getString();
    }

    @SuppressWarnings("unchecked")
    private static <T> T get(Object owner, String name) {
        try {
            // Only fields declared on the object's own runtime class are found, not those of its
            // superclasses.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test instead of throwing a checked exception.
            throw new AssertionError(e);
        }
    }
}
