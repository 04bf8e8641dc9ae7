/*
 * Lets the user edit the permissions of a share link for one Item: who can open it, an optional
 * password, an optional expiry date and whether download is allowed. The fragment builds a
 * ShareAction from the "SharedLink" argument, from saved state, or as a new one, and the inner
 * ShareTaskHolder shows it. Each control listener writes into the shared shareAction field and
 * calls updateAction. When mAutoEdit is true, updateAction starts EditShareInfoTask, which sends
 * the action as a folder or file share, stores the reply in response and hides the loading view.
 * checkFilled lets a caller check the password and deadline before moving on.
 */
package com.cybezo.permissions;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybezo.R;
import com.cybezo.baseutils.SystemHelper;
import com.cybezo.framework.BackgroundTask;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BaseFragment;
import com.cybezo.framework.popwindowcallback.SimplePopDialogCallBack;
import com.cybezo.model.DataTypes;
import com.cybezo.model.Item;
import com.cybezo.model.access.Access;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.orm.LibraryService;
import com.cybezo.share.SharePermissionsSetting;
import com.cybezo.ui.holder.BaseViewHolder;
import com.cybezo.ui.view.DateTimeSet;
import com.cybezo.ui.widget.expandlist.ExpandCollapseAnimation;
import com.cybezo.utils.SettingProvider;
import com.cybezo.utils.Utils;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.material.widget.CheckBox;

import org.joda.time.DateTime;

public class PermissionsSetting extends BaseFragment {

    private Item item;
    private ShareTaskHolder mHolder;
    /**
     * The request state shared by every listener and sent by EditShareInfoTask. It stays null
     * until newInstance gets an action, saved state restores one, or onActivityCreated builds one.
     */
    private DataTypes.ShareAction shareAction = null;
    /**
     * Reply from the last share request. It stays null until a request succeeds, so isShared
     * reports whether any request has gone through.
     */
    private DataTypes.ShareResopnse response;
    /**
     * When true, each edit is sent to the server at once. It is not written in
     * onSaveInstanceState, so a fragment the system recreates starts again with true.
     */
    private boolean mAutoEdit = true;
    private View content;
    private DateTimeSet dateset;
    private DatePickerDialog DateSelected;
    /**
     * Length in milliseconds of the expand and collapse animation on the password and deadline
     * rows.
     */
    private int animationDuration = 330;
    /**
     * Only read from the "SharedLink" argument, which newInstance never puts, so it is non-null
     * only when a caller adds that argument itself.
     */
    private DataTypes.SharedLink shareLinked;

    /**
     * Called from EditShareInfoTask.onPostExecute with the task's result and the share URL built
     * from the reply.
     */
    public interface OnUpdateActionCallback {
        void onUpdated(boolean success, String url);
    }


    public static PermissionsSetting newInstance(Item item) {
        return newInstance(null, item);
    }

