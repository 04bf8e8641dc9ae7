package com.cybezo.share;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cybezo.AppTestSupport;
import com.cybezo.R;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.Item;
import com.cybezo.network.NetworkManager;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Alice's items fetched through NetworkManager, a screen to share them from, and the share
 * chooser, the confirmations and the clipboard read as the user sees them.
 */
public abstract class ShareTestSupport extends AppTestSupport {

    /** Signs in as alice and fetches her item of this name from her root folder. */
    protected Item aliceRootItem(String name) {
        signIn("alice@cybezo.test", "alice123");
        for (Item item : NetworkManager.getInstance(context).getFileList(0L, null).items) {
            if (name.equals(item.getName())) {
                return item;
            }
        }
        throw new AssertionError("no item " + name);
    }

    /** A plain screen of the app to share from. */
    protected static BaseActivity host() {
        return Robolectric.buildActivity(BaseActivity.class).setup().get();
    }


    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The channels of the share chooser on screen, in order. */
    protected static List<String> channels(FragmentActivity activity) {
        GridView grid = chooserGrid(activity);
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            labels.add(((TextView) grid.getChildAt(i).findViewById(R.id.shareText)).getText().toString());
        }
        return labels;
    }

    /** Taps the channel of the share chooser on screen. */
    protected static void choose(FragmentActivity activity, String label) {
        GridView grid = chooserGrid(activity);
        int i = channels(activity).indexOf(label);
        grid.performItemClick(grid.getChildAt(i), i, grid.getItemIdAtPosition(i));
        idle();
    }

    private static GridView chooserGrid(FragmentActivity activity) {
        DialogFragment chooser = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.share));
        GridView grid = (GridView) chooser.getDialog().findViewById(R.id.grid_share_file);
        grid.measure(1000, 1000);
        grid.layout(0, 0, 1000, 1000);
        return grid;
    }

    /** The message of the confirmation sliding in from the bottom (BaseActivity.showPopDialog). */
    protected static String popMessage(FragmentActivity activity) {
        DialogFragment pop = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PopDialog");
        return pop == null || pop.getView() == null ? null : (String) ((ListView) pop.getView().findViewById(R.id.dialog_list)).getItemAtPosition(0);
    }

    /** Taps the one choice of the confirmation sliding in from the bottom. */
    protected static void popConfirm(FragmentActivity activity) {
        DialogFragment pop = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PopDialog");
        ListView list = (ListView) pop.getView().findViewById(R.id.dialog_list);
        list.performItemClick(null, 1, 1);
        idle();
    }

    /** Taps the confirm button of the screen's title bar. */
    protected static void confirm(BaseActivity activity) {
        activity.actionBar.findViewById(R.id.action_confirm).performClick();
        idle();
    }

    protected static String clipboard(Activity activity) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    protected String shareUrl(String uniqueName) {
        return server.getBaseUrl() + "/s/" + uniqueName;
    }
}
