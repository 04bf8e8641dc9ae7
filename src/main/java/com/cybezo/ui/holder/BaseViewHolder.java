/*
 * Abstract RecyclerView holder that keeps the context, the bound Item and a set of optional
 * action-button views that subclasses assign. initPermissions walks those buttons and gives each
 * one present an enabled or a dimmed look, based on permission checks. It does this by looking up
 * the button's image and label children by id. Subclasses implement setupView, and should bind
 * mItem and the button fields before calling initPermissions, because Rename and Comment read the
 * permissions of mItem itself.
 */
package com.cybezo.ui.holder;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cybezo.R;
import com.cybezo.model.Item;
import com.cybezo.model.permission.Permissions;
import com.cybezo.permissions.PermissionsManager;
import com.cybezo.utils.SettingProvider;

/**
 * All holders should be extends.
 *
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    /**
     * Set once in the constructor; used here only for the SettingProvider lookup that gates
     * SendReview.
     */
    protected Context mContext;
    protected View mParent;
    /**
     * Item currently bound to this row; initPermissions reads it for the shared-state icon and for
     * the Rename and Comment permission checks.
     */
    public Item mItem;
    /**
     * Action button views: each stays null unless a subclass assigns it, and initPermissions skips
     * every null one.
     */
    public View More;
    private PopupWindow mMoreWindow;
    public View Upload;
    public View Viewer;
    public View Copy;
    public View Label;
    public View Rename;
    public View ClearTrash;
    public View Restore;
    public View Share;
    public View Comment;
    public View SendComment;
    public View SendAudio;
    public View Delete;
    public View Cooperation;

    public View SendReview;
    public View Hostory;
    public View msgHos;
    public View AddFolder;

    /**
     * The row view goes to RecyclerView.ViewHolder as itemView; mParent is not assigned here.
     */
    public BaseViewHolder(Context context, View convertView) {
        super(convertView);
        mContext = context;
    }

    /**
     * Same RGB as COLOR_TEXT_ENABLE but with alpha 120 of 255, so disabled labels are drawn at
     * about 47% opacity.
     */
    private static final int COLOR_TEXT_NORMAL = Color.argb(120, 73, 130, 153);
    private static final int COLOR_TEXT_ENABLE = Color.rgb(73, 130, 153);

    /**
     * Hook for subclasses to build their views, given the saved instance state.
     */
    public abstract void setupView(Bundle savedInstanceState);

    public Item getItem() {
        return mItem;
    }

    /**
     * Each block follows one pattern: find the image and text children inside the button by id,
     * then choose the pressed drawable with the dimmed colour when the check fails, or the normal
     * drawable with the full colour otherwise. Children missing from the layout are skipped. Every
     * branch sets both looks explicitly, because holders are reused across rows.
     */
    public void initPermissions(Permissions[] permissions) {
        // More gets the enabled look unconditionally, with no permission check.
        if (More != null) {
            ImageView img = (ImageView) More.findViewById(R.id.more_img);
            TextView text = (TextView) More.findViewById(R.id.more_text);
            enableView(img, text);
            if (More != null) {
                if (img != null)
                    img.setImageResource(R.drawable.more_normal);
                if (text != null)
                    text.setTextColor(COLOR_TEXT_ENABLE);
            }
        }
        if (Delete != null) {
            ImageView img = (ImageView) Delete.findViewById(R.id.delete_img);
            TextView text = (TextView) Delete.findViewById(R.id.delete_text);
            if (!PermissionsManager.item_delete(permissions)) {
                dissableView(img, text);
                if (img != null)
                    img.setImageResource(R.drawable.delete_pressed);
                if (text != null)
                    text.setTextColor(COLOR_TEXT_NORMAL);
            } else {
                enableView(img, text);
                if (img != null)
                    img.setImageResource(R.drawable.delete_normal);
                if (text != null)
                    text.setTextColor(COLOR_TEXT_ENABLE);
            }
        }
        if (SendReview != null) {
            ImageView img = (ImageView) SendReview.findViewById(R.id.sendreview_img);
            TextView text = (TextView) SendReview.findViewById(R.id.sendreview_text);
            // Review sending is dimmed either when download permission is missing or when the
            // stored contact is a personal user, so both must pass to enable it.
            if (!PermissionsManager.item_download(permissions) || SettingProvider.getContact(mContext).isPersonal_user()) {
                dissableView(img, text);
                if (img != null)
                    img.setImageResource(R.drawable.review_pressed);
                if (text != null)
                    text.setTextColor(COLOR_TEXT_NORMAL);
            } else {
                enableView(img, text);
                if (img != null)
                    img.setImageResource(R.drawable.review_normal);
                if (text != null)
                    text.setTextColor(COLOR_TEXT_ENABLE);
            }
        }

        if (Share != null) {
            ImageView img = (ImageView) Share.findViewById(R.id.share_img);
            TextView text = (TextView) Share.findViewById(R.id.share_text);
            if (!PermissionsManager.item_share(permissions)) {
                dissableView(img, text);
                if (img != null)
                    img.setImageResource(R.drawable.share_pressed);
                if (text != null)
                    text.setTextColor(COLOR_TEXT_NORMAL);
            } else {
                enableView(img, text);
                if (img != null) {
                    // When sharing is allowed, an item that checkShared reports as already shared
                    // gets a distinct icon; with no bound item the normal icon is used.
                    if (mItem != null && mItem.checkShared()) {
                        img.setImageResource(R.drawable.share_already);
                    } else {
                        img.setImageResource(R.drawable.share_normal);
                    }
                }

                if (text != null)
                    text.setTextColor(COLOR_TEXT_ENABLE);
            }
        }
        if (Restore != null) {
            ImageView img = (ImageView) Restore.findViewById(R.id.restore_img);
            TextView text = (TextView) Restore.findViewById(R.id.restore_text);
            if (!PermissionsManager.item_restore(permissions)) {
                dissableView(img, text);
                if (img != null)
                    img.setImageResource(R.drawable.undelete_pressed);
                if (text != null)
                    text.setTextColor(COLOR_TEXT_NORMAL);
            } else {
                enableView(img, text);
                if (img != null)
                    img.setImageResource(R.drawable.undelete);
                if (text != null)
                    text.setTextColor(COLOR_TEXT_ENABLE);
            }
        }
        if (ClearTrash != null) {
            ImageView img = (ImageView) ClearTrash.findViewById(R.id.cleantrash_img);
            TextView text = (TextView) ClearTrash.findViewById(R.id.cleantrash_text);
            // Clearing the trash is gated by the permanent_delete check rather than item_delete.
            if (!PermissionsManager.permanent_delete(permissions)) {
                dissableView(img, text);
                if (img != null)
                    img.setImageResource(R.drawable.completely_delete_pressed);
                if (text != null)
                    text.setTextColor(COLOR_TEXT_NORMAL);
            } else {
                enableView(img, text);
                if (img != null)
                    img.setImageResource(R.drawable.completely_delete);
                if (text != null)
                    text.setTextColor(COLOR_TEXT_ENABLE);
            }
        }
        if (Rename != null) {
            ImageView img = (ImageView) Rename.findViewById(R.id.rename_img);
            TextView text = (TextView) Rename.findViewById(R.id.rename_text);
            // Rename and Comment take their permissions from mItem.parsePermissions() instead of
            // the argument, so mItem must be set whenever these views are non-null. Rename is
            // gated by the item_restore check.
            if (!PermissionsManager.item_restore(mItem.parsePermissions())) {
                dissableView(img, text);
                if (img != null)
                    img.setImageResource(R.drawable.rename_pressed);
                if (text != null)
                    text.setTextColor(COLOR_TEXT_NORMAL);
            } else {
                enableView(img, text);
                if (img != null)
                    img.setImageResource(R.drawable.rename_normal);
                if (text != null)
                    text.setTextColor(COLOR_TEXT_ENABLE);
            }
        }

        if (Comment != null) {
            ImageView img = (ImageView) Comment.findViewById(R.id.comment_img);
            TextView text = (TextView) Comment.findViewById(R.id.comment_text);
            if (!PermissionsManager.item_comment(mItem.parsePermissions())) {
                dissableView(img, text);
                // Comment dims its icon with alpha 0.3 instead of swapping drawables.
                if (img != null)
                    img.setAlpha(0.3f);
                if (text != null)
                    text.setTextColor(COLOR_TEXT_NORMAL);
            } else {
                enableView(img, text);
                // Alpha is reset to full here so a reused holder does not keep the dimmed icon.
                if (img != null)
                    img.setAlpha(1f);
                if (text != null)
                    text.setTextColor(COLOR_TEXT_ENABLE);
            }
        }
    }

    private void enableView(ImageView img, TextView text) {

    }

    private void dissableView(ImageView img, TextView text) {

    }
}
