package com.privotor.academia.lite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.util.Collections;

import schoolapi.SchoolApiServer;

/**
 * The README's start command: runs the app in its host here, Robolectric, against the API
 * replacement from stubs/ on 127.0.0.1 with its shipped data file, and writes a picture of the
 * manifest's launcher screen to target/screen.png. It is not a test; the test command skips it.
 */
public class Start {
    public static void main(String[] args) throws Exception {
        // Port 0 lets the system pick a free port. The data file path is relative, so this must
        // run from the project root.
        SchoolApiServer server = new SchoolApiServer(0, Paths.get("stubs/schoolapi/school.json"));
        server.start();
        // This is set before runClasses, because Host runs inside that call in this same JVM.
        System.setProperty("academia.api", server.url());
        Result result = JUnitCore.runClasses(Host.class);
        server.stop();
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        // The exit status is 0 only if Host passed. The server is already stopped either way.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Native graphics mode makes draw() put real pixels in the bitmap. Under Robolectric's legacy
     * mode the picture would come out blank.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Host {
        @Test
        public void run() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            // This is null when the manifest declares no launcher activity, and the next use of
            // launch then throws.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // As on a phone, the app's task is the running one while its screen shows.
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = launch.getComponent();
            shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE))
                    .setTasks(Collections.singletonList(task));
            Class<? extends Activity> launcher =
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() carries the activity through to visible, so the decor view is laid out.
            // createBitmap throws on a width or height of 0.
            View screen = Robolectric.buildActivity(launcher, launch).setup().get().getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The target folder must already exist, or FileOutputStream throws.
            File picture = new File("target/screen.png");
            try (OutputStream out = new FileOutputStream(picture)) {
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("The launcher screen is drawn in " + picture.getAbsolutePath());
        }
    }
}
