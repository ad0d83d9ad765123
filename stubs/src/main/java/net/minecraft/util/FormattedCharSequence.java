// Stand-in for the game's FormattedCharSequence (host stub): one laid-out line from Font.split, drawn by GuiGraphics.
package net.minecraft.util;

public interface FormattedCharSequence {
}
