/*
 * Checks both export paths. A journal written as JSON by JournalExporter must read back to a
 * journal that encodes to the same JSON. SimplePdfWriter must turn a list of images into a PDF
 * with one page per image, each page sized to its image. Each test writes into its own temporary
 * directory.
 */
package com.allevex.memoryjournal.export;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.allevex.memoryjournal.example.Example;
import com.allevex.memoryjournal.journal.JournalData;
import com.mojang.serialization.JsonOps;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.RegistryOps;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JournalJsonExportTest {
    @TempDir
    Path dir;

    @Test
    void exportedJsonImportsAsTheSameJournal() throws Exception {
        Example.boot();
        // Reuses the codec test's fixture, which holds one element of every kind, so the JSON
        // round trip covers each element codec.
        JournalData data = com.allevex.memoryjournal.journal.JournalDataCodecTest.everyKind();
        Path file = JournalExporter.exportJson(data, RegistryAccess.EMPTY, dir);
        // The fixture's title is "Trip", so the file name must begin with the title and a dash.
        assertEquals("Trip-", file.getFileName().toString().substring(0, 5));
        JournalData back = JournalExporter.importJson(file, RegistryAccess.EMPTY);
        var ops = RegistryOps.create(JsonOps.INSTANCE, RegistryAccess.EMPTY);
        // Compared as encoded JSON for the same reason as assertSameJournal in the codec test.
        assertEquals(JournalData.CODEC.encodeStart(ops, data).getOrThrow(), JournalData.CODEC.encodeStart(ops, back).getOrThrow());
    }

    @Test
    void pdfHasOnePageOfEachImagesSize() throws Exception {
        Path file = dir.resolve("two.pdf");
        SimplePdfWriter.writeImagesAsPdf(List.of(new BufferedImage(64, 80, BufferedImage.TYPE_INT_RGB),
                new BufferedImage(120, 30, BufferedImage.TYPE_INT_ARGB)), file);
        try (PDDocument pdf = Loader.loadPDF(Files.readAllBytes(file))) {
            assertEquals(2, pdf.getNumberOfPages());
            // The media box is measured in PDF points, and the check expects one point per image
            // pixel, to within 0.01.
            assertEquals(64, pdf.getPage(0).getMediaBox().getWidth(), 0.01);
            assertEquals(80, pdf.getPage(0).getMediaBox().getHeight(), 0.01);
            assertEquals(120, pdf.getPage(1).getMediaBox().getWidth(), 0.01);
            assertEquals(30, pdf.getPage(1).getMediaBox().getHeight(), 0.01);
        }
    }
}
