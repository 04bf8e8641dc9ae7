package com.cybezo.preview.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cybezo.model.item.FileItem;

import java.util.ArrayList;

/**
 * The preview browser's action buttons for the file shown: one button per action text, tagged with
 * its text; the screen hears the clicks. The plain browser offers no actions.
 */
public class ViewerButtonHolder {

    protected final Context context;

    public ViewerButtonHolder(Context context) {
        this.context = context;
    }

    /**
     * The texts of the actions offered for item.
     */
    protected ArrayList<String> getActionTexts(FileItem item) {
        return new ArrayList<String>();
    }

    /**
     * Fills bar with the item's action buttons; the bar is hidden when there are none.
     */
    public void bindViews(ViewGroup bar, FileItem item, View.OnClickListener listener) {
        bar.removeAllViews();
        ArrayList<String> texts = item == null ? new ArrayList<String>() : getActionTexts(item);
        for (String text : texts) {
            Button button = new Button(context);
            button.setText(text);
            button.setTag(text);
            button.setOnClickListener(listener);
            bar.addView(button);
        }
        bar.setVisibility(texts.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
