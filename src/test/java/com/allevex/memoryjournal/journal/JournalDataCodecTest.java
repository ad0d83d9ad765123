/*
 * Tests the journal codecs. JournalData with every element kind must survive both the JSON
 * item-component codec and the network stream codec. Its JSON must leave default values out, and
 * an element whose type is unknown must fail to decode. everyKind builds the shared fixture, which
 * the export test also uses, and Example.boot runs once before any test.
 */
package com.allevex.memoryjournal.journal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allevex.memoryjournal.example.Example;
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
import com.allevex.memoryjournal.registry.ModComponents;
import com.allevex.memoryjournal.registry.ModItems;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import io.netty.buffer.Unpooled;

import java.awt.image.BufferedImage;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class JournalDataCodecTest {
    /**
     * JSON ops over an empty RegistryAccess, shared by every encode and parse in this class.
     */
    private static final RegistryOps<JsonElement> OPS = RegistryOps.create(JsonOps.INSTANCE, RegistryAccess.EMPTY);

    @BeforeAll
    static void boot() {
        Example.boot();
    }

    /**
     * Looks up an item by its path in the default namespace, so "diamond" gives minecraft:diamond.
     */
    private static ItemStack stack(String name, int count) {
        return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace(name)), count);
    }

    /**
     * Public so the export test can reuse it. It moves fields off their defaults (colour, font,
     * scale, show-count, rotation, visibility) so that those fields must round-trip as well.
     */
    public static JournalData everyKind() {
        // Every element is placed at (10, 20); the with* calls derive scaled, rotated and hidden
        // variants of it.
        Placement at = Placement.at(10, 20);
        JournalPage page = new JournalPage(List.of(
                TextElement.of(at, "Day one").withColor(0xFF112233).withFont("Serif"),
                ItemElement.of(at.withScale(2f), stack("diamond", 3)).withShowCount(true),
                BlockElement.of(at.withRotation(45f), BuiltInRegistries.BLOCK.get(ResourceLocation.withDefaultNamespace("stone"))),
                PhotoElement.of(at, "/tmp/photo.png", "Camp"),
                SoundElement.of(at, "https://example.org/a.ogg", "Birds"),
                VideoElement.of(at, "https://example.org/v.mp4", "Trip"),
                HyperlinkElement.of(at, "https://example.org", "Site"),
                WaypointElement.of(at.withVisible(false), "Home", "minecraft:overworld", new Vec3(1.5, 64, -3), "base"),
                new AchievementElement(at, ResourceLocation.withDefaultNamespace("story/root"), "Minecraft", "Story", "task",
                        stack("stone", 1), true),
                InlineImageElement.of(at, new BufferedImage(4, 2, BufferedImage.TYPE_INT_ARGB))));
        // The cover is the element page, the back cover is empty, and the body is an empty page
        // followed by the element page. The three true flags and the final 4 are also non-default.
        // The random UUID makes each call differ, so compare one instance only with its own
        // decoded copy.
        return new JournalData("Trip", page, JournalPage.EMPTY, List.of(JournalPage.EMPTY, page), 2,
                List.of(new Bookmark(1, 1, 40f, "here", stack("apple", 1))), UUID.randomUUID(), true, true, true, 4);
    }

    @Test
    void everyElementKindSurvivesTheItemComponentAndTheStreamCodec() {
        JournalData data = everyKind();
        ItemStack journal = new ItemStack(ModItems.MEMORY_JOURNAL.get());
        // The journal travels as the JOURNAL data component of a memory journal item, so this
        // first round trip runs through ItemStack.CODEC.
        journal.set(ModComponents.JOURNAL.get(), data);

        JsonElement json = ItemStack.CODEC.encodeStart(OPS, journal).getOrThrow();
        ItemStack back = ItemStack.CODEC.parse(OPS, json).getOrThrow();
        assertSameJournal(data, back.get(ModComponents.JOURNAL.get()));

        // Encode and decode share this one buffer, so decode reads back exactly what encode wrote.
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY);
        JournalData.STREAM_CODEC.encode(buf, data);
        assertSameJournal(data, JournalData.STREAM_CODEC.decode(buf));
    }

    // Records compare stacks by identity, so the JSON form stands for equality.
    private static void assertSameJournal(JournalData expected, JournalData actual) {
        assertEquals(JournalData.CODEC.encodeStart(OPS, expected).getOrThrow(), JournalData.CODEC.encodeStart(OPS, actual).getOrThrow());
    }

    @Test
    void defaultValuesAreLeftOutOfTheJson() {
        // One text element on the first page, with every other field at its default.
        JournalPage page = JournalPage.EMPTY.added(TextElement.of(Placement.at(1, 2), "hi"));
        JsonObject json = JournalData.CODEC.encodeStart(OPS, JournalData.EMPTY.withPage(0, page)).getOrThrow().getAsJsonObject();
        // Only "pages" is written; the title, covers, bookmarks, id and flags are all at their
        // defaults and are omitted.
        assertEquals(List.of("pages"), List.copyOf(json.keySet()));
        JsonObject text = json.getAsJsonArray("pages").get(0).getAsJsonObject().getAsJsonArray("elements").get(0).getAsJsonObject();
        // The text element keeps only its type, its placement x and y, and its text; the default
        // colour, font, scale, rotation and visibility are left out.
        assertEquals(JsonParser.parseString("{\"type\":\"text\",\"placement\":{\"x\":1.0,\"y\":2.0},\"text\":\"hi\"}"), text);
        // Parsing an empty object fills every field from its default and yields a blank journal.
        assertTrue(JournalData.CODEC.parse(OPS, new JsonObject()).getOrThrow().isBlank());
    }

    @Test
    void anElementOfAnUnknownTypeFailsToDecode() {
        JsonElement json = JsonParser.parseString(
                "{\"pages\":[{\"elements\":[{\"type\":\"hologram\",\"placement\":{\"x\":1,\"y\":2}}]}]}");
        // "hologram" is not among the element kinds, so the dispatch fails and getOrThrow throws.
        assertThrows(RuntimeException.class, () -> JournalData.CODEC.parse(OPS, json).getOrThrow());
    }
}
