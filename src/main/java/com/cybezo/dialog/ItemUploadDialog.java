/*
 * Menu dialog that lists four upload actions and reports the tapped row's position to an
 * OnMenuItenClickListener before closing. onCreateDialog inflates the menu layout and fills a
 * ListView through a SimpleAdapter from a list of maps. It then wraps the view in a plain Dialog
 * with its own style and animation. Row positions follow the order the maps are added, so callers
 * depend on that order.
 */
package com.cybezo.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cybezo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemUploadDialog extends DialogFragment{
    private OnMenuItenClickListener mListener;
    
    @SuppressLint("ValidFragment")
	public ItemUploadDialog() {
        
    }
    /**
     * The listener is only set here, so it is null after re-creation through the empty
     * constructor, and a tap then only closes the menu.
     */
    @SuppressLint("ValidFragment")
	public ItemUploadDialog(OnMenuItenClickListener listener) {
        mListener = listener;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_menu_upload, null);
        TextView title_name = (TextView)view.findViewById(R.id.title_name);
        title_name.setText(getString(R.string.uploadfile));
        ListView menu_list = (ListView)view.findViewById(R.id.menu_list);
        // Row order is the contract with the listener: 0 is the menu_create entry, 1 menu_photo, 2
        // menu_photo_select and 3 all_files. Inserting a row shifts every later position.
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

        Map<String, Object> mapscreate = new HashMap<String, Object>();
        mapscreate.put("text", getResources().getString(R.string.menu_create));
        mapscreate.put("icon", R.drawable.menu_create);
        list.add(mapscreate);
        
        
        Map<String, Object> mapsselect = new HashMap<String, Object>();
        mapsselect.put("text", getResources().getString(R.string.menu_photo));
        mapsselect.put("icon", R.drawable.menu_photo);
        list.add(mapsselect);
        
        
        Map<String, Object> mapsupload = new HashMap<String, Object>();
        mapsupload.put("text", getResources().getString(R.string.menu_photo_select));
        mapsupload.put("icon", R.drawable.menu_photo_select);
        list.add(mapsupload);
        
        Map<String, Object> mapsuploadallType = new HashMap<String, Object>();
        mapsuploadallType.put("text", getResources().getString(R.string.all_files));
        mapsuploadallType.put("icon", R.drawable.upload_alltype);
        list.add(mapsuploadallType);
        
        // The "icon" key is bound to R.id.icon and "text" to R.id.settingtext in each
        // profilelistitem row.
        SimpleAdapter adapter = new SimpleAdapter(getActivity(), list, R.layout.profilelistitem, new String[] {"icon","text"},
                new int[] {R.id.icon,R.id.settingtext});
        menu_list.setAdapter(adapter);
        
        menu_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    mListener.onMenuClicked(view, position);
                }
                // Closes the menu whether or not a listener is set.
                ItemUploadDialog.this.dismiss();
            }
        });

        Dialog dlg = new Dialog(getActivity(), R.style.dialog_style);
        dlg.getWindow().setWindowAnimations(R.style.Animations_Dialog_center);
        dlg.setContentView(view);
        // Tapping outside closes the menu without calling the listener.
        dlg.setCanceledOnTouchOutside(true);
        return dlg;

    }
    
    /**
     * Receives the tapped row view and its position in the order built above.
     */
    public static interface OnMenuItenClickListener{
        void onMenuClicked(View view, int postion);
    }
}
