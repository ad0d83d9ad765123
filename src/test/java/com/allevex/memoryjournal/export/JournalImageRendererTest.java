/*
 * Renders a journal through the exporter and checks the results. One page is filled with a text,
 * an item and a hidden inline image, and PNG files are written with one picture per side, all of a
 * fixed size. The first inner page is compared area by area against a blank render, with a pixel
 * from the item sprite and one from the page texture. The PDF must have the same page count and
 * size. A second test builds a bitmap font in a temporary resource folder and reads glyphs from it
 * through the context class loader.
 */
package com.allevex.memoryjournal.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allevex.memoryjournal.client.McFontRasterizer;
import com.allevex.memoryjournal.example.Example;
import com.allevex.memoryjournal.journal.JournalData;
import com.allevex.memoryjournal.journal.JournalPage;
import com.allevex.memoryjournal.journal.Placement;
import com.allevex.memoryjournal.journal.element.InlineImageElement;
import com.allevex.memoryjournal.journal.element.ItemElement;
import com.allevex.memoryjournal.journal.element.TextElement;
import com.allevex.memoryjournal.registry.ModItems;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.world.item.ItemStack;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JournalImageRendererTest {

    /**
     * JUnit gives each test a fresh folder and deletes it afterwards.
     */
    @TempDir
    Path dir;

    @Test
    void exportsEverySideAsPngAndPdf() throws Exception {
        Example.boot();
        ItemStack journal = new ItemStack(ModItems.MEMORY_JOURNAL.get());
        BufferedImage black = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        JournalPage first = new JournalPage(List.of(
                TextElement.of(Placement.at(10, 10), "Hello journal"),
                new ItemElement(Placement.at(100, 40), journal, false),
                InlineImageElement.of(new Placement(20, 120, 1, 0, false), black, 40, 40)));
        // Page 0 is replaced, then an empty page is added, giving two pages between the covers.
        JournalData data = JournalData.EMPTY.withTitle("Trip").withPage(0, first).addPage();

        Path p1 = JournalExporter.exportImages(data, dir);
        // Each side is written as the stem plus _p and its 1-based number.
        String stem = p1.getFileName().toString().replace("_p1.png", "");
        int w = JournalImageRenderer.PAGE_WIDTH * JournalImageRenderer.SCALE;
        int h = JournalImageRenderer.PAGE_HEIGHT * JournalImageRenderer.SCALE;
        // Cover, two pages, back cover.
        for (int i = 1; i <= 4; i++) {
            BufferedImage side = ImageIO.read(dir.resolve(stem + "_p" + i + ".png").toFile());
            assertEquals(w, side.getWidth());
            assertEquals(h, side.getHeight());
        }
        // Four sides make four files, so _p5 must not exist.
        assertFalse(dir.resolve(stem + "_p5.png").toFile().exists());

        BufferedImage page = ImageIO.read(dir.resolve(stem + "_p2.png").toFile());
        // Side 1 of an empty journal is the blank page that the filled first page is compared
        // against.
        BufferedImage blank = JournalImageRenderer.render(JournalData.EMPTY).get(1);
        assertTrue(differs(page, blank, 10, 10, 50, 10), "text drawn");
        assertTrue(differs(page, blank, 100, 40, 16, 16), "item drawn");
        assertFalse(differs(page, blank, 20, 120, 40, 40), "hidden element left out");
        // The installed providers give the item's sprite and the page texture.
        int scale = JournalImageRenderer.SCALE;
        // The item sits at (100, 40), so gui point (108, 48) is 8 in on each axis. It is compared
        // with the sprite's texel at (8, 8).
        assertEquals(texel("item/memory_journal.png"), page.getRGB(108 * scale, 48 * scale));
        // The page's top-left corner is compared with a texel of the page texture.
        assertEquals(texel("gui/journal_open_custom_half.png"), page.getRGB(2, 2));

        Path pdf = JournalExporter.exportPdf(data, dir);
        try (PDDocument doc = Loader.loadPDF(pdf.toFile())) {
            assertEquals(4, doc.getNumberOfPages());
            PDRectangle box = doc.getPage(1).getMediaBox();
            // Each PDF page is sized to the PNG's pixel width and height.
            assertEquals(w, box.getWidth());
            assertEquals(h, box.getHeight());
        }
    }

    @Test
    void gameFontGlyphsComeFromCellsOfTheirAtlasesSize() throws Exception {
        Example.boot();
        // A 128 px atlas of 16 x 16 cells of 8 px: "A" fills its cell, "B" is blank.
        BufferedImage atlas = new BufferedImage(128, 128, BufferedImage.TYPE_INT_ARGB);
        // Only the top-left 8 by 8 cell is filled white.
        for (int x = 0; x < 8; x++) for (int y = 0; y < 8; y++) atlas.setRGB(x, y, 0xFFFFFFFF);
        Path font = Files.createDirectories(dir.resolve("assets/minecraft/font"));
        Files.createDirectories(dir.resolve("assets/minecraft/textures/font"));
        ImageIO.write(atlas, "png", dir.resolve("assets/minecraft/textures/font/ascii.png").toFile());
        JsonArray chars = new JsonArray();
        // Sixteen rows of sixteen characters map the cells; "A" takes cell (0, 0), "B" takes cell
        // (1, 0) and NUL fills the rest.
        for (int row = 0; row < 16; row++) chars.add((row == 0 ? "AB" : "\0\0") + "\0".repeat(14));
        JsonObject provider = new JsonObject();
        provider.addProperty("type", "bitmap");
        provider.addProperty("file", "minecraft:font/ascii.png");
        provider.addProperty("ascent", 7);
        provider.add("chars", chars);
        JsonObject providers = new JsonObject();
        providers.add("providers", new JsonArray());
        providers.getAsJsonArray("providers").add(provider);
        // default.json is written where the game font's providers are listed.
        Files.writeString(font.resolve("default.json"), providers.toString());

        Thread thread = Thread.currentThread();
        ClassLoader loader = thread.getContextClassLoader();
        // The temporary folder is searched for resources through a new context class loader; the
        // finally block puts the old one back.
        thread.setContextClassLoader(new URLClassLoader(new URL[]{dir.toUri().toURL()}, loader));
        try {
            BufferedImage a = McFontRasterizer.rasterize("A", 0xFF102030, 0, 1);
            assertEquals(0xFF102030, a.getRGB(0, 0));
            // The check at (7, 7) is clamped to the glyph's width in case it is narrower than the
            // cell.
            assertEquals(0xFF102030, a.getRGB(Math.min(7, a.getWidth() - 1), 7));
            BufferedImage b = McFontRasterizer.rasterize("B", 0xFF102030, 0, 1);
            // Every pixel of "B" must be fully transparent, since its cell is empty.
            for (int x = 0; x < b.getWidth(); x++) for (int y = 0; y < b.getHeight(); y++) assertEquals(0, b.getRGB(x, y));
        } finally {
            thread.setContextClassLoader(loader);
        }
    }

    /** Whether any pixel in the area (in gui units) differs between the two images. */
    private static int texel(String texture) throws Exception {
        // Reads the texel at (8, 8) of one of the mod's textures from the classpath.
        return ImageIO.read(JournalImageRendererTest.class.getResource("/assets/memoryjournal/textures/" + texture)).getRGB(8, 8);
    }

    /**
     * Compares, pixel by pixel, an area given in gui units. Each bound is scaled by SCALE, so the
     * area (10, 10, 50, 10) becomes 50 by 10 gui points multiplied out.
     */
    private static boolean differs(BufferedImage a, BufferedImage b, int x, int y, int w, int h) {
        int s = JournalImageRenderer.SCALE;
        for (int py = y * s; py < (y + h) * s; py++) {
            for (int px = x * s; px < (x + w) * s; px++) {
                if (a.getRGB(px, py) != b.getRGB(px, py)) return true;
            }
        }
        return false;
    }
}
