/*
 * Shows the tags of the Item passed under "ItemInfo", adding one label view per tag to tagList.
 * The ViewSwitcher shows child 0 when there is at least one tag. It shows child 1 when the tag
 * array is null or empty. appendTag builds each label using the icon that onCreate scales once.
 */
package com.cybezo.file;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.cybezo.R;
import com.cybezo.actionbar.ActionBarHelper;
import com.cybezo.baseutils.SystemHelper;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.Item;
import com.cybezo.model.Tag;

/**
 * 显示文件标签列表的Activity
 */
public class TagListActivity extends BaseActivity {
    protected LinearLayout tagList;
    protected ViewSwitcher switcher;
    protected Drawable drawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_taglist);
        tagList= (LinearLayout) findViewById(R.id.tagList);
        switcher= (ViewSwitcher) findViewById(R.id.switcher);
        // The label icon is scaled once to a label_icon_size square and shared by every tag, so it
        // must exist before appendTag runs.
        drawable=SystemHelper.zoomDrawable(getResources().getDrawable(R.drawable.label),(int)getResources().getDimension(R.dimen.label_icon_size),(int)getResources().getDimension(R.dimen.label_icon_size));
        // The Intent must carry extras holding an Item under "ItemInfo".
        Item item= (Item) getIntent().getExtras().getSerializable("ItemInfo");
        Tag[] tags=item.getTags();
        if(tags==null||tags.length<=0){
            switcher.setDisplayedChild(1);
        }else {
            // Labels are appended in array order.
            for(int i=0;i<tags.length;i++){
                tagList.addView(appendTag(tags[i].name));
            }
            switcher.setDisplayedChild(0);
        }
    }

    /**
     * The TextView sits inside a LinearLayout with the bg_label background. It has 15dp left and
     * top margins and 10dp horizontal, 6dp vertical padding, all converted through
     * SystemHelper.dip2px. The icon sits left of the text with a 3dp gap.
     */
    protected View appendTag(String name){
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout ll=new LinearLayout(this);
        ll.setBackgroundResource(R.drawable.bg_label);
        params.leftMargin= SystemHelper.dip2px(this,15);
        params.topMargin= SystemHelper.dip2px(this,15);
        ll.setPadding(SystemHelper.dip2px(this,10),SystemHelper.dip2px(this,6),SystemHelper.dip2px(this,10),SystemHelper.dip2px(this,6));
        ll.setLayoutParams(params);
        TextView textView=new TextView(this);
        LinearLayout.LayoutParams textParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setText(name);
        textView.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
        textView.setCompoundDrawablePadding(SystemHelper.dip2px(this,3));
        textView.setTextAppearance(this,R.style.LabelStyle_Middle);
        ll.addView(textView,textParams);
        return ll;
    }

    @Override
    public String getActivityTag() {
        return TagListActivity.class.toString();
    }

    @Override
    public boolean initActionBar() {
        // Like SimpleFileListActivity, this sets up the simple action bar and returns true, while
        // PageSwitcherActivity returns false.
        ActionBarHelper.initSimpleActionBar(this,getString(R.string.label),true);
        return true;
    }

}
