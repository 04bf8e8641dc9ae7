/*
 * Preset title bars for each kind of screen, each built from ActionBarHelper calls in a fixed
 * order. An init method installs the layout, icons or a confirm button are then added to
 * lin_action, and the add action is enabled or disabled last. The activity itself serves as the
 * icon click listener. Folder bars choose their icons from the item's parsed permissions through
 * PermissionsManager. Enabling or disabling must follow icon creation, because setActionEnable
 * only changes an icon already in the bar.
 */
package com.cybezo.actionbar;

import android.view.View;

import com.cybezo.R;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.Item;
import com.cybezo.permissions.PermissionsManager;
import com.cybezo.utils.SettingProvider;

public class ActionBarUtils {

    /**
     * root directory actionbar
     */
    public static void initRootFolderActionBar(BaseActivity activity,
                                               String spinnerText, View.OnClickListener spinnerListener) {
        ActionBarHelper.initSpinnerActionBar(activity, spinnerText, spinnerListener);
        // The activity is passed as the icon click listener. Root folders get search and create
        // only.
        ActionBarHelper.initActionBarIcons(activity, activity,
                new ActionButtonCreater.ActionIconBeen(R.drawable.search_icon, ActionButtonCreater.Action.search, activity.getResources().getString(R.string.search)),
                new ActionButtonCreater.ActionIconBeen(R.drawable.actionbar_add, ActionButtonCreater.Action.add, activity.getResources().getString(R.string.create)));
    }

    /**
     * subdirectory actionbar
     */
    public static void initChildenFolderActionBar(BaseActivity activity,
                                                  Item item, View.OnClickListener treeListener, boolean showBack,
                                                  View.OnClickListener backlistener) {
        ActionBarHelper.initStackFolderActionBar(activity, item.getName(), treeListener, showBack, backlistener);
        // A non-null back listener is applied again after the stack bar is installed; with null,
        // the arrow keeps the setup from initStackFolderActionBar.
        if (backlistener != null)
            ActionBarHelper.updateBackListener(activity, showBack, backlistener);

        // Creates the icons before the enable step below. If the item grants none of the checked
        // permissions, no icons are added and setActionEnable finds nothing to change.
        updateItemPathPermissions(activity, item);

        // Create is enabled only with upload permission; otherwise it stays visible but dimmed and
        // unclickable.
        if (!PermissionsManager.item_upload(item.parsePermissions()))
            ActionBarHelper.setActionEnable(activity, ActionButtonCreater.Action.add, false);
        else
            ActionBarHelper.setActionEnable(activity, ActionButtonCreater.Action.add, true);

    }

    public static void initChildenFolderActionBarWithButton(BaseActivity activity,
                                                            Item item, View.OnClickListener treeListener, boolean showBack,
                                                            View.OnClickListener backlistener, String confirm, View.OnClickListener confirmListener) {
        // Same path bar, but with a text confirm button in the action area instead of
        // permission-based icons.
        ActionBarHelper.initStackFolderActionBar(activity, item.getName(), treeListener, showBack, backlistener);
        if (backlistener != null)
            ActionBarHelper.updateBackListener(activity, showBack, backlistener);
        ActionBarHelper.initActionBarConfirm(activity, confirm, confirmListener);
    }

