/*
 * Shows one share link for an item. The user can copy it to the clipboard, see when it expires,
 * ask the host to reset permissions, or delete the link. onCreate reads the link and the item from
 * the arguments, and onCreateView builds a view holder that renders the link. Delete asks for
 * confirmation; a background task then unshares the folder or file over the network and marks the
 * item unshared through LibraryService. On success it returns the updated item to the calling
 * activity as an OK result and finishes that activity.
 */
package com.cybezo.message.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybezo.R;
import com.cybezo.baseutils.ThirdPartyRedirect;
import com.cybezo.baseutils.ToastManager;
import com.cybezo.framework.BackgroundTask;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BaseFragment;
import com.cybezo.framework.popwindowcallback.SimplePopDialogCallBack;
import com.cybezo.model.DataTypes;
import com.cybezo.model.Item;
import com.cybezo.network.NetworkManager;
import com.cybezo.orm.LibraryService;
import com.cybezo.ui.holder.BaseViewHolder;
import com.cybezo.utils.SettingProvider;
import com.cybezo.utils.Utils;

/**
 * 编辑分享链接的页面
 */

public class EditShareFragment extends BaseFragment {
    /**
     * Link from the "SharedLink" argument; when it is null the view stays blank and delete sends
     * nothing.
     */
    private DataTypes.SharedLink sharedLink;
    /**
     * Item from the "ItemInfo" argument; onCreateView dereferences it without a check, so it must
     * be present, while the delete task checks it for null.
     */
    private Item mItem;
    private ShareEditHolder mHolder;

    /**
     * The constructor binds the views and the two fixed click handlers once; update can run again
     * later and replaces the text and the copy listener.
     */
    class ShareEditHolder extends BaseViewHolder {

        private View lin_shareurl;
        private View lin_diedLine;
        private TextView share_linked;
        private TextView share_endtime;
        private View reset_permission;
        private View lin_delete;

