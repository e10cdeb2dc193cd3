/*
 * Implements a single immutable empty Map whose queries report nothing and whose mutators throw
 * UnsupportedOperationException. The Map methods delegate to getter-style methods such as
 * getEntries, getKeys and getCount, which return shared empty instances or zero. readResolve keeps
 * the singleton after deserialization.
 */
package util.collections;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

final class EmptyReadOnlyMap implements Map<Object, Void>, Serializable {
    public static final EmptyReadOnlyMap INSTANCE = new EmptyReadOnlyMap();
    private static final long serialVersionUID = 8246714829545688274L;

    private EmptyReadOnlyMap() {
    }

    /**
     * Deserialization would otherwise create a second instance; returning INSTANCE keeps a single
     * object.
     */
    private final Object readResolve() {
        return INSTANCE;
    }

    @Override
    public void clear() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public boolean containsKey(Object obj) {
        return false;
    }

    public Set<Entry<Object, Void>> getEntries() {
        return EmptySet.INSTANCE;
    }

    @Override
    public Void get(Object obj) {
        return null;
    }

    public int getCount() {
        return 0;
    }

    public Set<Object> getKeys() {
        return EmptySet.INSTANCE;
    }

    public Collection<Void> getValuesList() {
        return EmptyList.INSTANCE;
    }

    public boolean containsNullValue(Void value) {
        // Throws if value is null, through Kotlin's Intrinsics check.
        Intrinsics.checkNotNullParameter(value, "value");
        return false;
    }

    @Override
    public final boolean containsValue(Object obj) {
        // Void has no instances, so this test fails for every argument, null included, and the
        // method returns false.
        if (!(obj instanceof Void)) {
            return false;
        }
        return containsNullValue((Void) obj);
    }

    @Override
    public final Set<Entry<Object, Void>> entrySet() {
        return getEntries();
    }

    public boolean equals(Object obj) {
        // Equal to any empty Map, as the Map contract requires; a hashCode of 0 matches an empty
        // map's sum of entry hashes.
        return (obj instanceof Map) && ((Map) obj).isEmpty();
    }

    public int hashCode() {
        return 0;
    }

    @Override
    public boolean isEmpty() {
        return true;
    }

    @Override
    public final Set<Object> keySet() {
        return getKeys();
    }

    @Override
    public Void put(Object key, Void value) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    /**
     * Throws even when the argument map is empty.
     */
    public void putAll(Map<? extends Object, ? extends Void> map) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public Void remove(Object obj) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public final int size() {
        return getCount();
    }

    public String toString() {
        return "{}";
    }

    @Override
    public final Collection<Void> values() {
        return getValuesList();
    }
}
