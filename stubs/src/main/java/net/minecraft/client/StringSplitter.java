// Stand-in for the game's StringSplitter (host stub): wraps text into lines no wider than a width.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;
import java.util.function.ToIntFunction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

public class StringSplitter {
    private final ToIntFunction<String> widths;

    public StringSplitter(ToIntFunction<String> widths) {
        this.widths = widths;
    }

    // Each "\n" starts a line; long lines break at the last space that fits (the space is dropped),
    // or inside a word when no space fits. The style is not used here.
    public List<FormattedText> splitLines(FormattedText text, int maxWidth, Style style) {
        List<FormattedText> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            wrap(paragraph, maxWidth, lines);
        }
        return lines;
    }

    private void wrap(String text, int maxWidth, List<FormattedText> lines) {
        int start = 0;
        do {
            int end = start;
            while (end < text.length() && widths.applyAsInt(text.substring(start, end + 1)) <= maxWidth) {
                end++;
            }
            if (end == text.length()) {
                lines.add(Component.literal(text.substring(start)));
                return;
            }
            int space = text.lastIndexOf(' ', end);
            if (space > start) {
                lines.add(Component.literal(text.substring(start, space)));
                start = space + 1;
            } else {
                // At least one character per line, even when it is wider than the width.
                end = Math.max(end, start + 1);
                lines.add(Component.literal(text.substring(start, end)));
                start = end;
            }
        } while (start < text.length());
    }
}
