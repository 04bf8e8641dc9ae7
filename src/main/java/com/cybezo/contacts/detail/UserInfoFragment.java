/*
 * Displays and edits the signed-in user's profile: avatar, name, login name, phone or email,
 * company, real-name status and storage use, plus logout. The fragment keeps the current UserInfo
 * in user, which comes from saved state or arguments in onCreate. Every refresh path (server
 * fetch, edit-screen result, name update, real-name change) replaces user and calls
 * holder.bindUser to repaint. Background work runs as BaseProcessable tasks through TaskBuilder;
 * each task checks that the activity is still alive and posts view changes with runOnUiThread.
 * Avatar picks come back through onActivityResult and are uploaded while loadingView is visible;
 * confirming logout, or an authentication failure, ends in logout().
 */
package com.cybezo.contacts.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cybezo.CybezoApplication;
import com.cybezo.CybezoDialogFactory;
import com.cybezo.CybezoRedirector;
import com.cybezo.R;
import com.cybezo.baseutils.ImageUtil;
import com.cybezo.baseutils.ThirdPartyRedirect;
import com.cybezo.baseutils.imagecache.ImageLoaderHelper;
import com.cybezo.dialog.BaseEditTextMessageBox;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.dialog.UserDetailAvatarDialog;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BaseFragment;
import com.cybezo.framework.popwindowcallback.SimplePopDialogCallBack;
import com.cybezo.model.UserInfo;
import com.cybezo.network.ExceptionHandleCallBack;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.security.realname.IdentityStatus;
import com.cybezo.shortcutbadger.BadgeNumberSender;
import com.cybezo.taskpoll.BaseProcessable;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.utils.SettingProvider;
import com.cybezo.utils.Utils;
import com.transport.TransportManagerNew;
import com.transport.task.UploadProfilePicTask;

import java.util.ArrayList;

/**
 * 用户个人信息Fragment
 */
public class UserInfoFragment extends BaseFragment {

    /**
     * Request codes compared in onActivityResult; they must stay distinct, or a result would run
     * the wrong branch. PICK expects a "SelectedImages" list extra, and CAPTURE reads a path
     * through the URI in ThirdPartyRedirect.Cache_path.
     */
    private static final int PICK_REQUEST_CODE = 1;
    private static final int CAPTURE_REQUEST_CODE = 0;
    /**
     * USER_DETAIL_MODIFY expects the edited user as a serializable "user" extra.
     * REAL_NAME_VERIFY_STATUS_CHANGE rereads the user from SettingProvider on any result except
     * RESULT_CANCELED.
     */
    private static final int USER_DETAIL_MODIFY = 7;
    private static final int REAL_NAME_VERIFY_STATUS_CHANGE = 35;

    /**
     * Created in onCreateView. The task callbacks and onActivityResult call holder.bindUser
     * without a check, so they rely on the view having been created first.
     */
    UserInfoHolder holder;
    /**
     * Profile on display; each refresh path replaces it, and onSaveInstanceState stores it under
     * "user".
     */
    UserInfo user;
    /**
     * Created once in onCreate and reused for every name edit, each time with a new argument
     * Bundle.
     */
    UserInfoFragment.SetUserInfo setUserInfoTask;
    /**
     * Made visible while an avatar upload or a name update runs; the upload callback and
     * SetUserInfo.onPostExecute hide it again.
     */
    View loadingView;
    /**
     * Kept on the fragment so the dialog's confirm listener can read the entered text and dismiss
     * it.
     */
    BaseEditTextMessageBox editDialog;
    /**
     * Created in onCreate, then started in onActivityCreated and again after any
     * USER_DETAIL_MODIFY result.
     */
    private GetUserAccountTask getUserAccountTask;

