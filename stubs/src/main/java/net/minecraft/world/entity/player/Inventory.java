// Stand-in for the game's Inventory (host stub): 36 main slots (0-8 hotbar), 4 armor slots (36-39), off hand (40).
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.List;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    private static final int SLOT_OFFHAND = 40;

    public final List<ItemStack> items = filled(36);
    final List<ItemStack> armor = filled(4);
    final List<ItemStack> offhand = filled(1);
    public int selected;

    private static List<ItemStack> filled(int size) {
        ItemStack[] stacks = new ItemStack[size];
        Arrays.fill(stacks, ItemStack.EMPTY);
        return Arrays.asList(stacks);
    }

    public ItemStack getSelected() {
        return selected >= 0 && selected < 9 ? items.get(selected) : ItemStack.EMPTY;
    }

    @Override
    public int getContainerSize() {
        return 41;
    }

    @Override
    public ItemStack getItem(int slot) {
        if (slot >= 0 && slot < 36) return items.get(slot);
        if (slot >= 36 && slot < 40) return armor.get(slot - 36);
        if (slot == SLOT_OFFHAND) return offhand.get(0);
        return ItemStack.EMPTY;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot >= 0 && slot < 36) items.set(slot, stack);
        else if (slot >= 36 && slot < 40) armor.set(slot - 36, stack);
        else if (slot == SLOT_OFFHAND) offhand.set(0, stack);
    }

    // Tops up matching stacks, then fills empty main slots; true when all of the stack went in.
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        // Matching stacks are topped up in plain slot order; the game's Inventory.add tries the
        // selected hotbar slot and then the off-hand stack first, and this loop never tops up the
        // off hand.
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            ItemStack here = items.get(i);
            if (!here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack)) {
                int moved = Math.min(stack.getCount(), here.getMaxStackSize() - here.getCount());
                if (moved > 0) {
                    here.grow(moved);
                    stack.shrink(moved);
                }
            }
        }
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) {
                int moved = Math.min(stack.getCount(), stack.getMaxStackSize());
                items.set(i, stack.copyWithCount(moved));
                stack.shrink(moved);
            }
        }
        return stack.isEmpty();
    }
}
