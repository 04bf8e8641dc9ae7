/*
 * Runs item actions end to end on the file pages. Each test seeds its own items on the StubServer
 * before the app starts and opens the main screen with openAllFiles. It then drives the dialogs,
 * found by fragment tag, and checks the rows, the server state and sometimes the local
 * LibraryService cache. The tall screen qualifier keeps every row laid out, since row() finds
 * child views by adapter index. Confirmation lists put their title at position 0 and their one
 * choice at 1.
 */
package com.cybezo.file;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cybezo.CybezoDialogFactory;
import com.cybezo.MainActivity;
import com.cybezo.R;
import com.cybezo.file.fragment.PageSwitcher;
import com.cybezo.model.Item;
import com.cybezo.orm.LibraryService;
import com.cybezo.utils.SettingProvider;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The item actions (SimpleItemOperatorHandler and the task/itemmenu tasks) started from the file
 * pages of the main screen, against the server stand-in. Each test works on items of its own; the
 * screen is tall enough to show every row.
 */
@Config(qualifiers = "w360dp-h1600dp")
public class ItemActionsTest extends FilePagesTestSupport {

    private static final String ALICE = "alice@cybezo.test";

    /**
     * Waits for a named row rather than a count, because tests add items to the root before
     * opening and the row count varies.
     */
    private MainActivity openAllFiles(final String expectedRow) throws Exception {
        final MainActivity main = openMainScreen(ALICE, "alice123");
        waitUntil(() -> rowNames(fileList(main)).contains(expectedRow));
        return main;
    }

    /** Answers the confirmation sliding in from the bottom with its one choice. */
    private static void confirm(MainActivity main) {
        // dialog() runs pending fragment transactions first, so a dialog shown by the click just
        // before can already be found by its tag.
        DialogFragment pop = dialog(main, "PopDialog");
        ((ListView) pop.getView().findViewById(R.id.dialog_list)).performItemClick(null, 1, 1);
    }

    private static String popTitle(MainActivity main) {
        ListView list = (ListView) dialog(main, "PopDialog").getView().findViewById(R.id.dialog_list);
        return (String) list.getAdapter().getItem(0);
    }

    @Test
    public void createFolderFromTheUploadMenuPutsTheNewRowOnTopAndCachesIt() throws Exception {
        MainActivity main = openAllFiles("会议记录.txt");
        // The upload menu lives in the page switcher's child fragment manager, so it is looked up
        // there after its pending transactions run; position 0 of its list opens the create
        // dialog.
        PageSwitcher switcher = main.getCurrentSwitcher();
        main.actionBar.findViewById(R.id.action_add).performClick();
        switcher.getChildFragmentManager().executePendingTransactions();
        DialogFragment menu = (DialogFragment) switcher.getChildFragmentManager().findFragmentByTag("menu");
        ((ListView) menu.getDialog().findViewById(R.id.menu_list)).performItemClick(null, 0, 0);

        // The create dialog is tagged with the create string. Its ok button stays off for an empty
        // name and for blanks only, and turns on once the name has other characters.
        DialogFragment create = dialog(main, main.getString(R.string.create));
        Button ok = (Button) create.getView().findViewById(R.id.ok_button);
        EditText name = (EditText) create.getView().findViewById(R.id.foldername);
        assertFalse(ok.isEnabled());
        name.setText("   ");
        assertFalse(ok.isEnabled());
        name.setText("新建的文件夹");
        assertTrue(ok.isEnabled());
        ok.performClick();

        // The new folder must come first in the list and must also reach both the server's root
        // listing and the local cache for folder 0.
        waitUntil(() -> "新建的文件夹".equals(rowNames(fileList(main)).get(0)));
        assertTrue(server.listFolder(ALICE, 0).contains("新建的文件夹"));
        List<String> cached = new ArrayList<String>();
        for (Item item : LibraryService.getInstance(context).getCacheItems(0)) {
            cached.add(item.getName());
        }
        assertTrue(cached.contains("新建的文件夹"));
    }

    @Test
    public void renameFromTheMoreMenuRenamesOnTheServerAndInTheRow() throws Exception {
        // The id is kept to show that the rename changes the name of the same item rather than
        // making a new one.
        long id = server.createFolderAs(ALICE, 0, "改名前");
        MainActivity main = openAllFiles("改名前");
        moreMenu(main, "改名前", "重命名");

        DialogFragment rename = dialog(main, "重命名");
        EditText name = (EditText) rename.getView().findViewById(R.id.newname);
        assertEquals("改名前", name.getText().toString());
        name.setText("改名后");
        rename.getView().findViewById(R.id.ok_button).performClick();

        waitUntil(() -> rowNames(fileList(main)).contains("改名后"));
        assertFalse(rowNames(fileList(main)).contains("改名前"));
        assertEquals(id, server.findItemId("改名后"));
    }

