/*
 * Describes which update type to launch and whether asset pack deletion is allowed. builder
 * presets both properties, so a build from it does not fail for missing fields.
 */
package app.update.api;

public abstract class AppUpdateOptions {
    /**
     * Shortcut for options of type i with asset pack deletion disallowed.
     */
    public static AppUpdateOptions forUpdateType(int i) {
        return builder(i).build();
    }

    public static AppUpdateOptionsBuilder builder(int i) {
        AppUpdateOptionsBuilderImpl appUpdateOptionsBuilderImpl = new AppUpdateOptionsBuilderImpl();
        appUpdateOptionsBuilderImpl.setUpdateType(i);
        appUpdateOptionsBuilderImpl.setAllowAssetPackDeletion(false);
        return appUpdateOptionsBuilderImpl;
    }

    public abstract boolean isAllowAssetPackDeletion();

    public abstract int getUpdateType();

    public static abstract class AppUpdateOptionsBuilder {
        public abstract AppUpdateOptions build();

        public abstract AppUpdateOptionsBuilder setAllowAssetPackDeletion(boolean z);
    }
}
