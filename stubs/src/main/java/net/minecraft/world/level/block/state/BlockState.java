// Stand-in for the game's BlockState (host stub): a block's default state, nothing more.
package net.minecraft.world.level.block.state;

public final class BlockState {
}
