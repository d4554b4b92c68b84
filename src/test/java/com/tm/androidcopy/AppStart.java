/*
 * Boots the app the way a launcher would: it resolves the launcher activity through the package
 * manager and takes it through Robolectric's full setup. It then prints every visible, non-empty
 * text in the window and in each showing dialog. Finally it draws the screen, with the dialogs on
 * top and centred, into target/start.png.
 */
package com.tm.androidcopy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as Android does (README: mvn test -Dtest=AppStart): the manifest's application,
 * then its launcher activity; prints the texts on the screen and its dialogs, writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The name comes from the manifest's launcher entry. asSubclass throws if that class is
        // not an Activity.
        String name = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launch, 0).activityInfo.name;
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launch).setup().get();
        // Idling the main looper runs work posted during startup, such as dialogs shown later,
        // before anything is read.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        System.out.println("== " + name + ": " + activity.getTitle());
        print(screen);
        // The bitmap takes the decor view's laid-out size, so the view must already be measured by
        // setup.
        Bitmap png = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(png);
        screen.draw(canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) continue;
            View view = dialog.getWindow().getDecorView();
            System.out.println("== dialog");
            print(view);
            // Centres each dialog over the screen. For example, a 1080x1920 screen and an 800x400
            // dialog give an offset of (140, 760).
            canvas.translate((screen.getWidth() - view.getWidth()) / 2f, (screen.getHeight() - view.getHeight()) / 2f);
            view.draw(canvas);
        }
        // The target directory must already exist; otherwise FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream(new File("target", "start.png"))) {
            png.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Walks depth-first. An invisible view ends the walk for its whole subtree, so texts inside
     * hidden containers are never printed.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
