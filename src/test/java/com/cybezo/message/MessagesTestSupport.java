package com.cybezo.message;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cybezo.AppTestSupport;
import com.cybezo.R;
import com.cybezo.dialog.BottomSlidinDialog;

import org.robolectric.Robolectric;


import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Signs in and hosts the screens of the message centre and of comments.
 */
public abstract class MessagesTestSupport extends AppTestSupport {


    /** The message centre on its own screen, as the main screen hosts it. */
    protected MessagePageActivity openMessageCentre() {
        return Robolectric.buildActivity(MessagePageActivity.class).setup().get();
    }

    /** Taps the row with this text in the bottom dialog the activity shows. */
    protected static void choose(FragmentActivity activity, String text) throws Exception {
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("PopDialog") != null);
        BottomSlidinDialog dialog = (BottomSlidinDialog) activity.getSupportFragmentManager().findFragmentByTag("PopDialog");
        ListView rows = (ListView) dialog.getView().findViewById(R.id.dialog_list);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (text.equals(rows.getAdapter().getItem(i))) {
                rows.performItemClick(rows.getChildAt(i), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no row " + text);
    }

    /** Swipes the list row at the adapter position to the left, as a finger would. */
    protected static void swipeLeft(ListView list, int position) {
        View row = list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
        assertNotNull(row);
        float y = row.getTop() + row.getHeight() / 2f;
        float x = list.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - 150, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x - 150, y, 0));
    }

    /** The view under root that shows this text, or null. */
    protected static View findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static String textOf(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
