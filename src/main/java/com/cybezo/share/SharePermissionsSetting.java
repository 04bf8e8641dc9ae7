/*
 * Shows and manages the existing share link for one item passed in the 'ItemInfo' extra. onCreate
 * shows a loading view and either restores the link from saved state or fetches it in
 * GetSharedLinkTask. Once the link is known, initUI places an EditShareFragment in the permission
 * panel, and updateTitleBar enables the share-again button only while the link is live. That
 * button opens a chooser that sends the link to colleagues, WeChat, QQ, SMS, email or the
 * clipboard. A link edited on the permission screen returns through onActivityResult and refreshes
 * both the fragment and the title bar.
 */
package com.cybezo.share;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;

import com.cybezo.CybezoRedirector;
import com.cybezo.R;
import com.cybezo.actionbar.ActionBarHelper;
import com.cybezo.actionbar.ActionBarUtils;
import com.cybezo.baseutils.ThirdPartyRedirect;
import com.cybezo.baseutils.ToastManager;
import com.cybezo.dialog.BaseMessageBox;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.dialog.ShareChooserDialog;
import com.cybezo.framework.BackgroundTask;
import com.cybezo.framework.BaseActivity;
import com.cybezo.message.fragment.EditShareFragment;
import com.cybezo.model.DataTypes;
import com.cybezo.model.Item;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.utils.SettingProvider;
import com.cybezo.utils.Utils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

public class SharePermissionsSetting extends BaseActivity {

    private IWXAPI mWXAPI;
    private Tencent mTencent;
    private Item item;
    private ShareChooserDialog shareDialog;
    private EditShareFragment editShareFragment;
    private BaseMessageBox mExpiredDialog;
    private View loading;
    private String url;
    /**
     * The one copy of the link, set by the background task, by saved state or by an activity
     * result. initUI, updateTitleBar and the share handlers all read it and expect it to be
     * non-null.
     */
    private DataTypes.SharedLink shareLinked;
    private GetSharedLinkTask mGetSharedLinked;
    /**
     * Created on the main thread, so posted runnables run there after the current call returns.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_main_share);
        loading = findViewById(R.id.loading);
        showLoading();

        // Extras are read without a null check, so the activity must be started with an extras
        // bundle.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle.containsKey("ItemInfo")) {
            item = (Item) bundle.getSerializable("ItemInfo");
        }
        if (savedInstanceState != null && savedInstanceState.containsKey("SharedLink")) {
            shareLinked = (DataTypes.SharedLink)
                    savedInstanceState.getSerializable("SharedLink");
        }
        // A link restored after recreation skips the network request, and the fragment is built
        // straight away.
        if (shareLinked == null) {
            if (mGetSharedLinked == null)
                mGetSharedLinked = new GetSharedLinkTask();
            mGetSharedLinked.start(new Bundle());
        }else {
            initUI();
        }

    }
    /**
     * Must run on the main thread with shareLinked set, since updateTitleBar reads it. The
     * fragment is created once per activity instance, so a later call keeps its first arguments
     * and only re-attaches the listener and replaces it into the panel.
     */
    private void initUI() {
        hideLoading();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putSerializable("ItemInfo", item);
        if (shareLinked != null) {
            bundle.putSerializable("SharedLink", shareLinked);
        }
        if (editShareFragment == null) {
            editShareFragment = new EditShareFragment();
            editShareFragment.setArguments(bundle);
        }
        editShareFragment.setOnResetPermissionListener(new EditShareFragment.OnResetPermissionListener() {
            @Override
            public void onReSetPermission() {
                // Reads the field at click time, so the permission screen receives the latest link
                // set by onActivityResult.
                CybezoRedirector.sharePermissionSet(SharePermissionsSetting.this, shareLinked, item);
            }
        });
        transaction.replace(R.id.permission_panel, editShareFragment);
        transaction.commit();
        updateTitleBar();
    }

