// Stand-in for the game's RegistryAccess (host stub): a HolderLookup.Provider that carries nothing, as the registries are global.
package net.minecraft.core;

public class RegistryAccess implements HolderLookup.Provider {
    public static final RegistryAccess EMPTY = new RegistryAccess();
    /** Over BuiltInRegistries (which codecs reach directly). */
    public static final RegistryAccess BUILTIN = new RegistryAccess();
}