    @Test
    public void deleteAsksWithTheTrashPeriodThenMovesTheItemToTheTrash() throws Exception {
        long id = server.createFolderAs(ALICE, 0, "待删除");
        MainActivity main = openAllFiles("待删除");
        // The item is cached locally before the delete, so the null check at the end shows the
        // delete removed it from the cache too.
        assertNotNull(LibraryService.getInstance(context).getItem(id));
        row(main, "待删除").findViewById(R.id.Delete).performClick();

        assertEquals("确定删除文件夹? 删除后文件将被移至回收站（保留30天）", popTitle(main));
        confirm(main);
        waitUntil(() -> !rowNames(fileList(main)).contains("待删除"));
        assertTrue(server.isInTrash(id));
        assertNull(LibraryService.getInstance(context).getItem(id));
    }

    @Test
    public void markShowsTheTipFirstThenMarksAndUnmarkingOnTheMarkedPageDropsTheRow() throws Exception {
        long id = server.createFolderAs(ALICE, 0, "要收藏的");
        MainActivity main = openAllFiles("要收藏的");
        // Clearing this guide flag, which openMainScreen had set, makes the first mark show a tip;
        // the server stays unmarked until the same menu entry is chosen again.
        SettingProvider.setGuideMarkeFolder(context, false);

        moreMenu(main, "要收藏的", "收藏");
        DialogFragment tip = dialog(main, "maked_tips");
        assertEquals(main.getString(R.string.tips_marked_folder), ((TextView) tip.getView().findViewById(R.id.message)).getText().toString());
        tip.getView().findViewById(R.id.ok_button).performClick();
        assertFalse(server.findItem("要收藏的").getBooleanValue("is_frequently_used_item"));

        moreMenu(main, "要收藏的", "收藏");
        waitUntil(() -> row(main, "要收藏的").findViewById(R.id.item_marked).getVisibility() == View.VISIBLE);
        assertTrue(server.findItem("要收藏的").getBooleanValue("is_frequently_used_item"));

        // On the marked page, unmarking drops the row while the server keeps the item under the
        // same id.
        main.replaceContent(MainActivity.CATEGORY_MARKED);
        waitUntil(() -> rowNames(fileList(main)).contains("要收藏的"));
        moreMenu(main, "要收藏的", "取消收藏");
        waitUntil(() -> !rowNames(fileList(main)).contains("要收藏的"));
        assertFalse(server.findItem("要收藏的").getBooleanValue("is_frequently_used_item"));
        assertEquals(id, server.findItemId("要收藏的"));
    }

    @Test
    public void unmarkedSeededBookmarkCanBeMarkedAgain() throws Exception {
        MainActivity main = openAllFiles("会议记录.txt");
        // The seeded file starts marked, so its mark icon is first seen going from visible to
        // gone, then back.
        waitUntil(() -> row(main, "会议记录.txt").findViewById(R.id.item_marked).getVisibility() == View.VISIBLE);
        moreMenu(main, "会议记录.txt", "取消收藏");
        waitUntil(() -> row(main, "会议记录.txt").findViewById(R.id.item_marked).getVisibility() == View.GONE);
        assertFalse(server.findItem("会议记录.txt").getBooleanValue("is_frequently_used_item"));

        moreMenu(main, "会议记录.txt", "收藏");
        waitUntil(() -> row(main, "会议记录.txt").findViewById(R.id.item_marked).getVisibility() == View.VISIBLE);
        assertTrue(server.findItem("会议记录.txt").getBooleanValue("is_frequently_used_item"));
    }

    @Test
    public void restoreWhoseFolderIsGoneGoesToTheRootAndPermanentDeleteOfSeveral() throws Exception {
        long folder = server.createFolderAs(ALICE, 0, "旧文件夹");
        long orphan = server.uploadAs(ALICE, folder, "孤儿.txt", "x".getBytes("UTF-8"));
        long one = server.createFolderAs(ALICE, 0, "回收一");
        long two = server.createFolderAs(ALICE, 0, "回收二");
        // The file is deleted before its folder, so at restore time its original folder is itself
        // in the trash, which sends the restore to the root.
        server.deleteAs(ALICE, orphan);
        server.deleteAs(ALICE, folder);
        server.deleteAs(ALICE, one);
        server.deleteAs(ALICE, two);
        MainActivity main = openAllFiles("会议记录.txt");
        main.replaceContent(MainActivity.CATEGORY_TRASH);
        waitUntil(() -> rowNames(fileList(main)).contains("孤儿.txt"));

        row(main, "孤儿.txt").findViewById(R.id.restore).performClick();
        confirm(main);
        waitUntil(() -> !rowNames(fileList(main)).contains("孤儿.txt"));
        DialogFragment said = dialog(main, "提示");
        assertEquals("原所在文件夹不存在,文件(夹)已经被还原至根目录", ((TextView) said.getView().findViewById(R.id.message)).getText().toString());
        assertTrue(server.listFolder(ALICE, 0).contains("孤儿.txt"));

        // Two trash rows are permanently deleted from the multi-select popup; the folder still in
        // the trash shows that only the selection was cleared.
        selectRows(main, "回收一", "回收二");
        latestPopup().getContentView().findViewById(R.id.clear_trash).performClick();
        confirm(main);
        waitUntil(() -> !rowNames(fileList(main)).contains("回收一") && !rowNames(fileList(main)).contains("回收二"));
        assertFalse(server.itemExists(one));
        assertFalse(server.itemExists(two));
        assertTrue(server.isInTrash(folder));
    }

