package pl.quaderex.organizer;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

/**
 * The README's start: Robolectric hosts the app, which talks to the stub server. It opens the
 * launcher activity as the manifest declares it and prints each screen that comes to the front
 * with its visible texts, from the splash to the next screen.
 */
public class StartApp extends AppTest {

    @Test
    public void start() {
        Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        show(launch(intent));
        show(launch(nextActivity()));
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + visibleTexts(activity));
    }
}
