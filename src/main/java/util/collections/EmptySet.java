package util.collections;

import java.io.Serializable;
import java.util.AbstractSet;
import java.util.Collections;
import java.util.Iterator;

/**
 * The one read-only empty set; raw, so it stands for an empty set of any element type.
 */
@SuppressWarnings("rawtypes")
final class EmptySet extends AbstractSet implements Serializable {
    public static final EmptySet INSTANCE = new EmptySet();

    private EmptySet() {
    }

    private Object readResolve() {
        return INSTANCE;
    }

    @Override
    public Iterator iterator() {
        return Collections.emptyIterator();
    }

    @Override
    public int size() {
        return 0;
    }
}
