// Stand-in for the game's HolderLookup (host stub): only the Provider type that codecs are given.
package net.minecraft.core;

public interface HolderLookup {
    /** Access to the registries while encoding or decoding; the stand-in's registries are global. */
    interface Provider {
    }
}
