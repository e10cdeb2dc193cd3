/*
 * Computes the total byte size of the files under the "assetpacks" folder in the app's files
 * directory, recursing through subdirectories.
 */
package app.update.api;

import android.content.Context;

import java.io.File;

final class AssetPackStorage {
    private final Context context;

    AssetPackStorage(Context context) {
        this.context = context;
    }

    /**
     * A plain file adds its length, and a missing path adds 0 because File.length returns 0. A
     * directory whose listFiles returns null adds 0.
     */
    private static long directorySize(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        File[] children = file.listFiles();
        long totalSize = 0;
        if (children != null) {
            for (File child : children) {
                totalSize += directorySize(child);
            }
        }
        return totalSize;
    }

    final long getAssetPacksSize() {
        return directorySize(new File(this.context.getFilesDir(), "assetpacks"));
    }
}
