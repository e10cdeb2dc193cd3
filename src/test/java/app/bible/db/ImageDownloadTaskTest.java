/*
 * Runs the startup task against a local server listing four pictures, one of which is already
 * saved, and checks that exactly two new ones arrive as .nomedia files in the app folder. It also
 * checks that the existing file is not overwritten and that a background then decodes to a bitmap.
 * tearDown stops the server and clears the folder property so that later tests start from a clean
 * state.
 */
package app.bible.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class ImageDownloadTaskTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        LocalServer.stop();
        System.clearProperty("server.www");
    }

    @Test
    public void homesStartupTaskSavesAtMostTwoNewPicturesTheServerListsForTheVerseBackgrounds() throws Exception {
        // the server lists img_1..img_4; img_1 is already here
        Path www = Files.createTempDirectory("www");
        // All four files are copies of the one stub picture.
        Files.createDirectories(www.resolve("push/img"));
        for (int i = 1; i <= 4; i++) {
            Files.copy(Paths.get("stubs/server/www/push/img/img_1.jpg"), www.resolve("push/img/img_" + i + ".jpg"));
        }
        System.setProperty("server.www", www.toString());
        // Stopping first makes sure the server picks up the new server.www folder.
        LocalServer.stop();
        LocalServer.start();
        // Three bytes stand in for the saved picture: if they are still the same at the end, img_1
        // was not downloaded again.
        byte[] old = { 1, 2, 3 };
        try (FileOutputStream out = app.openFileOutput("img_1.nomedia", 0)) {
            out.write(old);
        }

        AppUtils.INSTANCE.runStartupTask(app);
        File files = app.getFilesDir();
        // Polls for up to 200 × 50 ms, about 10 s, idling the main looper where the downloads
        // report back.
        for (int i = 0; i < 200 && !(new File(files, "img_2.nomedia").exists() && new File(files, "img_3.nomedia").exists()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The extra wait gives a third download time to finish, so a missing img_4 means it was
        // never fetched and not just that it was slow.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(files, "img_2.nomedia").exists());
        assertTrue(new File(files, "img_3.nomedia").exists());
        assertFalse(new File(files, "img_4.nomedia").exists());
        assertArrayEquals(old, Files.readAllBytes(new File(files, "img_1.nomedia").toPath()));
        assertTrue(AppUtils.INSTANCE.getBackgroundDrawable(app, 2) instanceof BitmapDrawable);
    }
}
