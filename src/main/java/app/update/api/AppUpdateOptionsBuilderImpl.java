/*
 * Records in a bit mask which required properties were set and refuses to build until both are
 * present.
 */
package app.update.api;

final class AppUpdateOptionsBuilderImpl extends AppUpdateOptions.AppUpdateOptionsBuilder {
    private int updateType;
    private boolean allowAssetPackDeletion;
    /**
     * Bit 1 marks the update type as set and bit 2 the deletion flag; a value of 3 means both are
     * set.
     */
    private byte initFlags;

    @Override
    public final AppUpdateOptions build() {
        // Example: if only setUpdateType was called the flags equal 1, so the message ends with "
        // allowAssetPackDeletion". Each missing name is appended with a leading space after the
        // colon.
        if (this.initFlags != 3) {
            StringBuilder missing = new StringBuilder();
            if ((1 & this.initFlags) == 0) {
                missing.append(" appUpdateType");
            }
            if ((this.initFlags & 2) == 0) {
                missing.append(" allowAssetPackDeletion");
            }
            throw new IllegalStateException("Missing required properties:".concat(missing.toString()));
        }
        return new AppUpdateOptionsImpl(this.updateType, this.allowAssetPackDeletion, null);
    }

    @Override
    public final AppUpdateOptions.AppUpdateOptionsBuilder setAllowAssetPackDeletion(boolean z) {
        this.allowAssetPackDeletion = z;
        this.initFlags = (byte) (this.initFlags | 2);
        return this;
    }

    public final AppUpdateOptions.AppUpdateOptionsBuilder setUpdateType(int i) {
        this.updateType = i;
        this.initFlags = (byte) (this.initFlags | 1);
        return this;
    }
}
