package com.allevex.memoryjournal.journal;

/**
 * A single placeable element on a journal side. Every element carries a {@link Placement} and a type id so the codec
 * can dispatch it.
 */
public interface JournalElement {
    /**
     * The id must be registered in ElementTypes, or encoding this element throws.
     */
    ElementType<?> type();

    Placement placement();

    JournalElement withPlacement(Placement placement);
}
