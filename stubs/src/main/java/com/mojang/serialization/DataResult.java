// Stand-in for DataFixerUpper's DataResult (host stub): a value or an error message.
package com.mojang.serialization;

import java.util.function.Function;
import java.util.function.Supplier;

public final class DataResult<R> {
    private final R value;
    private final Supplier<String> message; // null on success

    private DataResult(R value, Supplier<String> message) {
        this.value = value;
        this.message = message;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(null, message);
    }

    public boolean isError() {
        return message != null;
    }

    /** The value; an error throws IllegalStateException with its message. */
    public R getOrThrow() {
        if (isError()) {
            throw new IllegalStateException(message.get());
        }
        return value;
    }

    public <U> DataResult<U> map(Function<? super R, ? extends U> f) {
        // An error passes on only its message with no value, while DFU's map also maps any partial
        // result that an error can carry.
        return isError() ? error(message) : success(f.apply(value));
    }

    public <U> DataResult<U> flatMap(Function<? super R, ? extends DataResult<U>> f) {
        return isError() ? error(message) : f.apply(value);
    }

    @Override
    public String toString() {
        return isError() ? "DataResult.error[" + message.get() + "]" : "DataResult.success[" + value + "]";
    }
}
