/*
 * Builds its creater in onCreate with a title chosen by folder or file and an OK text only, so OK
 * just closes and no cancel button shows. It replaces the message with the property layout filled
 * from the "ItemInfo" argument. Times go through formatTime.
 */
package com.cybezo.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cybezo.R;
import com.cybezo.model.Item;
import com.cybezo.utils.FileUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shows the fields of the item in the "ItemInfo" argument: name, size (files), created and
 * modified times.
 */
public class FilePropertyDialog extends BaseMessageBox {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The argument must hold an Item; it is read here for the title and again in
        // getDialogContent.
        Item item = (Item) getArguments().getSerializable("ItemInfo");
        creater = new MessageBoxFactory.Creater();
        creater.mTitle = getString(item.isFolder() ? R.string.folder_property : R.string.file_property);
        creater.okText = getString(R.string.ok);
    }

    @Override
    public View getDialogContent(LayoutInflater inflater) {
        Item item = (Item) getArguments().getSerializable("ItemInfo");
        View view = inflater.inflate(R.layout.dlg_content_property, null);
        ((TextView) view.findViewById(R.id.property_name)).setText(item.getName());
        if (item.isFolder()) {
            // Folders have no size, so the whole size row is hidden.
            view.findViewById(R.id.property_size_row).setVisibility(View.GONE);
        } else {
            ((TextView) view.findViewById(R.id.property_size)).setText(FileUtils.formetFileSize(item.getSize()));
        }
        ((TextView) view.findViewById(R.id.property_created)).setText(formatTime(item.getCreated_at()));
        ((TextView) view.findViewById(R.id.property_modified)).setText(formatTime(item.getModified_at()));
        return view;
    }

    /**
     * Seconds since the epoch as "yyyy-MM-dd HH:mm"; empty when unknown.
     */
    private static String formatTime(Long seconds) {
        // Null, zero or negative counts as unknown.
        if (seconds == null || seconds <= 0) {
            return "";
        }
        // The seconds are multiplied as a long, so there is no int overflow. Example: 86400
        // becomes 86400000 ms, which formats as 1970-01-02 00:00 in UTC and is shown in the
        // device's time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(seconds * 1000));
    }
}
