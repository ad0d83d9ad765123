/*
 * Builds a whole PDF in memory, then writes it to the file in one step. writeImagesAsPdf numbers
 * its objects in a fixed pattern: catalog 1, page tree 2, and for image i a page at 3 + 3i, its
 * content stream at 4 + 3i and its image at 5 + 3i. object and stream take each number from the
 * count of recorded offsets, so they must be called in exactly that order. The recorded offsets
 * then become the cross-reference table, while rgb, blend and deflate produce each image's pixel
 * data.
 */
package com.allevex.memoryjournal.export;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.Deflater;

/**
 * Writes images as a PDF, one page per image. Each page is the image's size in points and holds
 * the image as Flate-compressed RGB; transparent pixels are blended onto white.
 */
public final class SimplePdfWriter {

    private SimplePdfWriter() {
    }

    public static void writeImagesAsPdf(List<BufferedImage> images, Path file) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Byte offset of each object; object n is at offsets.get(n - 1).
        List<Integer> offsets = new ArrayList<>();
        int count = images.size();

        ascii(out, "%PDF-1.4\n");
        // A comment with high bytes marks the file as binary.
        out.write(new byte[] {'%', (byte) 0xE2, (byte) 0xE3, (byte) 0xCF, (byte) 0xD3, '\n'});

        // Objects: 1 catalog, 2 page tree, then per image a page, its content stream and the image.
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < count; i++) {
            // Page numbers are known before the pages are written: image 0 is object 3, image 1 is
            // object 6.
            kids.append(i == 0 ? "" : " ").append(3 + i * 3).append(" 0 R");
        }
        object(out, offsets, "<< /Type /Catalog /Pages 2 0 R >>");
        object(out, offsets, "<< /Type /Pages /Kids [" + kids + "] /Count " + count + " >>");

        for (int i = 0; i < count; i++) {
            BufferedImage image = images.get(i);
            int w = image.getWidth();
            int h = image.getHeight();
            int page = 3 + i * 3;
            // One image pixel per point, so a 640 x 800 image gives a 640 x 800 point page.
            object(out, offsets, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + w + " " + h + "]"
                    + " /Resources << /XObject << /Im0 " + (page + 2) + " 0 R >> >>"
                    + " /Contents " + (page + 1) + " 0 R >>");
            // Draws the image over the whole page.
            byte[] content = ("q " + w + " 0 0 " + h + " 0 0 cm /Im0 Do Q\n").getBytes(StandardCharsets.US_ASCII);
            // Length counts the ASCII bytes actually written, so it matches the stream data.
            stream(out, offsets, "<< /Length " + content.length + " >>", content);
            byte[] pixels = deflate(rgb(image));
            stream(out, offsets, "<< /Type /XObject /Subtype /Image /Width " + w + " /Height " + h
                    + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode /Length "
                    + pixels.length + " >>", pixels);
        }

        // Taken before the table is appended, so startxref points at the word xref.
        int xref = out.size();
        // One more than the objects written, for the free entry of object 0.
        int size = offsets.size() + 1;
        // Every xref entry is exactly 20 bytes, ending in space + newline.
        StringBuilder table = new StringBuilder("xref\n0 " + size + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            // Locale.ROOT keeps the digits ASCII, which the fixed 20-byte entries need.
            table.append(String.format(Locale.ROOT, "%010d 00000 n \n", offset));
        }
        table.append("trailer\n<< /Size ").append(size).append(" /Root 1 0 R >>\n")
                .append("startxref\n").append(xref).append("\n%%EOF\n");
        ascii(out, table.toString());

        // Made absolute so a bare file name still has a parent directory to create.
        Path parent = file.toAbsolutePath().getParent();
        if (parent != null) Files.createDirectories(parent);
        Files.write(file, out.toByteArray());
    }

    private static void object(ByteArrayOutputStream out, List<Integer> offsets, String body) throws IOException {
        // Recorded before the header, so the xref entry points at "n 0 obj".
        offsets.add(out.size());
        ascii(out, offsets.size() + " 0 obj\n" + body + "\nendobj\n");
    }

    private static void stream(ByteArrayOutputStream out, List<Integer> offsets, String dict, byte[] data) throws IOException {
        offsets.add(out.size());
        // The newline before endstream is an end-of-line marker and is not counted in Length.
        ascii(out, offsets.size() + " 0 obj\n" + dict + "\nstream\n");
        out.write(data);
        ascii(out, "\nendstream\nendobj\n");
    }

    private static void ascii(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.US_ASCII));
    }

    /** Top row first, three bytes per pixel, alpha blended onto white. */
    private static byte[] rgb(BufferedImage image) {
        int w = image.getWidth();
        int h = image.getHeight();
        byte[] bytes = new byte[w * h * 3];
        int[] row = new int[w];
        int i = 0;
        for (int y = 0; y < h; y++) {
            image.getRGB(0, y, w, 1, row, 0, w);
            for (int argb : row) {
                // The unsigned shift keeps alpha in 0..255; opaque images report 255.
                int a = argb >>> 24;
                bytes[i++] = (byte) blend((argb >> 16) & 0xFF, a);
                bytes[i++] = (byte) blend((argb >> 8) & 0xFF, a);
                bytes[i++] = (byte) blend(argb & 0xFF, a);
            }
        }
        return bytes;
    }

    private static int blend(int channel, int alpha) {
        // The + 127 rounds to nearest: alpha 255 returns the channel unchanged, alpha 0 gives
        // white, and channel 0 at alpha 128 gives 32512 / 255 = 127.
        return (channel * alpha + 255 * (255 - alpha) + 127) / 255;
    }

    private static byte[] deflate(byte[] data) {
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
        deflater.setInput(data);
        deflater.finish();
        // Only a starting capacity; the stream grows if the output is larger.
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length / 4 + 64);
        byte[] buffer = new byte[65536];
        // One call may fill the buffer, so it repeats until all input is compressed.
        while (!deflater.finished()) {
            int n = deflater.deflate(buffer);
            out.write(buffer, 0, n);
        }
        // Frees the deflater's native memory right away.
        deflater.end();
        return out.toByteArray();
    }
}
