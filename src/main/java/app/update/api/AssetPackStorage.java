package app.update.api;

import android.content.Context;

import java.io.File;

final class AssetPackStorage {
    private final Context context;

    AssetPackStorage(Context context) {
        this.context = context;
    }

    private static long directorySize(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        File[] listFiles = file.listFiles();
        long j = 0;
        if (listFiles != null) {
            for (File file2 : listFiles) {
                j += directorySize(file2);
            }
        }
        return j;
    }

    final long getAssetPacksSize() {
        return directorySize(new File(this.context.getFilesDir(), "assetpacks"));
    }
}