    @Test
    public void propertiesShowTheItemsOwnFields() throws Exception {
        MainActivity main = openAllFiles("会议记录.txt");
        moreMenu(main, "会议记录.txt", "文件属性");
        View property = dialog(main, "property").getView();
        assertEquals("文件属性", ((TextView) property.findViewById(R.id.title)).getText().toString());
        assertEquals("会议记录.txt", ((TextView) property.findViewById(R.id.property_name)).getText().toString());
        assertTrue(((TextView) property.findViewById(R.id.property_size)).getText().toString().endsWith(" B"));
        assertFalse(((TextView) property.findViewById(R.id.property_modified)).getText().toString().isEmpty());
    }

    @Test
    public void labelsOpenTheTagListOfTheFile() throws Exception {
        MainActivity main = openAllFiles("文档");
        clickRow(main, "文档");
        waitForRows(main, "季度报告.pdf");
        moreMenu(main, "季度报告.pdf", "标签");

        // The tag entry starts TagListActivity, and the seeded pdf carries exactly one tag.
        TagListActivity tags = followStart(main, TagListActivity.class);
        LinearLayout list = (LinearLayout) tags.findViewById(R.id.tagList);
        assertEquals(1, list.getChildCount());
        TextView tag = (TextView) ((LinearLayout) list.getChildAt(0)).getChildAt(0);
        assertEquals("重要", tag.getText().toString());
    }

    @Test
    public void multiSelectRefusesReviewOfFoldersAndDeletesTheSelection() throws Exception {
        long folder = server.createFolderAs(ALICE, 0, "多选文件夹");
        long file = server.uploadAs(ALICE, 0, "多选.txt", "y".getBytes("UTF-8"));
        MainActivity main = openAllFiles("多选.txt");
        selectRows(main, "多选文件夹", "多选.txt");
        PopupWindow menu = latestPopup();

        // Review is refused with a toast because a folder is selected; the same popup is then used
        // to delete both items.
        menu.getContentView().findViewById(R.id.SendReview).performClick();
        assertEquals("审阅仅支持文件", lastToast());
        menu.getContentView().findViewById(R.id.Delete).performClick();
        confirm(main);
        waitUntil(() -> !rowNames(fileList(main)).contains("多选文件夹") && !rowNames(fileList(main)).contains("多选.txt"));
        assertTrue(server.isInTrash(folder));
        assertTrue(server.isInTrash(file));
    }

    @Test
    public void aFailedMultiDeleteKeepsTheRows() throws Exception {
        server.createFolderAs(ALICE, 0, "留下一");
        long gone = server.createFolderAs(ALICE, 0, "留下二");
        MainActivity main = openAllFiles("留下二");
        selectRows(main, "留下一", "留下二");
        // Deleted elsewhere meanwhile: the server refuses the whole request.
        server.deleteAs(ALICE, gone);
        latestPopup().getContentView().findViewById(R.id.Delete).performClick();
        confirm(main);
        // The loading dialog shows while the request is out. After it closes, two more seconds of
        // main-looper time pass, so a late list refresh would already have run before the rows are
        // checked.
        assertTrue(CybezoDialogFactory.isLoadingShown());
        waitUntil(() -> !CybezoDialogFactory.isLoadingShown());
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(rowNames(fileList(main)).contains("留下一"));
        assertTrue(rowNames(fileList(main)).contains("留下二"));
        // The refused request leaves even the still-existing item out of the trash.
        assertFalse(server.isInTrash(server.findItemId("留下一")));
    }

    /** Long-presses the first row to start multi-select, then ticks the rows of the names. */
    private static void selectRows(MainActivity main, String... names) throws Exception {
        ListView list = fileList(main);
        // Multi-select starts from a long press on the top row; the first named row's checkbox
        // turning visible shows the mode is on before boxes are ticked.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        waitUntil(() -> row(main, names[0]).findViewById(R.id.item_checkbox).getVisibility() == View.VISIBLE);
        for (String name : names) {
            ((CheckBox) row(main, name).findViewById(R.id.item_checkbox)).setChecked(true);
        }
        // Runs the main looper's pending tasks so work posted by the checkbox changes is done
        // before the caller looks up the popup.
        shadowIdle();
    }

    private static PopupWindow latestPopup() {
        // Robolectric records each popup window shown; the multi-select menu is the latest one.
        return org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void shadowIdle() {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
