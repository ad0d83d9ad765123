package com.allevex.memoryjournal.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allevex.memoryjournal.example.Example;
import com.allevex.memoryjournal.journal.JournalData;
import com.allevex.memoryjournal.journal.JournalPage;
import com.allevex.memoryjournal.journal.Placement;
import com.allevex.memoryjournal.journal.element.InlineImageElement;
import com.allevex.memoryjournal.journal.element.ItemElement;
import com.allevex.memoryjournal.journal.element.TextElement;
import com.allevex.memoryjournal.registry.ModItems;

import java.awt.image.BufferedImage;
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
        JournalData data = JournalData.EMPTY.withTitle("Trip").withPage(0, first).addPage();

        Path p1 = JournalExporter.exportImages(data, dir);
        String stem = p1.getFileName().toString().replace("_p1.png", "");
        int w = JournalImageRenderer.PAGE_WIDTH * JournalImageRenderer.SCALE;
        int h = JournalImageRenderer.PAGE_HEIGHT * JournalImageRenderer.SCALE;
        // Cover, two pages, back cover.
        for (int i = 1; i <= 4; i++) {
            BufferedImage side = ImageIO.read(dir.resolve(stem + "_p" + i + ".png").toFile());
            assertEquals(w, side.getWidth());
            assertEquals(h, side.getHeight());
        }
        assertFalse(dir.resolve(stem + "_p5.png").toFile().exists());

        BufferedImage page = ImageIO.read(dir.resolve(stem + "_p2.png").toFile());
        BufferedImage blank = JournalImageRenderer.render(JournalData.EMPTY).get(1);
        assertTrue(differs(page, blank, 10, 10, 50, 10), "text drawn");
        assertTrue(differs(page, blank, 100, 40, 16, 16), "item drawn");
        assertFalse(differs(page, blank, 20, 120, 40, 40), "hidden element left out");
        // The installed providers give the item's sprite and the page texture.
        int scale = JournalImageRenderer.SCALE;
        assertEquals(texel("item/memory_journal.png"), page.getRGB(108 * scale, 48 * scale));
        assertEquals(texel("gui/journal_open_custom_half.png"), page.getRGB(2, 2));

        Path pdf = JournalExporter.exportPdf(data, dir);
        try (PDDocument doc = Loader.loadPDF(pdf.toFile())) {
            assertEquals(4, doc.getNumberOfPages());
            PDRectangle box = doc.getPage(1).getMediaBox();
            assertEquals(w, box.getWidth());
            assertEquals(h, box.getHeight());
        }
    }

    /** Whether any pixel in the area (in gui units) differs between the two images. */
    private static int texel(String texture) throws Exception {
        return ImageIO.read(JournalImageRendererTest.class.getResource("/assets/memoryjournal/textures/" + texture)).getRGB(8, 8);
    }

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