    public static void updateItemPathPermissions(BaseActivity activity, Item path) {

        // Icons are rebuilt only when share, upload or view permission is granted; otherwise this
        // method leaves the bar alone.
        if (PermissionsManager.item_share(path.parsePermissions()) || PermissionsManager.item_upload(path.parsePermissions())
                || PermissionsManager.item_view(path.parsePermissions()) || PermissionsManager.item_upload(path.parsePermissions())) {

            //先清除overflow menu，再重新添加
            ActionButtonCreater.hideOverFlowMenu();

            // With share permission a share icon sits between create and collaborators, and
            // checkShared picks the shared or unshared drawable. Without it, the set is the same
            // minus that icon.
            if (PermissionsManager.item_share(path.parsePermissions())) {
                ActionBarHelper.initActionBarIcons(activity, activity,
                        new ActionButtonCreater.ActionIconBeen(R.drawable.actionbar_search, ActionButtonCreater.Action.search, activity.getResources().getString(R.string.search)),
                        new ActionButtonCreater.ActionIconBeen(R.drawable.actionbar_add, ActionButtonCreater.Action.add, activity.getResources().getString(R.string.create)),
                        new ActionButtonCreater.ActionIconBeen(path.checkShared() ? R.drawable.actionbar_shared : R.drawable.actionbar_share, ActionButtonCreater.Action.share, activity.getResources().getString(R.string.share)),
                        new ActionButtonCreater.ActionIconBeen(R.drawable.actionbar_collaborators, ActionButtonCreater.Action.collaber, activity.getResources().getString(R.string.collabmember)),
                        new ActionButtonCreater.ActionIconBeen(R.drawable.actionbar_property, ActionButtonCreater.Action.property, activity.getResources().getString(R.string.property)));
            } else {
                ActionBarHelper.initActionBarIcons(activity, activity,
                        new ActionButtonCreater.ActionIconBeen(R.drawable.actionbar_search, ActionButtonCreater.Action.search, activity.getResources().getString(R.string.search)),
                        new ActionButtonCreater.ActionIconBeen(R.drawable.actionbar_add, ActionButtonCreater.Action.add, activity.getResources().getString(R.string.create)),
                        new ActionButtonCreater.ActionIconBeen(R.drawable.actionbar_collaborators, ActionButtonCreater.Action.collaber, activity.getResources().getString(R.string.collabmember)),
                        new ActionButtonCreater.ActionIconBeen(R.drawable.actionbar_property, ActionButtonCreater.Action.property, activity.getResources().getString(R.string.property)));
            }
        }
    }

    /**
     * share folder actionbar
     */
    public static void initShareFolderActionBar(BaseActivity activity,
                                                Item item, View.OnClickListener treeListener, boolean showBack,
                                                View.OnClickListener backlistener) {
        // Path label and back arrow only; no action icons are added.
        ActionBarHelper.initStackFolderActionBar(activity, item.getName(), treeListener, showBack, backlistener);
        if (backlistener != null)
            ActionBarHelper.updateBackListener(activity, showBack, backlistener);

    }

    /**
     * marked folder actionbar
     */
    public static void initMarkedFolderActionBar(BaseActivity activity,
                                                 String spinnerText, View.OnClickListener spinnerListener) {
        ActionBarHelper.initSpinnerActionBar(activity, spinnerText, spinnerListener);
        ActionBarHelper.initActionBarIcons(activity, activity,
                new ActionButtonCreater.ActionIconBeen(R.drawable.search_icon, ActionButtonCreater.Action.search, activity.getResources().getString(R.string.search)),
                new ActionButtonCreater.ActionIconBeen(R.drawable.actionbar_add, ActionButtonCreater.Action.add, activity.getResources().getString(R.string.create)));
        // Runs after the icons exist, so the create icon is found and dimmed while it stays
        // visible.
        ActionBarHelper.setActionEnable(activity, ActionButtonCreater.Action.add, false);
    }

    public static void initOutlineFolderActionBar(BaseActivity activity,
                                                  String spinnerText, View.OnClickListener spinnerListener) {
        ActionBarHelper.initSpinnerActionBar(activity, spinnerText, spinnerListener);
        ActionBarHelper.initActionBarIcons(activity, activity,
                new ActionButtonCreater.ActionIconBeen(R.drawable.search_icon, ActionButtonCreater.Action.search, activity.getResources().getString(R.string.search)),
                new ActionButtonCreater.ActionIconBeen(R.drawable.actionbar_add, ActionButtonCreater.Action.add, activity.getResources().getString(R.string.create)));
        // Outline folders get the root icon set with create disabled.
        ActionBarHelper.setActionEnable(activity, ActionButtonCreater.Action.add, false);
    }