    /**
     * A null action turns auto-edit off, so edits stay local. A non-null action is used as given
     * and every edit is sent at once. The item is kept in a field and also stored as an argument,
     * so it survives recreation.
     */
    public static PermissionsSetting newInstance(DataTypes.ShareAction shareAction, Item item) {
        PermissionsSetting result = new PermissionsSetting();
        if (shareAction == null) {
            result.mAutoEdit = false;
        } else {
            result.shareAction = shareAction;
            result.mAutoEdit = true;
        }
        result.item = item;
        Bundle arguments = new Bundle();
        arguments.putSerializable("ItemInfo", item);
        result.setArguments(arguments);
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The item passed to newInstance comes back as the "ItemInfo" argument, and the shared
        // link (when editing one) from the "SharedLink" argument.
        item = (Item) getArguments().getSerializable("ItemInfo");
        shareLinked = (DataTypes.SharedLink) getArguments().getSerializable("SharedLink");
        // A restored shareAction makes onActivityCreated skip building a new action and skip the
        // first update request.
        if (savedInstanceState != null) {
            shareAction = (DataTypes.ShareAction) savedInstanceState.getSerializable("ShareAction");
            response = (DataTypes.ShareResopnse) savedInstanceState.getSerializable("ShareResponse");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_setpermissions, null);
        content = view.findViewById(R.id.content);
        mHolder = new ShareTaskHolder(getActivity(), view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (shareAction == null) {
            //如果为空，如果是编辑环节，则请求actionInfo，否则则为创建
            if (shareLinked != null) {
                shareAction = DataTypes.ShareAction.Instanceof(shareLinked);
            } else {
                shareAction = new DataTypes.ShareAction();
            }
            // Sends the new or converted action at once only in auto-edit mode. With mAutoEdit
            // false, updateAction(false) reaches the two-argument overload, which does nothing.
            updateAction(mAutoEdit);
        }
        // Fills the views from the action. Because the holder's setChecked calls updateAction,
        // this can also start a request.
        mHolder.update(shareAction);
    }


    /**
     * The password check runs first and stops the chain when it fails. In that case its dialog's
     * continue button runs the deadline check later.
     */
    public boolean checkFilled(SharePermissionsSetting.OnShareContinueListener listener) {
        return mHolder.checkPassword(listener) && mHolder.checkDiedLine(listener);
    }

    @Override
    protected String getFragmentTag() {
        return "ShareLinkPermissionSet";
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("ShareAction", shareAction);
        outState.putSerializable("ShareResponse", response);
        super.onSaveInstanceState(outState);
    }

    /**
     * Sends nothing when there is no action, or when due_time holds a real date that
     * Utils.isShareExpired reports as past. The "never_expire" value counts as no expiry and never
     * blocks the request.
     */
    private void updateAction(boolean auto) {
        if (shareAction == null || (shareAction.due_time != null && !"never_expire".equals(shareAction.due_time) && Utils.isShareExpired(Utils.valueOfDate(shareAction.due_time)))) {
            return;
        } else
            updateAction(auto, null);
    }


    /**
     * Returns at once while the loading view is shown. A change made during a request stays in
     * shareAction but is not sent on its own.
     */
    public void updateAction(boolean auto, OnUpdateActionCallback listener) {
        if (mHolder.isLoading()) return;
        if (auto) {
            mHolder.showLoading();
            if (listener != null) {
                new EditShareInfoTask(listener).start(new Bundle());
            } else {
                new EditShareInfoTask().start(new Bundle());
            }
        }
    }


    public DataTypes.SharedLink getShareLink() {
        return shareLinked;
    }

    /**
     * Holds the views, wires each control to shareAction, and checks the password and deadline
     * entries before continuing.
     */
    class ShareTaskHolder extends BaseViewHolder {
        private View loading;
        private View line_group;
        private RelativeLayout open_all;
        private RelativeLayout open_group;
        private RelativeLayout open_term;
        private View grid_share_cancel;
        private CheckBox enable_password;
        private TextView setpassword;
        private RelativeLayout lin_setpassword;
        private View lin_password;
        private View lin_setdiedLine;
        private View lin_diedline;
        private CheckBox died_line;
        private CheckBox downloadable;
        private View open_group_desc;


        /**
         * Made with the constructing thread's looper and used to run the access-row selections 10
         * ms after a click.
         */
        private Handler mHandler = new Handler();

        public ShareTaskHolder(Context context, View contentView) {
            super(context, contentView);
            initUi(contentView);
        }

        private void initUi(final View view) {
            loading = view.findViewById(R.id.loading);
            line_group = view.findViewById(R.id.line_group);

            downloadable = (CheckBox) view.findViewById(R.id.downloadable);
            // Set to checked before the listener is attached, so this first state sends no update.
            downloadable.setChecked(true);
            downloadable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // Checked means downloadable, so download is not disabled.
                    shareAction.disable_download = !isChecked;
                    updateAction(mAutoEdit);
                }
            });

