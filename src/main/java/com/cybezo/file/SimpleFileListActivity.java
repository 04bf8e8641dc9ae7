/*
 * Abstract activity that lists the items passed in the Intent extra "ItemLists" and hands a tapped
 * item to the subclass's openItem. onCreate reads that collection and the "Can_view" flag, then
 * builds the adapter through generalAdapter, which subclasses may override. The inner adapter
 * reads the activity's items field directly.
 */
package com.cybezo.file;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.cybezo.R;
import com.cybezo.actionbar.ActionBarHelper;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.DataTypes;
import com.cybezo.model.Item;
import com.cybezo.ui.holder.FileInfoViewHolder;
import com.cybezo.utils.FileUtils;

import java.util.ArrayList;

/**
 * 只显示选中文件的Activity
 */
public abstract class SimpleFileListActivity extends BaseActivity {
    private ListView listView;
    /**
     * Set once in onCreate and shared by the click listener, getImageFileList and the adapter.
     */
    private DataTypes.BaseItems items;
    private boolean canViewer;
    private SimpleFileListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_filelist);
        items= (DataTypes.BaseItems) getIntent().getSerializableExtra("ItemLists");
        // Defaults to true when the extra is absent, so taps open items unless the caller turns
        // this off.
        canViewer=getIntent().getBooleanExtra("Can_view",true);
        listView= (ListView) findViewById(R.id.listView);
        mAdapter=generalAdapter();
        listView.setAdapter(mAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if(canViewer){
                    // The adapter position i is used directly as an index into items.items.
                    Item item = items.items.get(i);
                    // The item's own id is copied into its parent id before openItem receives it.
                    item.setParentID(item.getId());
                    openItem(item);
                }
            }
        });
    }

    protected abstract void openItem(Item item);

    protected SimpleFileListAdapter generalAdapter() {
        // The default adapter passes clickable true to each row holder through setViewable.
        return new SimpleFileListAdapter(true);
    }

    public ArrayList<Item> getImageFileList() {
        // Picture items are copied into a new list in their original order, and items.items is
        // left unchanged.
        ArrayList<Item> newItems = new ArrayList<Item>();
        for (Item item : items.items) {
            if (FileUtils.isPictureItem(item)) {
                newItems.add(item);
            }
        }
        return newItems;
    }

    public class SimpleFileListAdapter extends BaseAdapter{
        protected boolean clickable=true;

        public SimpleFileListAdapter(boolean clickable) {
            this.clickable = clickable;
        }

        @Override
        public int getCount() {
            // The count comes from children_count, not from the list size. It is 0 when no
            // "ItemLists" extra was given.
            return items != null ? items.children_count : 0;
        }

        @Override
        public Object getItem(int i) {
            return items.items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return items.items.get(i).getId();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = LayoutInflater.from(SimpleFileListActivity.this).inflate(R.layout.file_item, null);
            }
            // A recycled view's holder is read from its tag. When none is found, a new
            // FileInfoViewHolder is built for the view.
            FileInfoViewHolder holder = (FileInfoViewHolder) view.getTag();
            if (holder == null) {
                holder = new FileInfoViewHolder(SimpleFileListActivity.this, view);
            }
            holder.updateVaule(items.items.get(i));
            holder.setViewable(clickable);
            return view;
        }
    }



    @Override
    public String getActivityTag() {
        return SimpleFileListActivity.class.toString();
    }

    @Override
    public boolean initActionBar() {
        ActionBarHelper.initSimpleActionBar(this,getString(R.string.file_list),true);
        return true;
    }
}
