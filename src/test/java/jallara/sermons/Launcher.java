package jallara.sermons;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.bible.db.BibleDatabase;
import server.LocalServer;

/**
 * Starts the program as Android would, with Robolectric playing the device (not part of the test run):
 * {@code mvn -q test -Dtest=Launcher} starts the local server stand-in, the application and SplashActivity,
 * follows every screen the program itself opens and writes a PNG of each to target/screens/.
 * {@code -Dscreen=reader -Dextras=Book=43,Chap=3} opens one screen with its extras instead, once the
 * database is installed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {
    private static final Map<String, String> SCREENS = Map.ofEntries(
            Map.entry("splash", "jallara.sermons.splash.SplashActivity"),
            Map.entry("home", "jallara.sermons.MainActivity"),
            Map.entry("chapters", "jallara.sermons.activities.ChaptersActivity"),
            Map.entry("reader", "jallara.sermons.activity.ChapterActivity"),
            Map.entry("favourites", "jallara.sermons.esteemdevou.UntakenAppear"),
            Map.entry("notes", "jallara.sermons.screens.NotesActivity"),
            Map.entry("highlights", "jallara.sermons.activities.HighlightsActivity"),
            Map.entry("random", "jallara.sermons.esteemdevou.AnotheEntreat"),
            Map.entry("settings", "jallara.sermons.common.SettingsActivity"),
            Map.entry("subscription", "jallara.sermons.activities.SubscriptionActivity"),
            Map.entry("intro", "jallara.sermons.activities.IntroActivity"));

    private int shots;

    @Test
    public void start() throws Exception {
        LocalServer.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // a device creates lifecycle-process's provider at process start, so the app-open ad sees the first foreground
            Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
            if (!"splash".equals(System.getProperty("screen", "splash"))) {
                // the install the splash waits for, before a screen is opened directly
                BibleDatabase.getInstance(app).startInit();
                for (int i = 0; i < 1000 && !StreetProphe.initialized; i++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(10);
                }
            }
            Intent intent = new Intent(app, Class.forName(SCREENS.get(System.getProperty("screen", "splash"))));
            for (String extra : System.getProperty("extras", "").split(",")) {
                String[] pair = extra.split("=", 2);
                if (pair.length == 2) {
                    if (pair[1].matches("-?\\d+")) {
                        intent.putExtra(pair[0], Integer.parseInt(pair[1]));
                    } else {
                        intent.putExtra(pair[0], pair[1]);
                    }
                }
            }
            // follow the program from screen to screen for as long as it moves on by itself
            for (int screens = 0; intent != null && screens < 6; screens++) {
                if (intent.getComponent() == null) {
                    System.out.println("hands over to another app: " + intent);
                    break;
                }
                Activity activity = open(intent);
                save(activity);
                intent = null;
                for (int waited = 0; waited < 200 && intent == null && !activity.isFinishing(); waited++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    intent = shadowOf(app).getNextStartedActivity();
                }
            }
        } finally {
            LocalServer.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("opens " + screen.getName() + " " + intent.getExtras());
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return activity;
    }

    private void save(Activity activity) throws IOException {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + file);
    }
}