            setpassword = (TextView) view.findViewById(R.id.password);
            lin_setdiedLine = view.findViewById(R.id.lin_setdiedLine);
            lin_setdiedLine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDatePickerDialog();
                }
            });
            lin_diedline = view.findViewById(R.id.lin_diedline);
            dateset = (DateTimeSet) view.findViewById(R.id.dateset);
            dateset.setOnDateTimeChangedListener(new DateTimeSet.OnDateTimeChangedListener() {
                @Override
                public void onClicked(int Year, int Month, int Day) {
                    SystemHelper.HideKeyboard(dateset);
                    showDatePickerDialog();
                }

                @Override
                public void clearTimeset() {
                    // Clearing the date stores the no-expiry value rather than null, so the server
                    // gets an explicit value.
                    shareAction.due_time = "never_expire";
                    updateAction(mAutoEdit);
                }
            });
            died_line = (CheckBox) view.findViewById(R.id.died_line);
            died_line.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checking shows and expands the date row but leaves due_time alone until a
                    // date is picked. Unchecking collapses the row and stores "never_expire".
                    if (died_line.isChecked()) {
                        lin_setdiedLine.setVisibility(View.VISIBLE);
                        animateView(lin_setdiedLine, 0);
                    } else {
                        animateView(lin_setdiedLine, 1);
                        shareAction.due_time = "never_expire";
                        updateAction(mAutoEdit);
                    }
                }
            });
            lin_setpassword = (RelativeLayout) view.findViewById(R.id.lin_setpassword);
            lin_setpassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PasswordSetDialog mPasswordSet = new PasswordSetDialog();
                    // The label shows only the mask, while the real password is kept in
                    // shareAction alone. checkPassword later reads the mask as proof that a
                    // password was set.
                    mPasswordSet.setOnPasswordSetListener(new PasswordSetDialog.OnPasswordSetListener() {
                        @Override
                        public void onPasswordSet(String psw) {
                            mHolder.setpassword.setText("******");//默认设置过密码了
                            shareAction.password = psw;
                            shareAction.password_protected = true;
                            updateAction(mAutoEdit);
                        }
                    });
                    mPasswordSet.show(getChildFragmentManager(), getString(R.string.setpassword));

                }
            });
            enable_password = (CheckBox) view.findViewById(R.id.enable_password);
            enable_password.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unchecking clears the protection flag and resets the label, but any password
                    // already stored in shareAction is left in place.
                    if (enable_password.isChecked()) {
                        lin_setpassword.setVisibility(View.VISIBLE);
                        animateView(lin_setpassword, 0);
                    } else {
                        animateView(lin_setpassword, 1);
                        shareAction.password_protected = false;
                        setpassword.setText(getString(R.string.notset));
                        updateAction(mAutoEdit);
                    }
                }
            });
            open_all = (RelativeLayout) view.findViewById(R.id.open_all);
            open_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The selection is applied through the handler 10 ms after the click, not
                    // inside the click callback.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            open_all.invalidate();
                            setChecked(open_all);
                        }
                    }, 10);
                }
            });
            open_group = (RelativeLayout) view.findViewById(R.id.open_group);
            open_group.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            open_all.invalidate();
                            setChecked(open_group);
                        }
                    }, 10);
                }
            });
            open_term = (RelativeLayout) view.findViewById(R.id.open_term);
            open_term.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            open_all.invalidate();
                            setChecked(open_term);
                        }
                    }, 10);
                }
            });
            open_group_desc = view.findViewById(R.id.open_group_desc);

            // Personal users see only the open-to-all choice, because the group and collaborators
            // rows are hidden.
            if (SettingProvider.getContact(getActivity()).isPersonal_user()) {
                open_term.setVisibility(View.GONE);
                line_group.setVisibility(View.GONE);
                open_group.setVisibility(View.GONE);
                open_group_desc.setVisibility(View.GONE);
            }
        }


        @Override
        public void setupView(Bundle instance) {

        }

        /**
         * Reads the label, not shareAction. Text that is empty or equals the notset string means
         * no password was entered, so the dialog is shown and false is returned. The "******" mask
         * passes.
         */
        public boolean checkPassword(SharePermissionsSetting.OnShareContinueListener listener) {
            if (enable_password.isChecked()) {
                String password = setpassword.getText().toString().trim();
                if (("".equals(password) || getString(R.string.notset).equals(password))) {
                    checkActionInfo(getString(R.string.password_notset_continue), listener);
                    return false;
                }
            }
            return true;
        }

        /**
         * Uses the date field's text in the same way: an empty or notset text while the deadline
         * box is checked shows the dialog and returns false.
         */
        public boolean checkDiedLine(SharePermissionsSetting.OnShareContinueListener listener) {
            if (died_line.isChecked()) {
                String died = dateset.getText();
                if ("".equals(died) || getString(R.string.notset).equals(died)) {
                    checkActionInfo(getString(R.string.diedline_notset_continue), listener);
                    return false;
                }
            }
            return true;
        }

        public void update(DataTypes.ShareAction shareInfo) {
            // due_time counts as a date unless it is null, empty, equals the "never" string, or
            // equals "never_expire", with both of the last two compared ignoring case.
            if (shareInfo.due_time != null && !"".equals(shareInfo.due_time) && !getString(R.string.never).equalsIgnoreCase(shareInfo.due_time) && !"never_expire".equalsIgnoreCase(shareInfo.due_time)) {
                dateset.setText(shareInfo.due_time);
                lin_setdiedLine.setVisibility(View.VISIBLE);
                died_line.setChecked(true);
            } else {
                dateset.cleanTextNoListener();
                lin_setdiedLine.setVisibility(View.GONE);
                died_line.setChecked(false);
            }
            if (shareInfo.password_protected) {
                setpassword.setText("******");
                lin_setpassword.setVisibility(View.VISIBLE);
                enable_password.setChecked(true);
            } else {
                setpassword.setText(getString(R.string.notset));
                lin_setpassword.setVisibility(View.GONE);
                enable_password.setChecked(false);
            }
            if (shareInfo.disable_download) {
                downloadable.setChecked(false);
            } else {
                downloadable.setChecked(true);
            }
            // Because setChecked sends an update, this refresh also calls updateAction when
            // auto-editing is on.
            if (shareInfo.access == Access.open) {
                setChecked(open_all);
            } else if (shareInfo.access == Access.collaborators) {
                setChecked(open_term);
            } else {
                setChecked(open_group);
            }
        }


        /**
         * Works like a radio group. It checks group_check inside the chosen row, unchecks the
         * other two, writes the matching access value and calls updateAction once. A view that
         * matches no row unchecks all three and sends nothing.
         */
        public synchronized void setChecked(View view) {
            android.widget.CheckBox check = (android.widget.CheckBox) open_all.findViewById(R.id.group_check);
            if (view == open_all) {
                shareAction.access = Access.open;
                updateAction(mAutoEdit);
                check.setChecked(true);
            } else
                check.setChecked(false);

            check = (android.widget.CheckBox) open_group.findViewById(R.id.group_check);
            if (view == open_group) {
                shareAction.access = Access.company;
                check.setChecked(true);
                updateAction(mAutoEdit);
            } else
                check.setChecked(false);
            android.widget.CheckBox tepCheck = (android.widget.CheckBox) open_term.findViewById(R.id.group_check);
            if (view == open_term) {
                shareAction.access = Access.collaborators;
                tepCheck.setChecked(true);
                updateAction(mAutoEdit);
            } else
                tepCheck.setChecked(false);
        }

        /**
         * Checks the rows in the order open_all, open_group, open_term and returns the id of the
         * first checked one, or -1 when none is checked.
         */
        public int getChecked() {
            if (open_all != null) {
                android.widget.CheckBox check = (android.widget.CheckBox) open_all.findViewById(R.id.group_check);
                if (check.isChecked())
                    return R.id.open_all;
            }
            if (open_group != null) {
                android.widget.CheckBox check = (android.widget.CheckBox) open_group.findViewById(R.id.group_check);
                if (check.isChecked())
                    return R.id.open_group;
            }
            if (open_term != null) {
                android.widget.CheckBox tempCheck = (android.widget.CheckBox) open_term.findViewById(R.id.group_check);
                if (tempCheck.isChecked())
                    return R.id.open_term;
            }
            return -1;
        }

        /**
         * Ignores null, empty and the "******" mask, so the label never shows the mask from this
         * path.
         */
        public void setPassword(String psw) {
            if (psw != null && !"".equals(psw) && !"******".equals(psw))
                setpassword.setText(psw);
        }

        public void showLoading() {
            if (loading != null)
                loading.setVisibility(View.VISIBLE);
        }

        public void hideLoading() {
            if (loading != null)
                loading.setVisibility(View.GONE);
        }

        /**
         * isShown is true only when the loading view and all its parents are visible, so a hidden
         * parent also lets updateAction go ahead.
         */
        public boolean isLoading() {
            return loading != null ? loading.isShown() : false;
        }

    }

    /**
     * Callers pass 0 when they expand a row they have just made visible, and 1 when they collapse
     * a row.
     */
    private void animateView(View view, int ExpandCollapse) {
        Animation anim = new ExpandCollapseAnimation(view, ExpandCollapse);
        anim.setDuration(animationDuration);
        view.startAnimation(anim);
    }


    /**
     * The picker opens on the stored due date when it is a real date, and on today otherwise. Joda
     * months run from 1 to 12 and the picker's months start at 0. So month 3 is passed as 2, comes
     * back as 2, and is written back as 3 by the month + 1 in onDateSet.
     */
    public void showDatePickerDialog() {
        DateTime today = DateTime.now();
        DateTime diffDate = DateTime.now();
        if (shareAction != null && shareAction.due_time != null && !"".equals(shareAction.due_time) && !getString(R.string.never).equalsIgnoreCase(shareAction.due_time) && !"never_expire".equalsIgnoreCase(shareAction.due_time)) {
            diffDate = DateTime.parse(shareAction.due_time);
        }
        DateSelected = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
                dateset.setText(year, month + 1, day);
                if (shareAction != null) {
                    // The stored due_time is the text the date field produces, so it holds
                    // whatever format DateTimeSet writes.
                    shareAction.due_time = dateset.getText();
                    updateAction(mAutoEdit);
                }
            }
        }, diffDate.getYear(), diffDate.getMonthOfYear() - 1, diffDate.getDayOfMonth(), false);
        // Only years from the current one to 100 years later can be picked. setMinDay is static
        // and is given today's values before the dialog is shown.
        DateSelected.setYearRange(today.getYear(), today.getYear() + 100);
        DatePickerDialog.setMinDay(today.getYear(), today.getMonthOfYear(), today.getDayOfMonth());
        DateSelected.show(getChildFragmentManager(), "dataSelected");
    }

    /**
     * Shows a two-button dialog where id 1 is taken as the confirm button and any other id does
     * nothing. Confirming the password warning still runs checkDiedLine, so the deadline warning
     * can follow. Any other message calls onContinue directly.
     */
    private void checkActionInfo(final String message, final SharePermissionsSetting.OnShareContinueListener listener) {
        ((BaseActivity) getActivity()).
                showPopDialog(message, "\u7ee7\u7eed", "\u53d6\u6d88", new SimplePopDialogCallBack(new Bundle()) {

                    @Override
                    public void OnItemClickListener(int id, String tag) {
                        if (id == 1) {
                            if (getString(R.string.password_notset_continue).equals(message)) {
                                if (mHolder.checkDiedLine(listener)) {
                                    listener.onContinue();
                                }
                            } else {
                                listener.onContinue();
                            }
                        }
                    }
                });
    }

    public boolean isShared() {
        return response != null;
    }


    /**
     * invalid_request_data is reported as handled, so the base class does nothing more with it.
     * Every other type goes to BaseFragment.
     */
    @Override
    public boolean handleException(NetworkException exception) {
        NetworkException.NetExcep exceptionType = exception.getExceptionType();
        switch (exceptionType) {
            case invalid_request_data:
                return true;
        }
        return super.handleException(exception);
    }

    /**
     * Sends shareAction to the server off the main thread. doInBackground returns a Boolean, which
     * onPostExecute passes to the callback.
     */
    class EditShareInfoTask extends BackgroundTask {
        private OnUpdateActionCallback mCallback;

        public EditShareInfoTask(OnUpdateActionCallback listener) {
            super(mActivity);
            this.mCallback = listener;
        }

        public EditShareInfoTask() {
            super(mActivity);
        }

        @Override
        protected Object doInBackground(Bundle args) {
            // A detached fragment has no activity, so the task returns false without sending
            // anything.
            BaseActivity activity = (BaseActivity) getActivity();
            if (activity == null)
                return false;
            // Folders and files go through different NetworkManager calls with the same item id
            // and action. Passing this fragment lets handleException see any network errors.
            if (item.isFolder()) {
                response = NetworkManager.getInstance(activity).sendFolderShare(item.getId(), shareAction, PermissionsSetting.this);
            } else {
                response = NetworkManager.getInstance(activity).sendFileShare(item.getId(), shareAction, PermissionsSetting.this);
            }
            // The shared link copies the action whether or not the request got a reply.
            if (shareLinked != null && shareAction != null)
                shareLinked.updateByAction(shareAction);
            // The local library record is marked as shared only after a reply comes back.
            if (response != null)
                LibraryService.getInstance(activity).updateItemShare(item.getId(), true);
            return response != null;
        }


        @Override
        protected void onPostExecute(Object o) {
            // The callback runs only when a reply exists, so a failed request never reaches it.
            // The URL is built from the current service's share address.
            if (mCallback != null && response != null)
                mCallback.onUpdated(Boolean.class.cast(o), response.getShareUrl(SettingProvider.getCurrentService(mActivity).getShareAddr()));
            // Hiding the loading view clears the isLoading guard, so later edits can start new
            // requests.
            mHolder.hideLoading();
            destroyLoader();
        }

    }


}
