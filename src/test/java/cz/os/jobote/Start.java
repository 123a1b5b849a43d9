/*
 * Runs the app once to look at it, not to check it. The server's address is placed in
 * jobote.api.url before LoginActivity is built, and the view tree is then printed depth first.
 */
package cz.os.jobote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.nio.file.Paths;

import jobserver.JobServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (see README): the job server from stubs/ with its data file, then the launcher
 * activity on Robolectric. Prints the screen that opened with its visible texts and writes
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void launch() throws Exception {
        // Port 0 lets the system pick a free port. url() reports the port that was actually bound.
        JobServer server = new JobServer(Paths.get("stubs/jobserver/jobs.json"), 0);
        System.setProperty("jobote.api.url", server.url());
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Runs the work that setup posted, so the printout and the picture show the screen after
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Job server: " + server.url());
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        View root = activity.getWindow().getDecorView();
        print(root);
        // The bitmap is sized from the decor view as setup laid it out, and the native graphics
        // mode makes drawing give real pixels. PNG is lossless, so the quality of 100 has no
        // effect.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target folder must already exist, because FileOutputStream does not create it.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/screen.png");
    }

    /**
     * A view that isn't shown is skipped along with its children. EditText is tested first because
     * it is also a TextView, and it prints its bracketed hint whatever text it holds. TextViews
     * with empty text print nothing.
     */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof EditText) {
            System.out.println("  [" + ((EditText) view).getHint() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