    /**
     * trash
     */
    public static void initTrashFolderActionBar(BaseActivity activity,
                                                String spinnerText, View.OnClickListener spinnerListener) {
        ActionBarHelper.initSpinnerActionBar(activity, spinnerText, spinnerListener);
        ActionBarHelper.initActionBarIcons(activity, activity,
                new ActionButtonCreater.ActionIconBeen(R.drawable.search_icon, ActionButtonCreater.Action.search, activity.getResources().getString(R.string.search)),
                new ActionButtonCreater.ActionIconBeen(R.drawable.actionbar_add, ActionButtonCreater.Action.add, activity.getResources().getString(R.string.create)));
        // Trash uses the same pattern: root icons with create disabled.
        ActionBarHelper.setActionEnable(activity, ActionButtonCreater.Action.add, false);
    }

    public static void initMessagePageActionBar(BaseActivity activity,
                                                String spinnerText, View.OnClickListener spinnerListener) {
        ActionBarHelper.initSpinnerActionBar(activity, spinnerText, spinnerListener);
        // A single mark-all-read icon, with clicks going to the activity like the other presets.
        ActionBarHelper.initActionBarIcons(activity, activity,
                new ActionButtonCreater.ActionIconBeen(R.drawable.actionbar_markread_selector, ActionButtonCreater.Action.mark_read, activity.getResources().getString(R.string.mark_all_read))
        );
    }

    public static void initContactPageActionBar(BaseActivity activity, String title) {
        ActionBarHelper.initIconActionBar(activity, title, false);
        // Admins get an invite icon next to search; other users get search alone.
        if (SettingProvider.getContact(activity).isAdmin())
            ActionBarHelper.initActionBarIcons(activity, activity,
                    new ActionButtonCreater.ActionIconBeen(R.drawable.search_icon, ActionButtonCreater.Action.search, activity.getResources().getString(R.string.search)),
                    new ActionButtonCreater.ActionIconBeen(R.drawable.invite, ActionButtonCreater.Action.invite, activity.getResources().getString(R.string.invite)));
        else
            ActionBarHelper.initActionBarIcons(activity, activity,
                    new ActionButtonCreater.ActionIconBeen(R.drawable.search_icon, ActionButtonCreater.Action.search, activity.getResources().getString(R.string.search)));
    }

    public static void initConfirmActionBar(BaseActivity activity, String title, String confirm, View.OnClickListener listener) {
        // The back arrow is always shown, using the default onBackPressed handler.
        ActionBarHelper.initSimpleActionBar(activity, title, true, confirm, listener);

    }

    public static void initConfirmActionBar(BaseActivity activity, String title, String confirm, View.OnClickListener listener, boolean showBack,
                                            View.OnClickListener backListener) {
        ActionBarHelper.initSimpleActionBar(activity, title, true, confirm, listener);
        // Overrides the back setup just installed. showBack false hides the arrow that was shown
        // above. A null backListener with showBack true leaves the arrow with no handler.
        ActionBarHelper.updateBackListener(activity, showBack, backListener);

    }

    public static void initSimpleActionBar(BaseActivity activity, String title, boolean showBack) {
        ActionBarHelper.initSimpleActionBar(activity, title, showBack);

    }

    public static void initSimpleActionBar(BaseActivity activity, String title, boolean showBack, View.OnClickListener backListener) {
        ActionBarHelper.initSimpleActionBar(activity, title, showBack);
        // With showBack true and a null backListener, updateBackListener removes the default
        // onBackPressed handler, so the arrow does nothing when clicked.
        if (activity.actionBar != null) {
            ActionBarHelper.updateBackListener(activity, showBack, backListener);
        }

    }

    public static void hideOverFlowMenu() {
        // Lets callers clear the overflow menu through this class as well as through
        // ActionButtonCreater.
        ActionButtonCreater.hideOverFlowMenu();
    }
}
