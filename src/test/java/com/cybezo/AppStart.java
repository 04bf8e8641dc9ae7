/*
 * Boots the app through its launcher under Robolectric with native graphics and follows the
 * activity the launcher starts, which must be the login screen or followStart fails. It then
 * prints the non-empty texts of that screen's visible views and renders its decor view into a PNG
 * file.
 */
package com.cybezo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start (README): the server stand-in runs, the launcher opens the first screen, whose
 * texts are printed and whose picture is saved to target/first-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestSupport {

    @Test
    public void start() throws Exception {
        System.out.println("server stand-in on " + server.getBaseUrl());
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        UserLoginActivity first = followStart(launcher, UserLoginActivity.class);
        View root = first.getWindow().getDecorView();
        System.out.println("first screen: " + first.getClass().getSimpleName());
        printTexts(root);
        // The bitmap takes the decor view's current width and height, and createBitmap throws if
        // either is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative, so the file goes under the working directory, and the target
        // folder must already exist or FileOutputStream throws.
        File png = new File("target/first-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture saved to " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A hidden or gone view cuts off its whole subtree, so texts inside an invisible container
        // are never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An EditText with empty text prints its hint in brackets, so an empty field with hint
            // H prints [H]; any other TextView prints its own text, and empty results are dropped
            // below.
            String shown = text.getText().length() > 0 || !(text instanceof EditText) ? text.getText().toString()
                    : "[" + text.getHint() + "]";
            if (shown.length() > 0) {
                System.out.println("  " + shown);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
