/*
 * Supplies random ints through an abstract nextInt, with a shared instance taken from the
 * platform's defaultRandom when the class loads. The Default singleton hands every nextInt call to
 * that shared instance. Serialization swaps Default for a stateless SerializedDefault token whose
 * readResolve returns defaultInstance, so deserializing yields the existing singleton.
 */
package app.random;

import kotlin.jvm.internal.DefaultConstructorMarker;
import platform.PlatformImplementations;

import java.io.Serializable;

public abstract class IntSource {

    public static final Default defaultInstance = new IntSource.Default(null);
    public abstract int nextInt();
    private static final IntSource instance = PlatformImplementations.current.defaultRandom();

    public static final IntSource getInstance() {
        return instance;
    }

    public static final class Default extends IntSource implements Serializable {

        /**
         * Java serialization calls writeReplace, so the stream holds the token instead of this
         * object.
         */
        private final Object writeReplace() {
            return SerializedDefault.instance;
        }

        @Override
        public int nextInt() {
            return getInstance().nextInt();
        }
        private Default() {
        }

        // Marker overload that lets the outer class create the instance.
        public Default(DefaultConstructorMarker marker) {
            this();
        }

        private static final class SerializedDefault implements Serializable {
            public static final IntSource.Default.SerializedDefault instance = new IntSource.Default.SerializedDefault();
            private static final long serialVersionUID = 0L;

            private final Object readResolve() {
                return IntSource.defaultInstance;
            }
        }

    }
}
