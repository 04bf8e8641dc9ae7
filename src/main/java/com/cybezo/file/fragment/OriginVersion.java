/*
 * Lists the version history of the file passed in under the "ItemInfo" argument. initData, run on
 * start and on every pull-to-refresh, leads to BaseFragment's loadNextPage and displayNextPage.
 * loadNextPage fills mFileVersions from NetworkManager, and displayNextPage refreshes the adapter
 * and clears the loading and refresh indicators. The adapter and row holder read mFileVersions
 * directly, treating position 0 as the current version and numbering versions downward. Tapping a
 * row closes the screen for the current version, or opens an image or document viewer for older
 * ones.
 */
package com.cybezo.file.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cybezo.CybezoRedirector;
import com.cybezo.R;
import com.cybezo.baseutils.FileIconUtils;
import com.cybezo.baseutils.ImageLoaderHelper;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BaseFragment;
import com.cybezo.model.DataTypes;
import com.cybezo.model.Item;
import com.cybezo.network.NetworkManager;
import com.cybezo.ui.holder.BaseViewHolder;
import com.cybezo.utils.FileUtils;
import com.cybezo.utils.SettingProvider;
import com.cybezo.utils.Utils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class OriginVersion extends BaseFragment {

	private HostoryVersionAdapter mAdapter;
	/**
	 * Shared by the adapter, the row holder and the click listener. It is null until the first
	 * load succeeds, and the list stays empty until then.
	 */
	private DataTypes.FileVersionBundle mFileVersions;
	private Item item;
	private View mLoading;
	private ListView mOriginList;
	private PtrClassicFrameLayout refresh_layout;
	private OnOriginVersionSelectedListener selectedListener;
	public void setOnOriginVersionSelectedListener(OnOriginVersionSelectedListener l)
	{
		selectedListener = l;
	}
	
	@Override
	protected String getFragmentTag() {
		return "OriginVersionList";
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The argument must be present, since its id drives the history request and its version
		// key marks the current version.
		item = (Item) getArguments().getSerializable("ItemInfo");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.origin_version, null);

		mOriginList = (ListView)view.findViewById(R.id.origin_list);

		mLoading = view.findViewById(R.id.loading);
		mLoading.setVisibility(View.VISIBLE);
		refresh_layout =  (PtrClassicFrameLayout) view.findViewById(R.id.refresh_layout);
		// A pull reloads the whole history. Whether a pull may start is left to the library's
		// default check on the content view.
		refresh_layout.setPtrHandler(new PtrHandler() {
			
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				initData();
			}
			
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
		
		mOriginList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long id) {
				DataTypes.FileVersion fileVersion = mFileVersions.file_versions[position];
				//选择当前版本，则直接返回
				if(fileVersion.file_version_key.equals(item.getFile_version_key()))
				{
					getActivity().finish();
				} 
				else if(fileVersion !=null)
				{
					// The viewer is chosen by whether the version's converted Item is a picture;
					// everything else goes to the document viewer.
					if(FileIconUtils.isPictureItem(fileVersion.convertItem()))
						//图片文件
					   CybezoRedirector.gotoOriginFileViewer(OriginVersion.this.getActivity(), fileVersion);
					else
						//其他文件
					   CybezoRedirector.gotoOriginPdfViewer(OriginVersion.this.getActivity(), fileVersion.convertItem(),fileVersion);
				 }
			}
		});

		mAdapter = new HostoryVersionAdapter();
		mOriginList.setAdapter(mAdapter);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
	}

	@Override
	protected Object loadNextPage(Bundle data) {
		// Returns Boolean true only when a bundle came back, but displayNextPage checks the field
		// itself, not this value.
		mFileVersions = NetworkManager
				.getInstance((BaseActivity) getActivity()).getFileHostorys(
						item.getId(), this);

		return mFileVersions != null ? Boolean.valueOf(true) : Boolean
				.valueOf(false);
	}

	@Override
	protected void displayNextPage(Object result) {
		if (mFileVersions != null) {
			mAdapter.notifyDataSetChanged();
		}
		// The refresh and loading indicators are cleared even when loading failed, so neither
		// spinner stays up.
		refresh_layout.refreshComplete();
		mLoading.setVisibility(View.GONE);
	}

	class HostoryVersionAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Once a bundle exists its file_versions array is taken as non-null.
			return mFileVersions == null ? 0
					: mFileVersions.file_versions.length;
		}

		@Override
		public Object getItem(int position) {
			return mFileVersions.file_versions[position];
		}

		@Override
		public long getItemId(int position) {
			return mFileVersions.file_versions[position].id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.hos_version_item, null);
			}
			// One holder is created per inflated row and then reused through the view tag.
			FileVersionHolder holder = (FileVersionHolder) convertView.getTag();

			if (holder == null) {
				holder = new FileVersionHolder(getActivity(), convertView);
			}

			holder.update(position, mFileVersions.file_versions[position]);
			convertView.setTag(holder);
			return convertView;
		}

	}

	class FileVersionHolder extends BaseViewHolder {

		private ImageView album_thumb;
		private TextView user_name, album_name, version, file_size, time,
				version_desc;
		private View lin_click; //点击区域
		private ImageView icon_time;
		private TextView version_current;
		private LinearLayout tip_layout;

		public FileVersionHolder(Context context, View itemView) {
			super(context, itemView);
			icon_time = (ImageView) itemView.findViewById(R.id.icon_time);
			lin_click = itemView.findViewById(R.id.lin_click);
			time = (TextView) itemView.findViewById(R.id.time);
			user_name = (TextView) itemView.findViewById(R.id.user_name);
			album_name = (TextView) itemView.findViewById(R.id.album_name);
			version = (TextView) itemView.findViewById(R.id.version);
			version_desc = (TextView) itemView.findViewById(R.id.version_desc);
			album_thumb = (ImageView) itemView.findViewById(R.id.album_thumb);
			file_size = (TextView) itemView.findViewById(R.id.file_size);
			version_current = (TextView) itemView.findViewById(R.id.version_current);
			tip_layout = (LinearLayout) itemView.findViewById(R.id.origin_tip);
		}

		@Override
		public void setupView(Bundle arguments) {
		}

		public void update(int position, DataTypes.FileVersion values) {

			//更新图片
			if (album_thumb != null) {
				int resID = FileIconUtils.getFileTypeIcon(FileIconUtils.getFileTypes(values.name));
				album_thumb.setImageResource(resID);
				// The thumbnail URL asks the server for an image_64 representation of this
				// version. file_version_id falls back to file_id when id is 0 or less, and the
				// type icon is the placeholder.
				String url = SettingProvider.getCurrentService(
						getActivity()).getServerAddr()
						+ "/file/representation_download"
						+ "?kind="+"image_64"+"&file_version_key="
						+ values.file_version_key + "&file_version_id=" + (values.id >0 ? values.id:values.file_id);
				ImageLoaderHelper.getInstance(getActivity())
						.loadFileItemThumber(
								album_thumb, url,
								resID);
			}
			//设置当前版本提示标记
			if(position != 0){
				version_current.setVisibility(View.INVISIBLE);
			}else{
				version_current.setVisibility(View.VISIBLE);
			}
			if (time != null) {
				time.setText(Utils.getInterval(values.modified_at));
			}
			if (user_name != null) {
				if (values.updater != null) {
					user_name.setText(values.updater.getName());
					user_name.setVisibility(View.VISIBLE);
				} else {
					user_name.setVisibility(View.GONE);
				}
			}
			if (album_name != null) {
				album_name.setText(values.name);
			}
			if (version != null) {
				// Labels count down from the array length; with 3 versions, positions 0, 1 and 2
				// show V3, V2 and V1.
				version.setText("V"
						+ (mFileVersions.file_versions.length - position));
			}
			// The remark is hidden when it is null, empty or the literal text "null".
			if (version_desc != null && values.remark != null && !"".equals(values.remark)
					&& !"null".equals(values.remark)) {
				version_desc
						.setText("备注: " + values.remark);
				version_desc.setVisibility(View.VISIBLE);
			} else {
				version_desc.setVisibility(View.GONE);
			}
			if (file_size != null) {
				file_size.setText(FileUtils.formetFileSize(values.size));
			}
			
			// Row 0 shows the tip only when it is the sole version. The last row hides the click
			// area, and middle rows show it. With one version, position 0 takes the first branch,
			// so the tip is visible.
			if(position==0){
				
				icon_time.setImageResource(R.drawable.origin_version);
				if(mFileVersions.file_versions!=null&&mFileVersions.file_versions.length>1)
				{
					tip_layout.setVisibility(View.GONE);
				}
				else
				{
					tip_layout.setVisibility(View.VISIBLE);
				}
			} 
			else if(position>=mFileVersions.file_versions.length-1)
			{
				lin_click.setVisibility(View.GONE);
				icon_time.setImageResource(R.drawable.history_clock);
				icon_time.setVisibility(View.VISIBLE);
				tip_layout.setVisibility(View.GONE);
			}
			else
			{
				lin_click.setVisibility(View.VISIBLE);
				icon_time.setImageResource(R.drawable.history_clock);
				icon_time.setVisibility(View.VISIBLE);
			}
		}

	}
	
	/**
	 * Callback for a chosen version; this fragment only stores it through
	 * setOnOriginVersionSelectedListener.
	 */
	public interface OnOriginVersionSelectedListener
	{
		public void OnVersionSelected(DataTypes.FileVersion file);
	}
}
