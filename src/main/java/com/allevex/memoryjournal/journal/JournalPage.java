/*
 * Immutable element list for one side of the journal. It is encoded as an elements list whose
 * entries are dispatched by type through ElementTypes.ELEMENT_CODEC. Each edit copies the list,
 * changes the copy and builds a new page.
 */
package com.allevex.memoryjournal.journal;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * One side of the journal. Immutable; modifications return new instances.
 */
public record JournalPage(List<JournalElement> elements) {
    public static final JournalPage EMPTY = new JournalPage(List.of());

    public static final Codec<JournalPage> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            ElementTypes.ELEMENT_CODEC.listOf().optionalFieldOf("elements", List.of()).forGetter(JournalPage::elements)
    ).apply(instance, JournalPage::new));

    public JournalPage {
        // Copies on every construction, so later changes to the caller's list do not reach the
        // page; a null list or null element throws.
        elements = List.copyOf(elements);
    }

    /**
     * Appends at the end, so the new element takes the highest index.
     */
    public JournalPage added(JournalElement element) {
        List<JournalElement> copy = new ArrayList<>(elements);
        copy.add(element);
        return new JournalPage(copy);
    }

    /**
     * Out-of-range indices return this page unchanged, as replaced does.
     */
    public JournalPage removed(int index) {
        if (index < 0 || index >= elements.size()) {
            return this;
        }
        List<JournalElement> copy = new ArrayList<>(elements);
        copy.remove(index);
        return new JournalPage(copy);
    }

    public JournalPage replaced(int index, JournalElement element) {
        if (index < 0 || index >= elements.size()) {
            return this;
        }
        List<JournalElement> copy = new ArrayList<>(elements);
        copy.set(index, element);
        return new JournalPage(copy);
    }

    public boolean isEmpty() {
        return elements.isEmpty();
    }

    public int size() {
        return elements.size();
    }
}
