// Stand-in for the game's BlockColors (host stub): no block here is tinted.
package net.minecraft.client.color.block;

import net.minecraft.world.level.block.state.BlockState;

public class BlockColors {
    // -1 means "no tint"; the level and position (unused here) may be null.
    public int getColor(BlockState state, Object level, Object pos, int tintIndex) {
        return -1;
    }
}
