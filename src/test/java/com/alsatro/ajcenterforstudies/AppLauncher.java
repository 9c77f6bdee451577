package com.alsatro.ajcenterforstudies;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsatro.ajcenterforstudies.Activities.MainActivity;
import com.alsatro.ajcenterforstudies.Activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): plays the host's part only. It starts the stub API server, stores the
 * language given by -Dapp.lang (en or ar) as the splash picker would, launches SplashActivity,
 * starts the MainActivity that it asks for, lets the home screen load and prints the texts that
 * the screen shows; the screenshot goes to target/home-<lang>.png. Not a test: its name is outside
 * the test patterns.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        String language = System.getProperty("app.lang", "en");
        StubApi.start(language);
        System.out.println("Stub API server: " + System.getProperty("ajcs.api.url"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent[] next = new Intent[1];
        StubApi.idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                || (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        System.out.println("SplashActivity started " + next[0].getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().visible().get();
        View root = main.getWindow().getDecorView();
        try {
            StubApi.idleUntil(() -> {
                TextView author = main.findViewById(R.id.authors_item_title_tv);
                return author != null && author.getText().length() > 0;
            });
        } catch (AssertionError notAll) {
            System.out.println("(the home screen did not finish loading within the wait)");
        }
        System.out.println("== Home screen (" + language + ") ==");
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String file = "target/home-" + language + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        }
    }
}
