/*
 * Launches MainActivity with GameRun.start and shows what is on screen in two ways: the visible
 * text is printed to standard output, and the picture is written to target/screen.png. The text
 * comes from a recursive walk of the decor view, and then of the latest dialog's window when it is
 * showing. NATIVE graphics mode makes drawing fill the bitmap with real pixels.
 */
package com.renribex.jzsj.gamehk;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * The start command (see README): Robolectric launches MainActivity as Android would, against the
 * game server stand-in; prints what the screen shows and writes it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    @Test
    public void start() throws Exception {
        MainActivity activity = GameRun.start().get();
        View screen = activity.getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("== screen ==");
        print(screen);
        // The bitmap takes the laid-out size of the decor view; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            System.out.println("== dialog " + dialog.getClass().getSimpleName() + " ==");
            print(window);
            // The activity is dimmed with black at alpha 120 and the dialog is drawn centred over
            // it; for a 1080-wide screen and a 900-wide dialog, the shift is (1080-900)/2 = 90.
            canvas.drawARGB(120, 0, 0, 0);
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        // The path is relative to the working directory, so target must already exist there or
        // opening the stream fails.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screen.png");
    }

    /**
     * Hidden views and everything inside them are skipped. An EditText prints its text, or its
     * hint in brackets when empty, and any other TextView prints only when it has text. Only a
     * ViewGroup is walked into, so an empty TextView prints nothing.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof EditText) {
            EditText edit = (EditText) view;
            System.out.println("[" + (edit.length() > 0 ? edit.getText() : edit.getHint()) + "]");
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
