package com.cybezo.doc;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.cybezo.AppTestSupport;
import com.cybezo.model.Item;
import com.cybezo.network.NetworkManager;
import com.cybezo.utils.SettingProvider;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * Signs alice in, reads her folders through the app's NetworkManager and opens the viewers from a
 * plain screen through CybezoRedirector, as the file lists do.
 */
public abstract class ViewerTestSupport extends AppTestSupport {
    protected static final String ALICE = "alice@cybezo.test";

    /**
     * Signs alice in with the viewers' first-use tips marked as seen (they would cover the bars).
     */
    protected void signInAlice() {
        signIn(ALICE, "alice123");
        SettingProvider.setGuideFileNameDialog(context, true);
        SettingProvider.setGuideBrowserComment(context, true);
        SettingProvider.setGuideBrowserShare(context, true);
        SettingProvider.setGuideBrowserReview(context, true);
        SettingProvider.setGuideBrowserHostory(context, true);
    }

    /** The files of the named folder of alice's, as the server lists them to the app. */
    protected ArrayList<Item> filesOf(String folder) {
        return NetworkManager.getInstance(context).getFileList(server.findItemId(folder), null).items;
    }

    protected static Item named(ArrayList<Item> items, String name) {
        for (Item item : items) {
            if (name.equals(item.getName())) {
                return item;
            }
        }
        throw new AssertionError("no " + name);
    }

    /** A screen to start the viewers from. */
    protected static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A PDF of the given number of pages, opened only with the password when one is given. */
    protected static byte[] pdf(int pages, String password) throws IOException {
        PDDocument document = new PDDocument();
        for (int i = 0; i < pages; i++) {
            document.addPage(new PDPage());
        }
        if (password != null) {
            StandardProtectionPolicy policy = new StandardProtectionPolicy("owner-" + password, password, new AccessPermission());
            policy.setEncryptionKeyLength(128);
            document.protect(policy);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        document.save(out);
        document.close();
        return out.toByteArray();
    }


    /** A finger tap at x on the view's middle line. */
    protected static void tap(View view, float x) {
        long now = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }
}