    /**
     * The cast means the host activity must be a BaseActivity. Nothing happens until the user
     * confirms in the popup.
     */
    final void showExitConfirm() {
        ((BaseActivity) getActivity()).showPopDialog(mActivity.getString(R.string.confirm_exit_or_not)
                , mActivity.getString(R.string.ok)
                , mActivity.getString(R.string.cancel),
                new SimplePopDialogCallBack(new Bundle()) {
                    @Override
                    public void OnItemClickListener(int index, String keyWord) {
                        // Index 1 is the confirm button. Logout starts only when
                        // CybezoDialogFactory.isLoadingShown() returns false.
                        if (index == 1 && !CybezoDialogFactory.isLoadingShown()) {
                            // The tips dialog goes up before the task starts; logout() later calls
                            // dismissLoading. While a loading dialog shows, the isLoadingShown
                            // check ignores further confirms.
                            CybezoDialogFactory.createTipsDialog(getActivity(), mActivity.getString(R.string.exiting));
                            // LoginOutTask calls logout() when it finishes, whatever the server
                            // answered.
                            TaskBuilder.getInstance().start(new LoginOutTask(UserInfoFragment.this), d);
                        }
                    }
                });
    }

    /**
     * Starts the upload and shows a 100x100 local preview straight away. loadingView stays visible
     * until the upload callback hides it. This runs on the caller's thread and checks holder for
     * null before touching the avatar view.
     */
    final void showAvatar(String path) {
        uploadProfilePic(path);
        loadingView.setVisibility(View.VISIBLE);
        if (holder != null && holder.avatarView != null) {
            holder.avatarView.setImageBitmap(ImageUtil.a(path, 100, 100));
        }
    }

    /**
     * Local sign-out sequence, called from LoginOutTask on the UI thread and from handleException
     * on authentication failure. It calls getActivity() several times, so the fragment must still
     * be attached. Finishing the activity comes last, after the loading dialog is dismissed and
     * the helpers have been called with this activity.
     */
    final void logout() {
        CybezoDialogFactory.dismissLoading();
        TransportManagerNew.b();
        ImageLoaderHelper.close();
        // Passes a count of 0 to BadgeNumberSender for this activity.
        BadgeNumberSender.a(getActivity(), 0);
        ((CybezoApplication) getActivity().getApplication()).e();
        getActivity().supportFinishAfterTransition();
    }

