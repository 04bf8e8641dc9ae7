/*
 * Preview browser that adds an action jumping to the folder trail passed in the intent under the
 * path key. Every other action is handled by PreviewBrowserActivity, and the viewer buttons come
 * from CommentMessageViewerButtonHolder.
 */
package com.cybezo.preview;

import android.os.Bundle;
import android.text.TextUtils;

import com.cybezo.CybezoRedirector;
import com.cybezo.R;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.preview.holder.CommentMessageViewerButtonHolder;
import com.cybezo.preview.holder.ViewerButtonHolder;

import java.util.ArrayList;

public class CommentMessageBrowserActivity extends PreviewBrowserActivity {

    private ArrayList<FolderItem> folders;

    @Override
    protected void onItemAction(FileItem fileItem, String actionText) {
        if (fileItem == null || TextUtils.isEmpty(actionText)) return;

        // The open-folder action opens the folder trail read in onCreate and then closes this
        // screen with its exit transition.
        if (getString(R.string.open_director).equals(actionText)) {
            CybezoRedirector.openFolderPath(this, folders);
            supportFinishAfterTransition();
        } else super.onItemAction(fileItem, actionText);
    }

    @Override
    protected ViewerButtonHolder createButtonHolder() {
        return new CommentMessageViewerButtonHolder(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        folders = (ArrayList<FolderItem>) getIntent().getSerializableExtra("path");
    }
}
