package com.cybezo.file;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.cybezo.AppTestSupport;
import com.cybezo.LauncherActivity;
import com.cybezo.MainActivity;
import com.cybezo.R;
import com.cybezo.model.Item;
import com.cybezo.stubserver.StubServer;
import com.cybezo.utils.SettingProvider;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Opens the main screen as a signed-in user starting the app, and reads the file page on it.
 */
public abstract class FilePagesTestSupport extends AppTestSupport {

    /**
     * Every test starts from the seed data: the pages' tests change the server's items.
     */
    @Before
    public void freshServer() throws Exception {
        server.stop();
        server = StubServer.start(0);
        useServer(context, server);
    }

    /**
     * Signs in, marks the first-use guides as seen (they cover the pages) and starts the app.
     */
    protected MainActivity openMainScreen(String login, String password) {
        signIn(login, password);
        SettingProvider.setGuidePersionalFolder(context, true);
        SettingProvider.setGuideCollaberFolder(context, true);
        SettingProvider.setGuideMarkeFolder(context, true);
        SettingProvider.setGuideFileStack(context, true);
        SettingProvider.setGuideInsideCollabFolder(context, true);
        SettingProvider.setGuideOutsideCollabFolder(context, true);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        return followStart(launcher, MainActivity.class);
    }


    /** The list of the file page on screen (a folder page or the downloaded page). */
    protected static ListView fileList(MainActivity main) {
        Fragment page = main.getFileListFragment();
        return page == null || page.getView() == null ? null : (ListView) page.getView().findViewById(R.id.file_list);
    }

    /** The names of the rows a list holds, top to bottom (the ones scrolled off included). */
    protected static List<String> rowNames(ListView list) {
        List<String> names = new ArrayList<String>();
        if (list != null && list.getAdapter() != null) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                names.add(((Item) list.getAdapter().getItem(i)).getName());
            }
        }
        return names;
    }

    /** Waits until the file page on screen shows exactly these rows. */
    protected static void waitForRows(final MainActivity main, String... names) throws Exception {
        final List<String> expected = Arrays.asList(names);
        waitUntil(() -> expected.equals(rowNames(fileList(main))));
    }

    /** Taps the row showing name on the file page on screen. */
    protected static void clickRow(MainActivity main, String name) {
        ListView list = fileList(main);
        int i = rowNames(list).indexOf(name);
        list.setSelection(i);
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(i - list.getFirstVisiblePosition());
        list.performItemClick(row, i, list.getItemIdAtPosition(i));
    }

    protected static View row(MainActivity main, String name) {
        ListView list = fileList(main);
        return list.getChildAt(rowNames(list).indexOf(name));
    }

    protected static DialogFragment dialog(MainActivity main, String tag) {
        main.getSupportFragmentManager().executePendingTransactions();
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Taps the row of a BottomSlidinDialog (title first) that shows text. */
    protected static void choose(DialogFragment bottomDialog, String text) {
        ListView list = (ListView) bottomDialog.getView().findViewById(R.id.dialog_list);
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (text.equals(adapter.getItem(i))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The row's more button, then the menu row showing text. */
    protected static void moreMenu(MainActivity main, String name, String text) {
        row(main, name).findViewById(R.id.more).performClick();
        choose(dialog(main, "more"), text);
    }

    /**
     * A pull on the page's list let go past the header: the layout turns to refreshing and tells
     * its handler, as the gesture does (whose scrolling Robolectric's paused clock cannot run).
     */
    protected static PtrFrameLayout pullToRefresh(MainActivity main) throws Exception {
        PtrFrameLayout refresh = (PtrFrameLayout) main.getFileListFragment().getView().findViewById(R.id.refresh_layout);
        Field status = PtrFrameLayout.class.getDeclaredField("mStatus");
        status.setAccessible(true);
        status.setByte(refresh, PtrFrameLayout.PTR_STATUS_LOADING);
        Field start = PtrFrameLayout.class.getDeclaredField("mLoadingStartTime");
        start.setAccessible(true);
        start.setLong(refresh, System.currentTimeMillis());
        Field handler = PtrFrameLayout.class.getDeclaredField("mPtrHandler");
        handler.setAccessible(true);
        ((PtrHandler) handler.get(refresh)).onRefreshBegin(refresh);
        return refresh;
    }

    /**
     * The texts of the line above the list that counts folders and files (a TextSwitcher: the
     * text it switched to is one of its two views).
     */
    protected static String countLine(MainActivity main) {
        View page = main.getFileListFragment().getView();
        TextSwitcher switcher = (TextSwitcher) page.findViewById(R.id.tv_filecountinfo);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < switcher.getChildCount(); i++) {
            texts.append('|').append(((TextView) switcher.getChildAt(i)).getText());
        }
        return texts.toString();
    }
}
