package util.collections;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.RandomAccess;

/**
 * The one read-only empty list; raw, so it stands for an empty list of any element type.
 */
@SuppressWarnings("rawtypes")
final class EmptyList extends AbstractList implements RandomAccess, Serializable {
    public static final EmptyList INSTANCE = new EmptyList();

    private EmptyList() {
    }

    private Object readResolve() {
        return INSTANCE;
    }

    @Override
    public Object get(int index) {
        throw new IndexOutOfBoundsException("Empty list doesn't contain element at index " + index + ".");
    }

    @Override
    public int size() {
        return 0;
    }
}
