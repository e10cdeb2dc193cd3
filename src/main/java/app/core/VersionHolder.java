/*
 * Supplies the default Version, 1.7.21, which is used for Version.DEFAULT.
 */
package app.core;

final class VersionHolder {

    public static final VersionHolder INSTANCE = new VersionHolder();

    private VersionHolder() {
    }

    public static final Version createDefault() {
        return new Version(1, 7, 21);
    }
}