    /**
     * Wraps the upload in a Runnable handed to TaskBuilder.b; the preview is posted back to the UI
     * thread because views may only change there.
     */
    private void uploadSelectedImage(final String imagePath) {
        TaskBuilder.getInstance().b(new Runnable() {

            @Override
            public void run() {
                // If starting the upload throws, the catch ends the runnable and no preview is
                // posted.
                try {
                    uploadProfilePic(imagePath);
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Made visible here as well, and hidden only by the uploadProfilePic
                            // callback once the result arrives.
                            loadingView.setVisibility(View.VISIBLE);
                            if (holder.avatarView != null) {
                                holder.avatarView.setImageBitmap(ImageUtil.a(imagePath, 100, 100));
                            }
                        }
                    });
                } catch (Exception e) {
                }
            }
        });
    }

    public UserInfo getUserInfo() {
        return user;
    }

    /*
    upload Photo*/
    protected void uploadProfilePic(String avatarPath) {
        // Builds an UploadProfilePicTask for the file and registers a callback before handing the
        // task to TaskBuilder.b. The callback posts to the UI thread because it touches views and
        // fragment state.
        UploadProfilePicTask task = new UploadProfilePicTask(getActivity(), avatarPath);
        task.a(new UploadProfilePicTask.UpLoadProfileCallBack() {
            @Override
            public void a(final boolean isSuccess, final String key) {
                UserInfoFragment.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Hidden first, so it clears on both success and failure.
                        loadingView.setVisibility(View.GONE);
                        if (isSuccess) {
                            MessageBoxFactory.showToast((Context) mActivity, mActivity.getString(R.string.update_avatar_success));
                            // Stores the new key on user, so a later bindUser or a saved instance
                            // state keeps showing the uploaded picture.
                            user.setProfile_pic_key(key);
                            // Resets to the default image, so a placeholder shows until the image
                            // loader fills in the thumbnail for the new key. On failure only a
                            // toast appears, and the local preview stays.
                            holder.avatarView.setImageResource(R.drawable.contacts_figure_default);
                            ImageLoaderHelper.getInstance(getActivity()).loadUserPhotoThumber(holder.avatarView, key, user.getId());
                        } else {
                            MessageBoxFactory.showToast((Context) mActivity, mActivity.getString(R.string.update_avatar_fail));
                        }
                    }
                });
            }
        });
        TaskBuilder.getInstance().b(task);
    }

    /**
     * Only authentication_failed is handled here: it signs out locally and returns true. Every
     * other type, and a null exception, goes to the superclass.
     */
    @Override
    public boolean handleException(NetworkException ex) {
        if (ex != null && NetworkException.NetExcep.authentication_failed == ex.getExceptionType()) {
            logout();
            return true;
        } else {
            return super.handleException(ex);
        }
    }

    @Override
    protected String getFragmentTag() {
        return "UserInfo";
    }

    /**
     * Starts the account fetch. onCreateView has already built holder by now, so the result can be
     * bound when it arrives.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getUserAccountTask != null) {
            TaskBuilder.getInstance().b(getUserAccountTask);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the first selected path is uploaded; a null or empty list does nothing. On
        // RESULT_OK the data Intent is read without a null check.
        if (PICK_REQUEST_CODE == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<String> paths = data.getStringArrayListExtra("SelectedImages");
                if (paths != null && paths.size() > 0) {
                    this.uploadSelectedImage(paths.get(0));
                }
            }
        } else if (CAPTURE_REQUEST_CODE == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // The captured image's path comes from column index 1 of the first row at the
                // cached URI, which needs at least two columns. The cursor is closed in the
                // finally block before the upload starts, and with no path nothing is uploaded.
                if (ThirdPartyRedirect.Cache_path != null) {
                    Cursor cursor = getActivity().getContentResolver()
                            .query(ThirdPartyRedirect.Cache_path, null, null, null, null);
                    if (cursor != null) {
                        String avatarPath = null;
                        try {
                            if (cursor.moveToFirst() && cursor.getColumnCount() > 1) {
                                avatarPath = cursor.getString(1);
                            }
                        } finally {
                            cursor.close();
                        }
                        if (avatarPath != null) {
                            this.uploadSelectedImage(avatarPath);
                        }
                    }
                }
            }
        } else if (USER_DETAIL_MODIFY == requestCode) {
            // On OK, the returned user replaces the current one, is saved through
            // SettingProvider.putContact and is repainted.
            if (resultCode == Activity.RESULT_OK) {
                user = (UserInfo) data.getSerializableExtra("user");
                SettingProvider.putContact(getActivity(), user);
                holder.bindUser(user);
            }
            // The server fetch reruns even when the edit screen was cancelled.
            if (getUserAccountTask != null) {
                TaskBuilder.getInstance().b(getUserAccountTask);
            }
        } else if (REAL_NAME_VERIFY_STATUS_CHANGE == requestCode) {
            // Any code other than RESULT_CANCELED, custom codes included, reloads the stored user.
            if (resultCode != Activity.RESULT_CANCELED) {
                user = SettingProvider.getUserInfo(getActivity());
                holder.bindUser(user);
            }
        }
    }

    /**
     * Saved state wins over the arguments, so a user changed during the session survives
     * recreation instead of going back to the argument. getArguments() must be non-null when there
     * is no saved user.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey("user")) {
            user = (UserInfo) savedInstanceState.getSerializable("user");
        } else {
            Bundle arguments = getArguments();
            if (arguments.containsKey("user")) {
                user = (UserInfo) arguments.getSerializable("user");
            }
        }
        // Both tasks are created here, so they exist before onActivityCreated and the click
        // handlers use them.
        setUserInfoTask = new UserInfoFragment.SetUserInfo(this);
        getUserAccountTask = new GetUserAccountTask(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.settingitem, null);
        holder = new UserInfoHolder(this, mActivity, root);
        loadingView = root.findViewById(R.id.loading);
        // Starts hidden; only an upload or a name update shows it.
        loadingView.setVisibility(View.GONE);
        holder.bindViews(root);
        // bindUser reads user's fields directly, so user must be non-null at this point.
        holder.bindUser(user);
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null user is not saved, and onCreate then falls back to the arguments.
        if (user != null) {
            outState.putSerializable("user", user);
        }
    }

    /**
     * Caches the views of the profile layout, writes UserInfo values into them and wires the row
     * click handlers back to the fragment. Layout ids may be missing, so most writers check their
     * views for null first.
     */
    private static class UserInfoHolder {

        ImageView avatarView;
        TextView nameView;
        private TextView spaceView;
        private ProgressBar spaceProgress;
        private TextView phoneLabelView;
        private TextView phoneView;
        private TextView loginNameView;
        private TextView companyView;
        private View logoutLayout;
        private View phoneLayout;
        private View nameLayout;
        private View companyLayout;
        private TextView realNameStatusView;
        private TextView realNameView;
        private ImageView realNameStatusIcon;
        private View realNameLayout;
        private View photoLayout;
        private View infoSectionLayout;
        private View sectionDivider;
        final UserInfoFragment fragment;
        UserDetailAvatarDialog avatarDialog;

        public UserInfoHolder(UserInfoFragment fragment, Context context, View root) {
            this.fragment = fragment;
            bindViews(root);
        }

        /**
         * Looks up every view once and attaches the logout, name and avatar click handlers. The
         * real-name and phone handlers are attached later, in bindUser, because they depend on
         * user data.
         */
        private void bindViews(View root) {
            avatarView = (ImageView) root.findViewById(R.id.img_contact);
            nameView = (TextView) root.findViewById(R.id.name);
            phoneView = (TextView) root.findViewById(R.id.phone);
            phoneLabelView = (TextView) root.findViewById(R.id.tv_phone);
            loginNameView = (TextView) root.findViewById(R.id.login_name);

            companyView = (TextView) root.findViewById(R.id.complany);
            spaceView = (TextView) root.findViewById(R.id.server_space);
            spaceProgress = (ProgressBar) root.findViewById(R.id.space_progress);
            companyLayout = root.findViewById(R.id.lin_comp);
            infoSectionLayout = root.findViewById(R.id.lin_3);
            sectionDivider = root.findViewById(R.id.lin_3_middle_divider);

            logoutLayout = root.findViewById(R.id.lin_loginOut);
            logoutLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    fragment.showExitConfirm();
                }
            });

            phoneLayout = root.findViewById(R.id.lin_phone);

            nameLayout = root.findViewById(R.id.lin_name);
            // Opens an edit dialog filled with the name currently on screen. The dialog is stored
            // on the fragment so the confirm listener can reach it.
            nameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.editDialog = MessageBoxFactory.a(fragment.getString(R.string.update_name), fragment.getString(R.string.ok), fragment.getString(R.string.cancel), nameView.getText().toString(),
                            "", InputType.TYPE_CLASS_TEXT, 30, null,
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    String newname = fragment.editDialog.b();
                                    // Null or empty input does nothing and leaves the dialog open.
                                    // A name that fails Utils.checkUserName shows a toast and also
                                    // leaves the dialog open.
                                    if (newname != null && !"".equals(newname)) {
                                        if (!Utils.checkUserName(newname)) {
                                            String str = fragment.mActivity.getString(R.string.name_cant_contain_characters) + " " + fragment.getString(R.string.user_name_not_support_characters);
                                            MessageBoxFactory.showToast((Context) fragment.getActivity(), str);
                                            return;
                                        }
                                        Bundle args = new Bundle();
                                        args.putString("name", newname);
                                        // Starts the shared SetUserInfo task with a "name"
                                        // argument. The dialog closes and the loading view shows
                                        // until that task's onPostExecute hides it.
                                        TaskBuilder.getInstance().start(fragment.setUserInfoTask, args);
                                        fragment.editDialog.dismiss();
                                        fragment.loadingView.setVisibility(View.VISIBLE);
                                    }
                                }
                            }, null);
                    fragment.editDialog.show(fragment.getChildFragmentManager(), "update_name");
                }
            });


            photoLayout = root.findViewById(R.id.lin_photo);
            photoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops repeated taps from stacking a second avatar dialog while one is
                    // showing.
                    if (avatarDialog != null && avatarDialog.isVisible()) {
                        return;
                    }
                    avatarDialog = new UserDetailAvatarDialog(new UserDetailAvatarDialog.UserDetailAvatarDialogCallBack() {
                        @Override
                        public void a() {
                            // The dialog's callback passes the fragment, the current user and true
                            // to CybezoRedirector.a.
                            CybezoRedirector.a(fragment, fragment.user, true);
                        }
                    });
                    avatarDialog.show(fragment.getFragmentManager(), "detail_avatar");
                }
            });
            realNameLayout = root.findViewById(R.id.lin_real_name);
            realNameStatusView = (TextView) root.findViewById(R.id.tv_real_name_status);
            realNameStatusIcon = (ImageView) root.findViewById(R.id.iv_real_name_status);
            realNameView = (TextView) root.findViewById(R.id.tv_real_name);
        }

        /**
         * Shows the company row only for non-personal users and the real-name row only when the
         * identity status string is non-empty. The divider needs both rows, and the section hides
         * when it has neither. For a personal user whose status is in_verification, the company
         * row hides, the real-name row shows the in-process text, the divider hides and the
         * section stays visible.
         */
        private void bindCompanyAndRealName(UserInfo user) {
            boolean hasCompanyRow = false, hasRealNameRow = false;
            // Without the section container it returns early and leaves both rows untouched.
            if (infoSectionLayout == null) {
                return;
            }
            if (companyView != null && companyLayout != null) {
                if (!user.isPersonal_user()) {
                    companyView.setText(user.company_name);
                    companyLayout.setVisibility(View.VISIBLE);
                    hasCompanyRow = true;
                } else {
                    companyLayout.setVisibility(View.GONE);
                }
            }
            if (realNameLayout != null) {
                String identityToken = user.getEnterprise_admin_user_real_name_identity_status();
                if (!TextUtils.isEmpty(identityToken)) {
                    hasRealNameRow = true;
                    realNameLayout.setVisibility(View.VISIBLE);
                    realNameLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CybezoRedirector.d(fragment);
                        }
                    });
                    // The row title differs for personal users and enterprise managers.
                    realNameView.setText(user.isPersonal_user() ? R.string.real_name_title_for_person : R.string.real_name_title_for_manager);
                    // Compares the token with the enum constant names. Any other non-empty token
                    // shows the failed text and icon.
                    if (IdentityStatus.success_to_verify.name().equals(identityToken)) {
                        realNameStatusView.setText(R.string.real_name_verify_success);
                        realNameStatusIcon.setImageResource(R.drawable.vector_realname_verify_success);
                    } else if (IdentityStatus.in_verification.name().equals(identityToken)) {
                        realNameStatusView.setText(R.string.real_name_verify_in_process);
                        realNameStatusIcon.setImageResource(R.drawable.vector_realname_verifying);
                    } else {
                        realNameStatusView.setText(R.string.real_name_verify_failed);
                        realNameStatusIcon.setImageResource(R.drawable.vector_realname_not_verify);
                    }
                } else {
                    realNameLayout.setVisibility(View.GONE);
                }
            }
            if (sectionDivider != null) {
                sectionDivider.setVisibility(hasCompanyRow && hasRealNameRow ? View.VISIBLE : View.GONE);
            }
            infoSectionLayout.setVisibility(hasCompanyRow || hasRealNameRow ? View.VISIBLE : View.GONE);
        }

        /**
         * Resets the avatar to the default before the loader runs, so a stale picture never stays.
         * The login name shows email or phone depending on how the user signs in; the phone row
         * shows the other one. Email login shows the phone under the mobile label, and phone login
         * shows the email under the mailbox label.
         */
        public void bindUser(UserInfo user) {
            if (avatarView != null) {
                avatarView.setImageResource(R.drawable.contacts_figure_default);
                ImageLoaderHelper.getInstance(fragment.getActivity()).loadUserPhotoThumber(avatarView,
                        user.getProfile_pic_key(), user.getId());
            }
            this.setName(user.getName());
            loginNameView.setText(user.isLoginByEmail() ? user.getEmail() : user.getPhone());
            if (user.isLoginByEmail()) {
                this.phoneLabelView.setText(fragment.getString(R.string.mobile_phone));
                this.setPhone(user.getPhone(), user.getIs_phone_verified(), user.isIs_demo_user());
            } else {
                this.phoneLabelView.setText(fragment.getString(R.string.mailbox));
                this.setPhone(user.getEmail(), user.getIs_email_verified(), user.isIs_demo_user());
            }

            bindCompanyAndRealName(user);
            // Storage values are strings parsed with Long.valueOf. A parse failure is caught and
            // printed, and the storage views keep their previous text.
            try {
                String noLimit = fragment.getString(R.string.no_limited);
                // Used space shows "0 B" unless it is positive.
                String space_usedStr = "0 B";
                if (Long.valueOf(user.getSpace_used()) > 0) {
                    space_usedStr = Utils.formatSize(user.getSpace_used(), noLimit);
                }

                // With a positive total, the view shows "used/total" with a progress bar;
                // otherwise it shows "used/" plus the no-limit text and hides the bar.
                if (Long.valueOf(user.getSpace_total()) > 0) {
                    this.spaceView.setText(space_usedStr + "/" + Utils.formatSize(user.getSpace_total(), noLimit));

                    // Multiplying before dividing keeps precision in long arithmetic. For example,
                    // 512 used of 1024 gives 51200 / 1024 = 50; 5 used of 1000 gives 500 / 1000 =
                    // 0, which the next check raises to 1.
                    int percent = (int) (Long.valueOf(user.getSpace_used()) * 100 / Long.valueOf(user.getSpace_total()));
                    // 如果已使用空间不为0，但是进度为0，修改为显示1%
                    if (percent <= 0 && Long.valueOf(user.getSpace_used()) > 0) {
                        percent = 1;
                    }
                    this.spaceProgress.setProgress(percent);
                    this.spaceProgress.setVisibility(View.VISIBLE);
                } else {
                    this.spaceView.setText(space_usedStr + "/" + noLimit);
                    this.spaceProgress.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        public void setName(String name) {
            if (nameView != null) {
                nameView.setText(name);
            }
        }

        /**
         * The parameter may carry an email, depending on the caller. The row is editable only for
         * non-demo users who are not SSO enterprise users. The SSO flag is read from
         * fragment.user, so every caller assigns fragment.user before binding.
         */
        public void setPhone(String phone, boolean isVerified, boolean isDemoAccount) {
            if (phoneView != null && phoneLayout != null) {
                boolean clickable = false;
                if (!isDemoAccount && !fragment.user.isIs_sso_enterprise()) {
                    clickable = true;
                    phoneLayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isPhoneInputBox", true);
                            // Opens the editor with isPhoneInputBox set to true, whichever value
                            // the row is showing.
                            CybezoRedirector.b_(fragment, bundle);
                        }
                    });
                }
                // Applied after the listener because setOnClickListener makes a view clickable.
                // For demo or SSO users, a listener left from an earlier bind is therefore
                // disabled. The arrow's visibility follows the same flag.
                phoneLayout.setClickable(clickable);
                phoneLayout.findViewById(R.id.phone_array).setVisibility(clickable ? View.VISIBLE : View.GONE);
                StringBuilder phoneStr = new StringBuilder(phone == null ? "" : phone);
                // An empty value shows an edit hint when the row is editable, or a no-content tip
                // when it is not, and skips the verify suffix.
                if (phoneStr.length() == 0) {
                    if (clickable) {
                        phoneView.setText(R.string.tips_to_edit);
                    } else {
                        phoneView.setText(R.string.tips_no_content_fill_in);
                    }
                    return;
                }
                // When unverified, the bracket string wrapped around the need-verify text is
                // appended to the value.
                phoneStr.append(isVerified ? "" : fragment.getString(R.string.bracket, fragment.getString(R.string.need_verify)));
                phoneView.setText(phoneStr.toString());
            }
        }
    }

    /**
     * Sends the profile update with the given argument Bundle through NetworkManager.a. Success is
     * signalled by returning true. Failure returns null; a NetworkException is kept in error,
     * while other exceptions leave error null, so only the loading view is hidden.
     */
    private static class SetUserInfo extends BaseProcessable {

        UserInfoFragment fragment;
        private UserInfo updatedUser;
        private NetworkException error;

        public SetUserInfo(UserInfoFragment infoFgt) {
            fragment = infoFgt;
        }

        @Override
        protected Object doInBackground(Bundle prarms) {
            // Reset because the same task instance serves every name edit.
            error = null;
            try {
                NetworkManager nManager = NetworkManager.getInstance(fragment.mActivity);
                updatedUser = (UserInfo) nManager.a(fragment.getActivity(), prarms);
                return true;
            } catch (Exception e) {
                if (e instanceof NetworkException) {
                    error = (NetworkException) e;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Object result) {
            // Skips all UI work once the activity is finishing or gone, or the fragment is
            // detached.
            if (fragment.getActivity() == null || fragment.getActivity().isFinishing() || fragment.isDetached()) {
                return;
            }

            // Copied into a final local so the posted runnable can read it.
            final NetworkException ex = error;
            fragment.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Only a Boolean true counts as success. A failed update hides the loading
                    // view and passes any network error to the fragment.
                    if (null != result && result instanceof Boolean && (Boolean) result) {
                        MessageBoxFactory.showToast((Context) fragment.getActivity(), fragment.mActivity.getString(R.string.update_success));
                        // Adopts the user the server returned; without one, it repaints the
                        // existing user, whose name is then unchanged on screen.
                        if (updatedUser != null) {
                            if (updatedUser != null) {
                                fragment.user = updatedUser;
                                fragment.holder.bindUser(updatedUser);
                            }
                        } else {
                            fragment.holder.bindUser(fragment.user);
                        }
                    } else if (ex != null) {
                        fragment.handleException(ex);
                    }
                    // Hidden on every outcome, success or failure.
                    fragment.loadingView.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Runs the server logout through NetworkManager.a with a callback that returns false for every
     * NetworkException. The result is ignored: onPostExecute signs out locally whether or not the
     * request succeeded.
     */
    private static class LoginOutTask extends BaseProcessable {
        final UserInfoFragment fragment;

        LoginOutTask(UserInfoFragment userInfoFragment) {
            fragment = userInfoFragment;
        }

        @Override
        protected Object doInBackground(Bundle prarms) {
            return NetworkManager.getInstance(fragment.getActivity()).a(fragment.getActivity(), new ExceptionHandleCallBack() {
                @Override
                public boolean handleException(NetworkException ex) {
                    return false;
                }
            });
        }

        @Override
        protected void onPostExecute(Object result) {
            if (fragment.getActivity() == null || fragment.getActivity().isFinishing() || fragment.isDetached()) {
                return;
            }
            fragment.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fragment.logout();
                }
            });
        }
    }

    /**
     * Fetches the account from the server through NetworkManager.i. A NetworkException turns into
     * null, and onPostExecute ignores null or non-UserInfo results, so the current display stays
     * as it is.
     */
    private static class GetUserAccountTask extends BaseProcessable {
        private final UserInfoFragment fragment;

        public GetUserAccountTask(UserInfoFragment userInfoFragment) {
            fragment = userInfoFragment;
        }

        @Override
        protected Object doInBackground(Bundle prarms) {
            try {
                return NetworkManager.getInstance(fragment.getActivity()).i(fragment.mActivity);
            } catch (NetworkException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(final Object result) {
            if (fragment.getActivity() == null || fragment.getActivity().isFinishing() || fragment.isDetached()) {
                return;
            }
            fragment.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Only a UserInfo result replaces fragment.user and is repainted.
                    if (null != result) {
                        if (result instanceof UserInfo) {
                            fragment.user = (UserInfo) result;
                            fragment.holder.bindUser(fragment.user);
                        }
                    }
                }
            });
        }
    }
}