    private void updateTitleBar() {
        // A link counts as live when it is not flagged expired and either has no due_time or
        // Utils.isExpired returns false for it. due_time is a numeric string parsed with
        // Long.valueOf, which throws on non-numeric text.
        if (!shareLinked.isExpired() && (shareLinked.due_time == null || !Utils.isExpired(Long.valueOf(shareLinked.due_time)))) {
            ActionBarUtils.initConfirmActionBar(this, "已分享", getString(R.string.share_again), mDoShareListener);
            ActionBarHelper.setConfirmBtnEnable(this, true);
        } else {
            // The expiry tip is posted, so it is shown after the current call and its fragment
            // transaction have finished.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showConfirmSettingActivity();
                }
            });
            // With a null listener and the button disabled, an expired link cannot be shared until
            // a new link arrives through onActivityResult.
            ActionBarUtils.initConfirmActionBar(this, "已分享", getString(R.string.share_again), null);
            ActionBarHelper.setConfirmBtnEnable(this, false);
        }
    }

    private void showConfirmSettingActivity() {
        // Stops repeated title updates from stacking a second tip dialog while one is showing.
        if (mExpiredDialog == null || !mExpiredDialog.isVisible()) {
            mExpiredDialog = MessageBoxFactory.createSimpleTips(getString(R.string.tips), getString(R.string.ok), MessageBoxFactory.ALERT_TYPE.ERROR, "当前链接已过期，请更改截止日期或删除后重新分享",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mExpiredDialog.dismiss();
                        }
                    });
            mExpiredDialog.show(getSupportFragmentManager(), "expired");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request code 11 with RESULT_OK and a 'SharedLink' extra is applied, and only while
        // the fragment is attached; anything else leaves the current link as it was.
        if (11 == requestCode && RESULT_OK == resultCode && intent != null && intent.getExtras() != null) {
            Bundle bundleFirst = intent.getExtras();
            if (bundleFirst != null && bundleFirst.containsKey("SharedLink") && editShareFragment.isAdded()) {
                shareLinked = (DataTypes.SharedLink)
                        bundleFirst.getSerializable("SharedLink");
                editShareFragment.updateShareLink(shareLinked);
                updateTitleBar();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Lets a recreated activity skip the fetch. If the task had not finished, null is stored,
        // containsKey is still true and getSerializable returns null, so onCreate fetches again.
        outState.putSerializable("SharedLink", shareLinked);
        super.onSaveInstanceState(outState);
    }

    private View.OnClickListener mDoShareListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // A new chooser is built on each click unless one is already visible, so a quick
            // double tap opens only one dialog.
            if (shareDialog == null || !shareDialog.isVisible()) {
                shareDialog = new ShareChooserDialog();
                Bundle bundle = new Bundle();
                bundle.putSerializable("ItemInfo", item);
                shareDialog.setArguments(bundle);
                shareDialog.setOnChooseItemClickListener(new ShareChooserDialog.OnChooseItemClickListener() {

                    @Override
                    public void onItemClick(String itemName) {
                        // The sender name and server address are read for every choice. Each link
                        // below is built by shareLinked.getUrl with the server's share address.
                        String user = SettingProvider.getContact(SharePermissionsSetting.this).getName();
                        DataTypes.ServerAddr addr = SettingProvider.getCurrentService(SharePermissionsSetting.this);
                        // The analytics event name is "Share" plus the chosen label, e.g. the
                        // label "X" logs "ShareX".
                        MobclickAgent.onEvent(SharePermissionsSetting.this, "Share" + itemName);
                        // 分享到同事
                        if (itemName != null && getString(R.string.colleague).equals(itemName)) {
                            // Colleague sharing hands over the item itself rather than the link
                            // text.
                            CybezoRedirector.gotoSendShareContact(SharePermissionsSetting.this, item);
                        }
                        // 分享到微信
                        else if (getString(R.string.qq_msg).equals(itemName)) {
                            // Created and registered on the first WeChat choice, then reused for
                            // later ones.
                            if (mWXAPI == null) {
                                mWXAPI = WXAPIFactory.createWXAPI(SharePermissionsSetting.this, "YOUR_WECHAT_APP_ID");
                                mWXAPI.registerApp("YOUR_WECHAT_APP_ID");
                            }
                            if (mWXAPI != null) {
                                if (item.isFolder()) {
                                    ThirdPartyRedirect.sendItemShareToWX(SharePermissionsSetting.this, mWXAPI, shareLinked.getUrl(addr.getShareAddr()), "亿方云分享", item);
                                } else {
                                    ThirdPartyRedirect.sendItemShareToWX(SharePermissionsSetting.this, mWXAPI, shareLinked.getUrl(addr.getShareAddr()), "亿方云分享", item);
                                }
                            }
                        }
                        // 分享到QQ
                        else if (getString(R.string.QQ).equals(itemName)) {
                            if (mTencent == null) {
                                // Created on the first QQ choice and reused; the results go to
                                // qqShareListener.
                                mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", SharePermissionsSetting.this);
                            }
                            if (mTencent != null) {
                                if (item.isFolder()) {
                                    ThirdPartyRedirect.sendItemShareToQQ(SharePermissionsSetting.this, mTencent, shareLinked.getUrl(addr.getShareAddr()), "亿方云分享", item, qqShareListener);
                                } else {
                                    ThirdPartyRedirect.sendItemShareToQQ(SharePermissionsSetting.this, mTencent, shareLinked.getUrl(addr.getShareAddr()), "亿方云分享", item, qqShareListener);
                                }
                            }
                        }
                        // 中短信分享
                        else if (getString(R.string.sms).equals(itemName)) {
                            if (item.isFolder()) {
                                // The text puts the sender's name in brackets, says folder or
                                // file, and ends with the link; the recipient argument is an empty
                                // string.
                                ThirdPartyRedirect.sendSMS(SharePermissionsSetting.this, "", "[" + user + "]用亿方云分享了一个文件夹给您: " + shareLinked.getUrl(addr.getShareAddr()));
                            } else {
                                ThirdPartyRedirect.sendSMS(SharePermissionsSetting.this, "", "[" + user + "]用亿方云分享了一个文件给您: " + shareLinked.getUrl(addr.getShareAddr()));
                            }
                            // 邮箱分享
                        } else if (getString(R.string.email).equals(itemName)) {
                            // For email, the sender line is used as the subject, and the body is
                            // that same line with the link appended.
                            String title;
                            String URL = shareLinked.getUrl(addr.getShareAddr());
                            String msg;
                            if (item.isFolder()) {
                                title = "[" + user + "]用亿方云分享了一个文件夹给您: ";
                                msg = title + URL;
                            } else {
                                title = "[" + user + "]用亿方云分享了一个文件给您: ";
                                msg = title + URL;
                            }
                            ThirdPartyRedirect.sendEmail(SharePermissionsSetting.this, "", title, msg);
                        }
                        // 分享复制
                        else if (getString(R.string.copy).equals(itemName)) {
                            // Copies only the bare link, not the sender text used by SMS and
                            // email.
                            ThirdPartyRedirect.setClipBoard(SharePermissionsSetting.this, shareLinked.getUrl(addr.getShareAddr()));
                            ToastManager.showToast(SharePermissionsSetting.this, "分享链接已复制到剪贴板");
                        }

                    }
                });
                shareDialog.show(getSupportFragmentManager(), getString(R.string.share));
            }
        }
    };

    /**
     * Passed to every QQ share; all three callbacks are empty, so no outcome is acted on.
     */
    private IUiListener qqShareListener = new IUiListener() {
        public void onCancel() {
        }

        public void onComplete(Object response) {
        }

        public void onError(UiError e) {
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int id = item.getItemId();
        // The home button closes the screen; other items go to the base class.
        if (id == android.R.id.home) {
            finish();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    public void showLoading() {
        if (loading != null) {
            loading.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoading() {
        if (loading != null) {
            loading.setVisibility(View.GONE);
        }
    }

    /**
     * Uses isShown, which is false whenever the loading view or any of its ancestors is not
     * visible.
     */
    public boolean isLoading() {
        if (loading != null) {
            return loading.isShown();
        }
        return false;
    }

    @Override
    public String getActivityTag() {
        return SharePermissionsSetting.class.toString();
    }

    @Override
    public boolean initActionBar() {
        // A plain bar for the loading phase; updateTitleBar replaces it with the confirm bar once
        // the link is known.
        ActionBarHelper.initSimpleActionBar(this, "已分享", true);
        return true;

    }

    public interface OnShareContinueListener {
        public void onContinue();
    }

    /**
     * Fetches the link in doInBackground and writes it straight into the activity's field.
     * onPostExecute reads that field rather than the Boolean it returned.
     */
    class GetSharedLinkTask extends BackgroundTask {

        public GetSharedLinkTask() {
            super(SharePermissionsSetting.this);
        }

        @Override
        protected Object doInBackground(Bundle bundle) {

            // Folders and files use different requests, both keyed by the item id.
            if (item.isFolder()) {
                shareLinked = NetworkManager.getInstance(SharePermissionsSetting.this).getFolderSharedInfo(item.getId(), SharePermissionsSetting.this);
            } else {
                shareLinked = NetworkManager.getInstance(SharePermissionsSetting.this).getFileSharedInfo(item.getId(), SharePermissionsSetting.this);
            }
            return shareLinked != null;
        }

        @Override
        protected void onPostExecute(Object result) {
            if (shareLinked != null)
                    initUI();
            else {
                // A null link is reported as a network error through the base handler, and no edit
                // fragment is added.
                handleException(new NetworkException(NetworkException.NetExcep.exception_know_host));
            }
            // Reached on both outcomes; on success initUI has already hidden the view.
            hideLoading();
        }
    }

}
