/*
 * Journal entry that embeds a picture directly as Base64-encoded PNG text, along with the logical
 * width and height it should be drawn at. The factories encode a BufferedImage into that string,
 * and decode turns it back. Both directions swallow failures: encoding leaves an empty string, and
 * decoding returns null.
 */
package com.allevex.memoryjournal.journal.element;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.allevex.memoryjournal.journal.ElementType;
import com.allevex.memoryjournal.journal.ElementTypes;
import com.allevex.memoryjournal.journal.JournalElement;
import com.allevex.memoryjournal.journal.Placement;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

public record InlineImageElement(
        Placement placement,
        String data,
        int width,
        int height
) implements JournalElement {
    /**
     * "data" is required; width and height default to 64 and 16 when absent, independent of the
     * image's real pixel size.
     */
    public static final MapCodec<InlineImageElement> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Placement.CODEC.fieldOf("placement").forGetter(InlineImageElement::placement),
            Codec.STRING.fieldOf("data").forGetter(InlineImageElement::data),
            Codec.INT.optionalFieldOf("width", 64).forGetter(InlineImageElement::width),
            Codec.INT.optionalFieldOf("height", 16).forGetter(InlineImageElement::height)
    ).apply(i, InlineImageElement::new));

    /**
     * Uses the image's pixel size as its logical size; image must not be null.
     */
    public static InlineImageElement of(Placement placement, BufferedImage image) {
        return of(placement, image, image.getWidth(), image.getHeight());
    }

    /**
     * Sizes are clamped to at least 1, so a request of 0 by -5 is stored as 1 by 1. The encoded
     * pixels are not rescaled.
     */
    public static InlineImageElement of(Placement placement, BufferedImage image, int logicalWidth, int logicalHeight) {
        int w = Math.max(1, logicalWidth);
        int h = Math.max(1, logicalHeight);
        String base64;
        try {
            // Writes the image as PNG into memory and then Base64-encodes those bytes into a
            // single string.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ImageIO.write(image, "png", baos);
            base64 = Base64.getEncoder().encodeToString(baos.toByteArray());
        } catch (Exception e) {
            base64 = "";
        }
        return new InlineImageElement(placement, base64, w, h);
    }

    @Override
    public ElementType<?> type() {
        return ElementTypes.INLINE_IMAGE;
    }

    @Override
    public JournalElement withPlacement(Placement placement) {
        return new InlineImageElement(placement, data, width, height);
    }

    /**
     * Returns null when data is null or empty, when the Base64 text is invalid, or when ImageIO
     * cannot read the bytes as an image. Callers must handle null.
     */
    public BufferedImage decode() {
        if (data == null || data.isEmpty()) {
            return null;
        }
        try {
            // The Base64 decoder throws IllegalArgumentException on malformed input, which the
            // catch below turns into null.
            byte[] bytes = Base64.getDecoder().decode(data);
            return ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (Exception e) {
            return null;
        }
    }
}
