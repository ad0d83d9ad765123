/*
 * Registry of journal element kinds keyed by string id, plus the polymorphic codec that writes
 * each element with a type field naming its kind and decodes by looking that id up. Registration
 * happens in static field initializers, so REGISTRY must be declared before the constants that
 * call register, and ELEMENT_CODEC after them. Callers invoke bootstrap to force class
 * initialization before decoding elements or iterating all().
 */
package com.allevex.memoryjournal.journal;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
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

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ElementTypes {
    /**
     * LinkedHashMap keeps insertion order, so all() yields kinds in the order the constants below
     * are declared.
     */
    private static final Map<String, ElementType<?>> REGISTRY = new LinkedHashMap<>();

    public static final ElementType<TextElement> TEXT = register(new ElementType<>("text", TextElement.CODEC));
    public static final ElementType<ItemElement> ITEM = register(new ElementType<>("item", ItemElement.CODEC));
    public static final ElementType<BlockElement> BLOCK = register(new ElementType<>("block", BlockElement.CODEC));
    public static final ElementType<PhotoElement> PHOTO = register(new ElementType<>("photo", PhotoElement.CODEC));
    public static final ElementType<SoundElement> SOUND = register(new ElementType<>("sound", SoundElement.CODEC));
    public static final ElementType<VideoElement> VIDEO = register(new ElementType<>("video", VideoElement.CODEC));
    public static final ElementType<HyperlinkElement> HYPERLINK = register(new ElementType<>("hyperlink", HyperlinkElement.CODEC));
    public static final ElementType<WaypointElement> WAYPOINT = register(new ElementType<>("waypoint", WaypointElement.CODEC));
    public static final ElementType<AchievementElement> ACHIEVEMENT = register(new ElementType<>("achievement", AchievementElement.CODEC));
    /**
     * The inline image kind is stored under the id "image"; renaming any id makes codecFor reject
     * data saved under the old one.
     */
    public static final ElementType<InlineImageElement> INLINE_IMAGE = register(new ElementType<>("image", InlineImageElement.CODEC));

    /** Dispatches an element to its codec using the {@code type} field as the discriminator. */
    public static final Codec<JournalElement> ELEMENT_CODEC = Codec.STRING
            .dispatch("type", element -> element.type().id(), ElementTypes::codecFor);

    private ElementTypes() {
    }

    /**
     * putIfAbsent returns the earlier entry on a collision, so a second kind with an existing id
     * fails class initialization instead of silently replacing the first.
     */
    private static <T extends JournalElement> ElementType<T> register(ElementType<T> type) {
        if (REGISTRY.putIfAbsent(type.id(), type) != null) {
            throw new IllegalStateException("Duplicate journal element type id: " + type.id());
        }
        return type;
    }

    /**
     * Used by the dispatch codec on decode; an id with no registered kind throws
     * IllegalArgumentException instead of returning null.
     */
    private static MapCodec<? extends JournalElement> codecFor(String id) {
        ElementType<?> type = REGISTRY.get(id);
        if (type == null) {
            throw new IllegalArgumentException("Unknown journal element type: " + id);
        }
        return type.codec();
    }

    /**
     * Returns the map's value view in registration order, not a copy.
     */
    public static Collection<ElementType<?>> all() {
        return REGISTRY.values();
    }

    /** Forces class-loading so all element kinds are registered. */
    public static void bootstrap() {
    }
}
