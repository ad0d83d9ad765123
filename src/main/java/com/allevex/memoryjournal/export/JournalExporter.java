/*
 * Writes a journal to disk as pretty-printed JSON, as one PNG per rendered page, or as a single
 * PDF, and reads the JSON form back into journal data. JSON goes through the journal codec with
 * registry-aware ops, so import needs a provider that can resolve whatever the export encoded.
 * Image and PDF exports both render pages first, then write them. Output names combine a sanitized
 * title with a local timestamp to the second.
 */
package com.allevex.memoryjournal.export;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.allevex.memoryjournal.journal.JournalData;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.core.HolderLookup;
import net.minecraft.resources.RegistryOps;

/** Export journals to JSON / PDF / PNG. */
public final class JournalExporter {

	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
	private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss");

	private JournalExporter() {
	}

	public static Path exportJson(JournalData data, HolderLookup.Provider provider, Path outputDir) throws IOException {
		Files.createDirectories(outputDir);
		RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, provider);
		// getOrThrow turns a codec failure into an exception before any file is written.
		JsonElement json = JournalData.CODEC.encodeStart(ops, data).getOrThrow();
		Path file = outputDir.resolve(fileName(data, "json"));
		Files.writeString(file, GSON.toJson(json), StandardCharsets.UTF_8);
		return file;
	}

	public static JournalData importJson(Path file, HolderLookup.Provider provider) throws IOException {
		try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
			JsonElement json = JsonParser.parseReader(reader);
			RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, provider);
			// Malformed JSON fails in the parser, and data the codec rejects fails here.
			return JournalData.CODEC.parse(ops, json).getOrThrow();
		}
	}

	/** Renders each page to its own PNG in the output directory; returns the first file. */
	public static Path exportImages(JournalData data, Path outputDir) throws IOException {
		Files.createDirectories(outputDir);
		List<BufferedImage> images = JournalImageRenderer.render(data);
		// The stem is computed once, so every page of one export shares the same timestamp.
		String stem = stem(data);
		Path first = null;
		for (int i = 0; i < images.size(); i++) {
			// Pages are numbered from 1, giving names like Trip-<stamp>_p1.png.
			Path file = outputDir.resolve(stem + "_p" + (i + 1) + ".png");
			ImageIO.write(images.get(i), "png", file.toFile());
			if (first == null) first = file;
		}
		// With no rendered pages, nothing is written and the directory itself is returned.
		return first != null ? first : outputDir;
	}

	public static Path exportPdf(JournalData data, Path outputDir) throws IOException {
		Files.createDirectories(outputDir);
		List<BufferedImage> images = JournalImageRenderer.render(data);
		Path file = outputDir.resolve(fileName(data, "pdf"));
		SimplePdfWriter.writeImagesAsPdf(images, file);
		return file;
	}

	private static String fileName(JournalData data, String extension) {
		return stem(data) + "." + extension;
	}

	private static String stem(JournalData data) {
		String title = data.title().isEmpty() ? "journal" : data.title();
		return sanitize(title) + "-" + LocalDateTime.now().format(STAMP);
	}

	private static String sanitize(String name) {
		StringBuilder sb = new StringBuilder();
		for (char c : name.toCharArray()) {
			// Letters, digits, hyphens and underscores are kept, whitespace becomes an underscore,
			// and anything else is dropped, so "My trip!" becomes "My_trip".
			if (Character.isLetterOrDigit(c) || c == '-' || c == '_') sb.append(c);
			else if (Character.isWhitespace(c)) sb.append('_');
		}
		String result = sb.toString();
		// A title made only of dropped characters would leave an empty name.
		if (result.isEmpty()) result = "journal";
		// Names are capped at 40 characters before the timestamp is added.
		return result.length() > 40 ? result.substring(0, 40) : result;
	}
}
