// Stand-in for com.nononsenseapps.filepicker.FilePickerActivity of the NoNonsense file picker
// library (not served by Maven Central): only the members the app calls. It lists the folders and
// files under EXTRA_START_PATH (tap a folder to open it), lets the user tick files (several when
// EXTRA_ALLOW_MULTIPLE) and returns their paths as a string list under EXTRA_PATHS.
package com.nononsenseapps.filepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Hands every pick back only as the EXTRA_PATHS string list, even a single file, and sets no data
 * URI on the result. This differs from the library, which returns a single pick as the result
 * intent's data.
 */
public class FilePickerActivity extends Activity {

    public static final String EXTRA_START_PATH = "nononsense.intent.START_PATH";
    public static final String EXTRA_ALLOW_MULTIPLE = "android.intent.extra.ALLOW_MULTIPLE";
    public static final String EXTRA_PATHS = "nononsense.intent.PATHS";

    private File mDir;
    private boolean mAllowMultiple;
    private final ArrayList<File> mEntries = new ArrayList<File>();
    private TextView mTitle;
    private ListView mList;
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAllowMultiple = getIntent().getBooleanExtra(EXTRA_ALLOW_MULTIPLE, false);
        String start = getIntent().getStringExtra(EXTRA_START_PATH);
        mDir = new File(start != null ? start : Environment.getExternalStorageDirectory().getPath());

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mTitle = new TextView(this);
        mTitle.setPadding(24, 24, 24, 24);
        root.addView(mTitle);
        mList = new ListView(this);
        mList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File entry = mEntries.get(position);
                if (entry.isDirectory()) {
                    mList.setItemChecked(position, false);
                    show(entry);
                } else if (!mAllowMultiple) {
                    finishWith(entry);
                }
            }
        });
        root.addView(mList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith(null);
            }
        });
        root.addView(ok);
        setContentView(root);
        show(mDir);
    }

    @Override
    public void onBackPressed() {
        File parent = mDir.getParentFile();
        if (parent != null && parent.canRead()) {
            show(parent);
        } else {
            super.onBackPressed();
        }
    }

    private void show(File dir) {
        mDir = dir;
        mTitle.setText(dir.getPath());
        mList.clearChoices();
        mEntries.clear();
        mAdapter.clear();
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.isDirectory() && !file.isHidden()) {
                    mEntries.add(file);
                    mAdapter.add(file.getName() + "/");
                }
            }
            for (File file : files) {
                if (file.isFile() && !file.isHidden()) {
                    mEntries.add(file);
                    mAdapter.add(file.getName());
                }
            }
        }
    }

    /**
     * Returns the ticked files, or the given one.
     */
    private void finishWith(File picked) {
        ArrayList<String> paths = new ArrayList<String>();
        if (picked != null) {
            paths.add(picked.getPath());
        } else {
            for (int i = 0; i < mEntries.size(); i++) {
                if (mList.isItemChecked(i) && mEntries.get(i).isFile()) {
                    paths.add(mEntries.get(i).getPath());
                }
            }
        }
        if (paths.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putStringArrayListExtra(EXTRA_PATHS, paths);
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
