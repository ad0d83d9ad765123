// Stand-in for the game's InteractionResultHolder (host stub): a use result with the resulting object.
package net.minecraft.world;

public final class InteractionResultHolder<T> {
    private final T object;

    private InteractionResultHolder(T object) {
        this.object = object;
    }

    public static <T> InteractionResultHolder<T> pass(T object) {
        return new InteractionResultHolder<>(object);
    }

    // Success on the client, consume on the server; nothing here reads which.
    public static <T> InteractionResultHolder<T> sidedSuccess(T object, boolean clientSide) {
        return new InteractionResultHolder<>(object);
    }

    public T getObject() {
        return object;
    }
}
