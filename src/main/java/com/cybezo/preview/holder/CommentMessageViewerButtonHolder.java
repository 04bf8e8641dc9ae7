package com.cybezo.preview.holder;

import android.content.Context;

import com.cybezo.R;
import com.cybezo.model.item.FileItem;

import java.util.ArrayList;

/**
 * Actions of a file opened from a comment message: it adds opening the file's folder.
 */
public class CommentMessageViewerButtonHolder extends ViewerButtonHolder {

    public CommentMessageViewerButtonHolder(Context context) {
        super(context);
    }

    @Override
    protected ArrayList<String> getActionTexts(FileItem item) {
        ArrayList<String> texts = super.getActionTexts(item);
        texts.add(context.getString(R.string.open_director));
        return texts;
    }
}
