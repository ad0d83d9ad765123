package com.allevex.memoryjournal.journal;

import com.mojang.serialization.MapCodec;

/** A registered kind of {@link JournalElement}: its stable id plus its MapCodec. */
public record ElementType<T extends JournalElement>(String id, MapCodec<T> codec) {
}
