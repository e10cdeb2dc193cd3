/*
 * Three-part version number whose components must each lie in 0 to 255. They are packed into one
 * int, so ordering, equality and hashing all use that single number. DEFAULT comes from
 * VersionHolder when the class loads.
 */
package app.core;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;

public final class Version implements Comparable<Version> {

    public static final Companion Companion = new Companion(null);

    public static final Version DEFAULT = VersionHolder.createDefault();

    private final int major;

    private final int minor;

    private final int patch;

    /**
     * Major sits in bits 16 to 23, minor in bits 8 to 15 and patch in bits 0 to 7.
     */
    private final int packed;

    public Version(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        this.packed = pack(major, minor, patch);
    }

    private final int pack(final int major, final int minor, final int patch) {
        // Any component outside 0 to 255 throws IllegalArgumentException naming all three, so
        // 1.256.0 fails.
        if (!(new IntRange(0, 255).contains(major) && new IntRange(0, 255).contains(minor) && new IntRange(0, 255).contains(patch))) {
            StringBuilder sb = new StringBuilder();
            sb.append("Version components are out of range: ");
            sb.append(major);
            sb.append('.');
            sb.append(minor);
            sb.append('.');
            sb.append(patch);
            throw new IllegalArgumentException(sb.toString());
        }

        // For example, 1.7.21 packs to 65536 + 1792 + 21 = 67349.
        return (major << 16) + (minor << 8) + patch;
    }

    @Override
    public int compareTo(final Version other) {
        Intrinsics.checkNotNullParameter(other, "other");

        // Subtraction cannot overflow, since packed values never exceed 0xFFFFFF. For example,
        // 1.7.21 against 1.8.0 gives 67349 - 67584 = -235.
        return this.packed - other.packed;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }

        // Null and non-Version arguments compare unequal.
        final Version version = (other instanceof Version) ? (Version) other : null;
        if (version == null) {
            return false;
        }

        return this.packed == version.packed;
    }

    @Override
    public int hashCode() {
        // Equal versions share one packed value, so the hash agrees with equals.
        return this.packed;
    }

    public String toString() {
        // Components print without padding, for example 1.7.21.
        return major + "." + minor + "." + patch;
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

    }
}
