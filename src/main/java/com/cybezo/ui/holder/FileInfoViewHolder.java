package com.cybezo.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.R;
import com.cybezo.baseutils.FileIconUtils;
import com.cybezo.baseutils.ImageLoaderHelper;
import com.cybezo.framework.itemcallback.SimpleItemOperatorHandler;
import com.cybezo.model.Item;
import com.cybezo.utils.FileUtils;
import com.cybezo.utils.Utils;

/**
 * A row of a file list: the item's icon or thumbnail, name, size and age, its star, a check box
 * for multi-select, and a menu bar of the item's actions that the arrow expands. Trash rows show
 * restore and delete-for-good in their menu bar instead.
 */
public class FileInfoViewHolder extends BaseButtonHolder {

    /**
     * Told when a row's menu bar opens or closes, so the list keeps at most one open.
     */
    public interface OnExpandStatusChangedListener {
        void onExpanded(FileInfoViewHolder holder);

        void onCollapse(FileInfoViewHolder holder);
    }

    protected ImageView album_thumb;
    protected TextView album_name;
    protected TextView album_date;
    protected ImageView item_marked;
    protected CheckBox item_checkbox;
    protected View item_expand;
    protected View item_menu_bar;
    protected View item_menu_bar_trash;

    private OnExpandStatusChangedListener mExpandListener;
    private boolean isInTrash;
    private boolean isSelectedModel;
    private boolean isExpandable = true;

    public FileInfoViewHolder(Context context, View convertView) {
        super(context, convertView, null);
        album_thumb = (ImageView) convertView.findViewById(R.id.album_thumb);
        album_name = (TextView) convertView.findViewById(R.id.album_name);
        album_date = (TextView) convertView.findViewById(R.id.album_date);
        item_marked = (ImageView) convertView.findViewById(R.id.item_marked);
        item_checkbox = (CheckBox) convertView.findViewById(R.id.item_checkbox);
        item_expand = convertView.findViewById(R.id.item_expand);
        item_menu_bar = convertView.findViewById(R.id.item_menu_bar);
        item_menu_bar_trash = convertView.findViewById(R.id.item_menu_bar_trash);
        if (item_expand != null) {
            item_expand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isExpanded()) {
                        collapseChilden();
                    } else {
                        setExpandViewVisible(true);
                        if (mExpandListener != null) {
                            mExpandListener.onExpanded(FileInfoViewHolder.this);
                        }
                    }
                }
            });
        }
    }

    public void setSimpleItemOperatorHandler(SimpleItemOperatorHandler handler) {
        mOperatorHandler = handler;
    }

    public void setOnExpandStatusChangedListener(OnExpandStatusChangedListener listener) {
        mExpandListener = listener;
    }

    public void updateVaule(Item item) {
        updateVaule(item, false);
    }

    /**
     * Shows item; in the trash the menu bar offers restore and delete-for-good.
     */
    public void updateVaule(Item item, boolean isInTrash) {
        mItem = item;
        this.isInTrash = isInTrash;
        if (album_name != null) {
            album_name.setText(item.getName());
        }
        if (album_date != null) {
            // Folders show their age only; files their size and age. An unset modification time
            // falls back to the creation time.
            Long time = item.getModified_at() != null && item.getModified_at() > 0 ? item.getModified_at() : item.getCreated_at();
            String interval = time != null ? Utils.getInterval(time) : "";
            album_date.setText(item.isFolder() ? interval : FileUtils.formetFileSize(item.getSize()) + " , " + interval);
        }
        if (album_thumb != null) {
            int file_type = FileIconUtils.getFileTypeIcon(FileIconUtils.getFileTypes(item));
            // The type icon stays unless the server has made a small thumbnail of this version.
            album_thumb.setImageResource(file_type);
            if (!item.isFolder() && item.getFile_version_key() != null && item.getSmall_thumbnail_generated()) {
                ImageLoaderHelper.getInstance(mContext).loadFileItemThumber(album_thumb, item.getFile_version_key(), item.getId(), file_type);
            }
        }
        if (item_marked != null) {
            item_marked.setVisibility(!isInTrash && item.getIs_frequently_used_item() ? View.VISIBLE : View.GONE);
        }
        updateMenuBarItem(item);
    }

    /**
     * Binds the menu bar's buttons to item and its permissions.
     */
    public void updateMenuBarItem(Item item) {
        bindViews(item);
        if (isExpanded()) {
            setExpandViewVisible(true);
        }
    }

    public boolean isExpanded() {
        return (item_menu_bar != null && item_menu_bar.getVisibility() == View.VISIBLE)
                || (item_menu_bar_trash != null && item_menu_bar_trash.getVisibility() == View.VISIBLE);
    }

    /**
     * Opens or closes the menu bar (the trash one on trash rows) without telling the listener.
     */
    public void setExpandViewVisible(boolean visible) {
        boolean show = visible && isExpandable && !isSelectedModel;
        if (item_menu_bar != null) {
            item_menu_bar.setVisibility(show && !isInTrash ? View.VISIBLE : View.GONE);
        }
        if (item_menu_bar_trash != null) {
            item_menu_bar_trash.setVisibility(show && isInTrash ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Closes the menu bar and tells the listener.
     */
    public void collapseChilden() {
        setExpandViewVisible(false);
        if (mExpandListener != null) {
            mExpandListener.onCollapse(this);
        }
    }

    /**
     * A row that cannot expand shows no arrow and no menu bar.
     */
    public void enableExpandable(boolean expandable) {
        isExpandable = expandable;
        if (item_expand != null) {
            item_expand.setVisibility(isExpandable && !isSelectedModel ? View.VISIBLE : View.GONE);
        }
        if (!expandable) {
            setExpandViewVisible(false);
        }
    }

    /**
     * In multi-select the check box takes the arrow's place and the menu bar closes.
     */
    public void enableSelected(boolean enable) {
        isSelectedModel = enable;
        if (item_checkbox != null) {
            item_checkbox.setVisibility(enable ? View.VISIBLE : View.GONE);
        }
        if (item_expand != null) {
            item_expand.setVisibility(isExpandable && !enable ? View.VISIBLE : View.GONE);
        }
        if (enable) {
            setExpandViewVisible(false);
        }
    }

    /**
     * Sets the check box to checked first, so only the user's later changes reach listener.
     */
    public void setItemSelectedListener(CompoundButton.OnCheckedChangeListener listener, boolean checked) {
        if (item_checkbox != null) {
            item_checkbox.setOnCheckedChangeListener(null);
            item_checkbox.setChecked(checked);
            item_checkbox.setOnCheckedChangeListener(listener);
        }
    }

    /**
     * A row that does not open its item is drawn disabled and faded.
     */
    public void setViewable(boolean viewable) {
        itemView.setEnabled(viewable);
        itemView.setAlpha(viewable ? 1f : 0.5f);
    }

    public void setSelected(boolean selected) {
        if (item_checkbox != null) {
            item_checkbox.setChecked(selected);
        }
    }
}
