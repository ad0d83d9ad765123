// Stand-in for the game's Items (host stub): only air, registered by BuiltInRegistries.
package net.minecraft.world.item;

public final class Items {
    public static final Item AIR = new Item(new Item.Properties());
}
