/*
 * Lists the paths of the device's pictures in a three-column grid and returns the picked ones to
 * the caller. onCreate starts a background task that queries the media store off the UI thread and
 * builds the adapter once the list is back. The title bar's upload button sends the selection as
 * the result, and updateSelectedCount rewrites that button's label.
 */
package com.cybezo.imagechoose;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.cybezo.CybezoApplication;
import com.cybezo.R;
import com.cybezo.actionbar.ActionBarUtils;
import com.cybezo.framework.BackgroundTask;
import com.cybezo.framework.BaseActivity;
import com.cybezo.imagecache.ImageSize;
import com.cybezo.imagechoose.imageloader.ImagePageAdapter;

import java.io.File;
import java.util.ArrayList;

/**
 * Picks pictures of the device's image store to upload, newest first; the result holds their
 * paths under "SelectedImages".
 */
public class ImageSelectedActivity extends BaseActivity {

    private static final int COLUMNS = 3;
    private GridView mGridView;
    private ImagePageAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_selected);
        mGridView = (GridView) findViewById(R.id.id_gridView);
        mGridView.setNumColumns(COLUMNS);
        // This task has id 0 and this activity as its host; another start with the same host and
        // id would drop this one's result.
        new BackgroundTask(this) {
            @Override
            protected Object doInBackground(Bundle bundle) {
                return queryImages();
            }

            @Override
            protected void onPostExecute(Object result) {
                // Cells are square and a third of the screen wide: on a 1080-pixel screen each
                // picture is loaded at 360 by 360.
                int side = CybezoApplication.ScreenParams.ScreenWidth / COLUMNS;
                mAdapter = new ImagePageAdapter(ImageSelectedActivity.this, (ArrayList<String>) result,
                        R.layout.image_select_item, null, false, new ImageSize(side, side));
                mGridView.setAdapter(mAdapter);
            }
        }.start(new Bundle());
    }

    /**
     * The paths of the pictures in the image store that still exist.
     */
    private ArrayList<String> queryImages() {
        ArrayList<String> paths = new ArrayList<String>();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        // A null cursor leaves the list empty.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows without a path, or whose file no longer exists, are skipped.
                if (path != null && new File(path).isFile()) {
                    paths.add(path);
                }
            }
            cursor.close();
        }
        return paths;
    }

    @Override
    public boolean initActionBar() {
        ActionBarUtils.initConfirmActionBar(this, getString(R.string.menu_photo_select), getString(R.string.upload), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before the list has loaded, or with nothing picked, are ignored.
                if (mAdapter == null || mAdapter.getSelectedItems().isEmpty()) {
                    return;
                }
                Intent data = new Intent();
                // The selection is copied into a new list for the result.
                data.putStringArrayListExtra("SelectedImages", new ArrayList<String>(mAdapter.getSelectedItems()));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        return true;
    }

    /**
     * Shows how many pictures are picked on the upload button.
     */
    public void updateSelectedCount(int count) {
        // Relies on actionBar, which is set once the confirm bar is placed. With count 3 the label
        // reads the upload text followed by (3), and with 0 it reads the plain upload text.
        TextView confirm = (TextView) actionBar.findViewById(R.id.action_confirm);
        confirm.setText(count > 0 ? getString(R.string.upload) + "(" + count + ")" : getString(R.string.upload));
    }
}
