// Stand-in for DataFixerUpper's DynamicOps (host stub): builds and reads one tree format (here: Gson).
package com.mojang.serialization;

import java.util.List;
import java.util.Map;

public interface DynamicOps<T> {
    T createNumeric(Number value);

    T createString(String value);

    T createBoolean(boolean value);

    T createList(List<T> values);

    /** Keys keep the map's iteration order. */
    T createMap(Map<String, T> values);

    DataResult<Number> getNumberValue(T input);

    DataResult<String> getStringValue(T input);

    DataResult<Boolean> getBooleanValue(T input);

    DataResult<List<T>> getList(T input);

    /** A mutable copy of the object's entries, in order. */
    DataResult<Map<String, T>> getMap(T input);
}
