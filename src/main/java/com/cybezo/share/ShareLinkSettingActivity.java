/*
 * Loads the item, the optional channel label and the optional existing link from the intent
 * extras, then shows a PermissionsSetting panel for them. With a channel, the action bar's confirm
 * button checks the panel, has it save the link, and on success sends the returned url to that
 * channel, marks the item shared and returns it with RESULT_OK. Without a channel, leaving with
 * Back returns the panel's current link and the item. The channel decides both the action bar and
 * which of these two paths runs.
 */
package com.cybezo.share;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cybezo.R;
import com.cybezo.actionbar.ActionBarUtils;
import com.cybezo.baseutils.ConstValues;
import com.cybezo.baseutils.ThirdPartyRedirect;
import com.cybezo.baseutils.ToastManager;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.DataTypes;
import com.cybezo.model.Item;
import com.cybezo.permissions.PermissionsSetting;
import com.cybezo.utils.SettingProvider;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

/**
 * Hosts the share link settings (PermissionsSetting) of one item ("ItemInfo").
 * With a channel ("shareTo", a label of the share chooser) the link is set up first and sent only
 * on the confirm button; its url then goes to the channel and the item comes back as shared.
 * With the item's link ("SharedLink") every change is sent at once, and the changed link comes
 * back when the screen is left.
 */
public class ShareLinkSettingActivity extends BaseActivity {

    private Item item;
    private String shareTo;
    private PermissionsSetting permissionsSetting;
    private IWXAPI mWXAPI;
    private Tencent mTencent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_share_setting);
        Bundle extras = getIntent().getExtras();
        // The intent must carry extras with the item; getExtras returning null would fail here.
        item = (Item) extras.getSerializable(ConstValues.ITEMINFO);
        shareTo = extras.getString(ConstValues.SHARETO);
        // After a recreation the fragment manager already holds the panel, so a new one is made
        // and added only when none is found.
        permissionsSetting = (PermissionsSetting) getSupportFragmentManager().findFragmentById(R.id.permission_panel);
        if (permissionsSetting == null) {
            DataTypes.SharedLink sharedLink = (DataTypes.SharedLink) extras.getSerializable(ConstValues.SHAREDLINK);
            if (sharedLink == null) {
                permissionsSetting = PermissionsSetting.newInstance(item);
            } else {
                permissionsSetting = PermissionsSetting.newInstance(DataTypes.ShareAction.Instanceof(sharedLink), item);
                // The existing link also goes into the panel's arguments, next to the share action
                // derived from it.
                permissionsSetting.getArguments().putSerializable(ConstValues.SHAREDLINK, sharedLink);
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.permission_panel, permissionsSetting).commit();
        }
    }

    @Override
    public boolean initActionBar() {
        // A channel gives a confirm bar whose button runs mShareListener; otherwise a plain bar
        // with no share step.
        if (shareTo != null) {
            ActionBarUtils.initConfirmActionBar(this, "分享链接设置", "分享", mShareListener);
        } else {
            ActionBarUtils.initSimpleActionBar(this, "分享链接设置", true);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // An edited link goes back to the shared item screen as it now stands.
        if (shareTo == null && permissionsSetting.getShareLink() != null) {
            Intent data = new Intent();
            data.putExtra(ConstValues.SHAREDLINK, permissionsSetting.getShareLink());
            data.putExtra(ConstValues.ITEMINFO, item);
            setResult(RESULT_OK, data);
        }
        super.onBackPressed();
    }

    private View.OnClickListener mShareListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // When checkFilled returns true the share continues at once; otherwise continuing is
            // left to the listener passed in.
            if (permissionsSetting.checkFilled(mContinueListener)) {
                mContinueListener.onContinue();
            }
        }
    };

    private SharePermissionsSetting.OnShareContinueListener mContinueListener = new SharePermissionsSetting.OnShareContinueListener() {
        @Override
        public void onContinue() {
            // Has the panel save the link; only a successful save carries on, so a failure leaves
            // the screen open.
            permissionsSetting.updateAction(true, new PermissionsSetting.OnUpdateActionCallback() {
                @Override
                public void onUpdated(boolean success, String url) {
                    if (success) {
                        sendTo(url);
                        // Marks the returned item shared so the caller's copy reflects the new
                        // link.
                        item.setShared(1);
                        Intent data = new Intent();
                        data.putExtra(ConstValues.ITEMINFO, item);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                }
            });
        }
    };

    /**
     * Hands the link to the chosen channel.
     */
    private void sendTo(String url) {
        String user = SettingProvider.getContact(this).getName();
        // The message title combines the current contact's name with a word for folder or file,
        // chosen by item.isFolder.
        String title = "[" + user + "]分享了一个" + (item.isFolder() ? "文件夹" : "文件") + "给您: ";
        // The channel is matched against each label string in turn; a label that matches none
        // sends nothing.
        if (getString(R.string.qq_msg).equals(shareTo)) {
            // The API object is made and registered on first use only, then reused for later sends
            // from this screen.
            if (mWXAPI == null) {
                mWXAPI = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
                mWXAPI.registerApp("YOUR_WECHAT_APP_ID");
            }
            ThirdPartyRedirect.sendItemShareToWX(this, mWXAPI, url, title, item);
        } else if (getString(R.string.QQ).equals(shareTo)) {
            if (mTencent == null) {
                mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
            }
            ThirdPartyRedirect.sendItemShareToQQ(this, mTencent, url, title, item, null);
        } else if (getString(R.string.sms).equals(shareTo)) {
            // No recipient is filled in; the body is the title followed by the url.
            ThirdPartyRedirect.sendSMS(this, "", title + url);
        } else if (getString(R.string.email).equals(shareTo)) {
            ThirdPartyRedirect.sendEmail(this, "", title, title + url);
        } else if (getString(R.string.copy).equals(shareTo)) {
            // Only the url is copied, without the title, and a toast confirms it.
            ThirdPartyRedirect.setClipBoard(this, url);
            ToastManager.showToast(this, "分享链接已复制到剪贴板");
        }
    }
}
