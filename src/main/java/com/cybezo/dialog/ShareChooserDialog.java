/*
 * Bottom-sheet dialog that shows share channels in a grid and reports the label of the tapped
 * channel to an OnChooseItemClickListener. onAttach must run before onCreateDialog, because
 * initView uses the inflater and context that onAttach stores. initView and initShareChannel are
 * protected so subclasses can change the layout or the channel list. The colleague entry appears
 * only for non-personal users, so grid positions vary and items are identified by their text
 * instead.
 */
package com.cybezo.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cybezo.R;
import com.cybezo.framework.BaseActivity;
import com.cybezo.utils.SettingProvider;

import java.util.ArrayList;
import java.util.HashMap;

public class ShareChooserDialog extends DialogFragment{
	/**
	 * The host activity cast to BaseActivity in onAttach. A host of any other type fails at that
	 * cast.
	 */
	private BaseActivity mContext;
	private OnChooseItemClickListener mListener;
	private LayoutInflater inflater;

	public void setOnChooseItemClickListener(
			OnChooseItemClickListener listener) {
		mListener = listener;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = (BaseActivity) activity;
		inflater = LayoutInflater.from(mContext);

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// A full-width style is used so that the MATCH_PARENT width set below fills the screen.
		Dialog dlg = new Dialog(getActivity(),
				R.style.default_dialog_style_fullwidth);
		dlg.setContentView(initView());

		// Window attributes are changed after setContentView and written back with setAttributes,
		// anchoring the grid to the bottom with a pop-up animation.
		WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
		lp.windowAnimations = R.style.DialogAnimationPopBottom;
		lp.gravity = Gravity.BOTTOM;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height =  WindowManager.LayoutParams.WRAP_CONTENT;

		dlg.getWindow().setAttributes(lp);

		dlg.setCanceledOnTouchOutside(true);
		return dlg;
	}

	protected View initView() {
		View view = inflater.inflate(R.layout.share_chooser, null);

		GridView grid_share_file = (GridView) view
				.findViewById(R.id.grid_share_file);
		grid_share_file.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The reported value is the label shown in the cell, read from its TextView, so it
				// is the localized string, not a position or key.
				TextView shareText = (TextView) view
						.findViewById(R.id.shareText);
				String text = shareText.getText().toString();
				// The listener is not kept when the fragment is recreated, so it may be null here.
				if (mListener != null) {
					mListener.onItemClick(text);
				}
				ShareChooserDialog.this.dismiss();
			}
		});

		Button grid_share_cancel = (Button) view
				.findViewById(R.id.grid_share_cancel);
		grid_share_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareChooserDialog.this.dismiss();
			}
		});

		// The ItemImage and ItemText keys must match the map keys built in initShareChannel and in
		// any override of it.
		SimpleAdapter shareAdapter = new SimpleAdapter(mContext,
				initShareChannel(), R.layout.share_gridview_item,
				new String[] { "ItemImage",
						"ItemText" }, new int[] {
						R.id.share_image, R.id.shareText });
		grid_share_file.setAdapter(shareAdapter);
		return view;
	}

	protected ArrayList<HashMap<String, Object>> initShareChannel() {
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();

		// The colleague channel comes first and only when the stored contact is not a personal
		// user, so every later channel's position depends on the account type.
		if (!SettingProvider.getContact(mContext).isPersonal_user()) {
			HashMap<String, Object> colleague = new HashMap<String, Object>();
			colleague.put("ItemImage", R.drawable.icon_colleague);
			colleague.put("ItemText", getString(R.string.colleague));
			lstImageItem.add(colleague);
		}

		HashMap<String, Object> qq_msg = new HashMap<String, Object>();
		qq_msg.put("ItemImage", R.drawable.icon_qq_msg);
		qq_msg.put("ItemText", getString(R.string.qq_msg));
		lstImageItem.add(qq_msg);

		HashMap<String, Object> qq = new HashMap<String, Object>();
		qq.put("ItemImage", R.drawable.icon_qq);
		qq.put("ItemText", getString(R.string.QQ));
		lstImageItem.add(qq);

		HashMap<String, Object> copy = new HashMap<String, Object>();
		copy.put("ItemImage", R.drawable.icon_copy);
		copy.put("ItemText", getString(R.string.copy));
		lstImageItem.add(copy);

		HashMap<String, Object> sms = new HashMap<String, Object>();
		sms.put("ItemImage", R.drawable.icon_sms);
		sms.put("ItemText", getString(R.string.sms));
		lstImageItem.add(sms);

		HashMap<String, Object> email = new HashMap<String, Object>();
		email.put("ItemImage", R.drawable.icon_email);
		email.put("ItemText", getString(R.string.email));
		lstImageItem.add(email);

		return lstImageItem;
	}

	/**
	 * Receives the displayed label of the tapped channel.
	 */
	public static interface OnChooseItemClickListener {
		void onItemClick(String chooseItem);
	}
}
