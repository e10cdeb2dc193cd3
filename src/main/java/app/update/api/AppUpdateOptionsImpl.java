/*
 * Immutable options value. It is equal to any AppUpdateOptions with the same update type and
 * deletion flag, has a hash code consistent with that equality, and prints both fields.
 */
package app.update.api;

final class AppUpdateOptionsImpl extends AppUpdateOptions {
    private final int updateType;
    private final boolean allowAssetPackDeletion;

    /**
     * The module argument is ignored.
     */
    AppUpdateOptionsImpl(int i, boolean z, OptionsModule optionsModule) {
        this.updateType = i;
        this.allowAssetPackDeletion = z;
    }

    @Override
    public final boolean isAllowAssetPackDeletion() {
        return this.allowAssetPackDeletion;
    }

    @Override
    public final int getUpdateType() {
        return this.updateType;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Compares through the abstract getters, so any AppUpdateOptions subclass with the same
        // values counts as equal.
        if (obj instanceof AppUpdateOptions) {
            AppUpdateOptions appUpdateOptions = (AppUpdateOptions) obj;
            if (this.updateType == appUpdateOptions.getUpdateType() && this.allowAssetPackDeletion == appUpdateOptions.isAllowAssetPackDeletion()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // XORs the update type with 1000003, multiplies by 1000003 with wrapping int overflow,
        // then XORs in 1231 for true or 1237 for false. Equal options therefore give equal hashes.
        return ((this.updateType ^ 1000003) * 1000003) ^ (true != this.allowAssetPackDeletion ? 1237 : 1231);
    }

    @Override
    public final String toString() {
        int updateType = this.updateType;
        boolean allowAssetPackDeletion = this.allowAssetPackDeletion;

        // 73 is only the initial capacity; the builder grows if the text is longer.
        StringBuilder sb = new StringBuilder(73);
        sb.append("AppUpdateOptions{appUpdateType=");
        sb.append(updateType);
        sb.append(", allowAssetPackDeletion=");
        sb.append(allowAssetPackDeletion);
        sb.append("}");

        return sb.toString();
    }
}