        public ShareEditHolder(Context context, View root) {
            super(context, root);
            lin_shareurl = root.findViewById(R.id.lin_shareurl);
            lin_diedLine = root.findViewById(R.id.lin_diedLine);
            reset_permission = root.findViewById(R.id.reset_permission);
            reset_permission.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so one set after the view is built still
                    // works; with no listener the click does nothing.
                    if (mResetPermission != null)
                        mResetPermission.onReSetPermission();
                }
            });
            lin_delete = root.findViewById(R.id.lin_delete);
            lin_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sureCompleteReview();
                }
            });
            share_linked = (TextView) root.findViewById(R.id.share_linked);
            share_endtime = (TextView) root.findViewById(R.id.share_endtime);
        }

        public void update(final DataTypes.SharedLink sharedLink) {
            if (sharedLink != null) {
                // The share address from the current server setting is the base passed to getUrl,
                // both for display and for copying.
                final DataTypes.ServerAddr addr = SettingProvider.getCurrentService(getActivity());
                if (sharedLink.getUrl(addr.getShareAddr()) != null) {
                    share_linked.setText(sharedLink.getUrl(addr.getShareAddr()));
                }
                // A null due_time or the value "never_expire" means no expiry; any other value
                // must parse as a long, or Long.valueOf throws.
                if (sharedLink.due_time == null || "never_expire".equals(sharedLink.due_time)) {
                    share_endtime.setText("永不过期");
                } else {
                    share_endtime.setText(Utils.formatTimeGap(Utils.valueOfDate(Long.valueOf(sharedLink.due_time))));
                }
                // The copy listener is attached only in this non-null branch, so a null link
                // leaves the row without a new click action.
                lin_shareurl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ThirdPartyRedirect.setClipBoard(getActivity(), sharedLink.getUrl(addr.getShareAddr()));
                        ToastManager.showToast(getActivity(), "分享链接已复制到剪贴板");
                    }
                });
            }
        }

        @Override
        public void setupView(Bundle savedInstanceState) {

        }
    }

    private void sureCompleteReview() {
        ((BaseActivity) getActivity()).showPopDialog(getString(R.string.sure_unsharelink), "确定", "取消", new SimplePopDialogCallBack(new Bundle()) {
            @Override
            public void OnItemClickListener(int position, String msg) {
                // Position 1 is the confirm choice; each confirmation creates a new task instance.
                if (position == 1) {
                    new DeleteShareLink().start(new Bundle());
                }
            }
        });
    }

    class DeleteShareLink extends BackgroundTask {

        public DeleteShareLink() {
            // The cast assumes the host activity is a BaseActivity.
            super((BaseActivity) getActivity());
        }

        @Override
        protected Object doInBackground(Bundle bundle) {
            boolean success = false;
            // A missing link or linked item leaves success false, so no request is sent and
            // onPostExecute only releases the loader.
            if (sharedLink == null || sharedLink.item == null) {
            } else if (sharedLink.item.isFolder()) {
                success = NetworkManager.getInstance((BaseActivity) getActivity()).unShareFolder(sharedLink
                        .item.getId(), EditShareFragment.this);
            } else {
                success = NetworkManager.getInstance((BaseActivity) getActivity()).unShareFile(sharedLink
                        .item.getId(), EditShareFragment.this);
            }

            // The local record is updated with mItem's id, not the link's item id, and only after
            // the server reports success.
            if (success && mItem != null) {
                LibraryService.getInstance(getActivity()).updateItemShare(mItem.getId(), false);
            }
            return success;
        }

        @Override
        protected void onPostExecute(Object o) {
            boolean unshare = (boolean) o;
            if (unshare) {
                ToastManager.showToast((BaseActivity) getActivity(), "删除分享链接成功");
                if (mItem != null) {
                    Intent it = new Intent();
                    Bundle extras = new Bundle();
                    // setShared(0) matches the local update, so the caller gets back the item
                    // already flagged unshared under the same "ItemInfo" key used for the
                    // argument.
                    mItem.setShared(0);
                    extras.putSerializable("ItemInfo", mItem);
                    it.putExtras(extras);
                    getActivity().setResult(Activity.RESULT_OK, it);
                    getActivity().finish();
                }
            }
            // Runs whether or not the delete succeeded; on failure no message is shown and the
            // screen stays open.
            destroyLoader();
        }

    }


    @Override
    protected String getFragmentTag() {
        return "EditShareLinkPage";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        sharedLink = (DataTypes.SharedLink) arguments.getSerializable("SharedLink");
        mItem = (Item) arguments.getSerializable("ItemInfo");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_edit_share, null);
        mHolder = new ShareEditHolder(getActivity(), view);
        mHolder.update(sharedLink);
        View permission_desc = view.findViewById(R.id.permission_desc);
        // When isCollaberFolder is false, the description is hidden but still takes up space,
        // shrunk to the default screen margin height; the new LinearLayout params assume its
        // parent is a LinearLayout.
        if (!mItem.isCollaberFolder()) {
            permission_desc.setVisibility(View.INVISIBLE);
            permission_desc.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.default_screen_left_right_margin)));
        } else
            permission_desc.setVisibility(View.VISIBLE);

        return view;
    }

    public void updateShareLink(DataTypes.SharedLink sharedLink) {
        // Ignored before the view exists or after detachment. This only re-renders and does not
        // change the sharedLink field, so delete still uses the link from the arguments.
        if (mHolder != null && isAdded())
            mHolder.update(sharedLink);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Set by the host through setOnResetPermissionListener; it may stay null.
     */
    public OnResetPermissionListener mResetPermission;

    public void setOnResetPermissionListener(OnResetPermissionListener mResetPermission) {
        this.mResetPermission = mResetPermission;
    }

    public interface OnResetPermissionListener {
        void onReSetPermission();
    }


}
