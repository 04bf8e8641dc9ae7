/*
 * Shows one image page: it finds a local copy of the item or asks a subclass to fetch one, moves a
 * donut progress through fixed stages, then shows the picture or an error panel. loadImageItem,
 * run from onActivityCreated, either shows a cached file or calls the subclass's
 * loadRepertationInfo. Callbacks from GetItemRepertation move the progress from 40 toward 90 and
 * end in loadSuccess or onGenerationFault. Every step shares the views, mItem and mPath, and
 * callbacks from background work are posted to the UI thread. A long press offers saving the shown
 * file to the photo album when the item's permissions allow download.
 */
package com.cybezo.doc;

import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.cybezo.CybezoDialogFactory;
import com.cybezo.R;
import com.cybezo.baseutils.AppDebug;
import com.cybezo.baseutils.SystemHelper;
import com.cybezo.baseutils.ToastManager;
import com.cybezo.dialog.BottomSlidinDialog;
import com.cybezo.doc.img.ScaleImageView;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BaseFragment;
import com.cybezo.framework.popwindowcallback.SimplePopDialogCallBack;
import com.cybezo.model.DataTypes;
import com.cybezo.model.Item;
import com.cybezo.model.LocalcontentItem;
import com.cybezo.network.NetworkException;
import com.cybezo.permissions.PermissionsManager;
import com.cybezo.task.GetLocalContentItem;
import com.cybezo.task.GetRepertationInfo;
import com.cybezo.ui.view.DonutProgress;
import com.cybezo.utils.FileTypeCheck;
import com.cybezo.utils.FileUtils;

import java.io.File;

/**
 * Subclasses supply loadRepertationInfo, which starts fetching when no cached file exists, and
 * getRepertationItemFile, which getImageBitmap calls.
 */
public abstract class ImagePageFragment extends BaseFragment {

	protected ScaleImageView image;
	/*
	 * 预览图显示 载入控件
	 */
	protected ViewSwitcher switcher;
	/*
	 * 预览失败提示
	 */
	protected TextView errot_text;
	/*
	 * 行载入图片的提示
	 */
	protected DonutProgress loadProgress;
	/**
	 * Download task for the converted file; onDestroy cancels it when it is set.
	 */
	protected GetItemRepertation mGetItemRepertation;
    /**
     * Local file currently on screen; only loadSuccess sets it, and the long-press save stays off
     * while it is null.
     */
    private String mPath ;
	/**
	 * Saved and restored with the instance state under the same key.
	 */
	protected DataTypes.Representation mRepertation;
	protected Item mItem;
	protected GetRepertationInfo mGetRepertation;
	/**
	 * Called on each plain tap on the image; may be null, in which case taps do nothing.
	 */
	private OnTouchImagePageListener mOnPageListener;

	public interface OnTouchImagePageListener {
		void onTouch();
	}

	public void setOnTouchImagePageListener(
			OnTouchImagePageListener mOnPageListener) {
		this.mOnPageListener = mOnPageListener;
	}

	public ImagePageFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments must not be null here, and mItem ends up as the argument's ItemInfo whether
		// or not state was restored.
		if (savedInstanceState != null) {
			mItem = (Item) savedInstanceState.getSerializable("ItemInfo");
			mRepertation = (DataTypes.Representation) savedInstanceState
					.getSerializable("/file/representation_info");
		}
		Bundle args = getArguments();
		mItem = (Item) args.getSerializable("ItemInfo");
	}

	/**
	 * 预览失败
	 */
	protected void onGenerationFault() {
		// The loadProgress check stops this from running before onCreateView has built the views.
		if (getActivity() == null || getActivity().isFinishing()
				|| loadProgress == null)
			return;
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				errot_text.setText("文件预览失败");
				switcher.setDisplayedChild(1);
				loadProgress.setVisibility(View.GONE);
			}
		});

	}
	
	/**
	 * 文件被删除
	 */
	public void onResourceNotFound(){
		if (getActivity() == null || getActivity().isFinishing()){
			 return;
		}
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				switcher.setDisplayedChild(1);
				loadProgress.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 图片下载进度更新处理
	 * 
	 * @param fileSize
	 * @param totalDownloaded
	 */
	protected void onImageProgressUpdate(final long fileSize,
			final long totalDownloaded) {
		if (getActivity() == null || getActivity().isFinishing())
			return;
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Maps the download fraction onto 40..90: with fileSize 1000 and 500 downloaded,
				// 500*50/1000 = 25, so the donut shows 65. Nothing is set until bytes arrive.
				if (totalDownloaded > 0) {
					loadProgress
							.setProgress((int) (totalDownloaded * 50 / fileSize) + 40);
				}
			}
		});
	}
    //网络异常处理
	public void onException(final NetworkException exception) {
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Missing or forbidden files show the error panel without a dialog; any other
				// failure goes to the shared dialog handler.
				if (exception.getExceptionType() == NetworkException.NetExcep.resource_not_found
						|| exception.getExceptionType() == NetworkException.NetExcep.resource_access_denied) {
					onResourceNotFound();
				}else{
					CybezoDialogFactory.handleException(getActivity(), exception, null);
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.layout_image_page, null);
		root.setBackgroundColor(Color.rgb(26, 26, 26));
		image = (ScaleImageView) root.findViewById(R.id.photoimage);
		switcher = (ViewSwitcher) root.findViewById(R.id.switcher);
		errot_text = (TextView) root.findViewById(R.id.error_text);
		loadProgress = (DonutProgress) root.findViewById(R.id.donut_progress);
		image.setOnClickListener ( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mOnPageListener != null) {
					mOnPageListener.onTouch();
				}
				
			}
		});
		image.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Offers saving only when the item's permissions allow download and a file has
				// been shown; returning true consumes the long press either way, so onClick does
				// not also fire.
				if(PermissionsManager.item_download(mItem.parsePermissions())&& mPath!=null){
					new BottomSlidinDialog(getActivity(), null, "取消", new SimplePopDialogCallBack(
							new Bundle()) {

						@Override
						public void OnItemClickListener(int position, String text) {
							savePictureToPhoto();
						}
					}, "保存图片").show( ((BaseActivity)getActivity()).getSupportFragmentManager(), "cancelOffine");
				}
				return true;
			}
		});
		return root;
	}
	
	// 保存照片到photo相册
	public void savePictureToPhoto() {
		// Any failure in naming, copying or adding to the album ends in the failure toast rather
		// than propagating.
		try {
			// Starts at suffix 0 so the plain name is tried first.
			String path = getSavedFileName(mItem.getName(), 0);
			FileUtils.copyFile(mPath, path);
			SystemHelper.insertToPhoto(getActivity(), path);
			ToastManager.showToast(getActivity(), "保存成功");
		} catch (Exception e) {
			e.printStackTrace();
			ToastManager.showToast(getActivity(), "保存失败");
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Same keys that onCreate reads back.
		outState.putSerializable("ItemInfo", mItem);
		outState.putSerializable("/file/representation_info", mRepertation);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loading waits until the activity exists, since loadImageItem needs it for the cache
		// lookup, the connectivity check and resources.
		loadImageItem();
	}

	/**
	 * get opening file;
	 * 
	 * @return
	 */
	public Item getPageItem() {
		return mItem;
	}

	/**
	 * 载入当前item
	 */
	protected void loadImageItem() {
		if (getActivity() == null || getActivity().isFinishing())
			return;
		// A non-null path means a cached copy exists, and it is shown without any network call.
		String path = FileUtils.getItemCache(getActivity(), mItem);
		if (path==null) {
			if (SystemHelper.isConnect(getActivity())) {
				// Reset to 0 so the later stages (onGenerating up to 40, the download from 40 to
				// 90) start from empty.
				loadProgress.setProgress(0);
				loadRepertationInfo(mItem);
			} else {
				// Offline with no cache: show the error panel and the unknown-host message
				// instead.
				loadProgress.setVisibility(View.GONE);
				errot_text.setText("文件预览失败");
				switcher.setDisplayedChild(1);
				ToastManager
						.showToast(
								getActivity(),
								getResources()
										.getString(
												com.cybezo.R.string.exception_know_host));
			}
		} else {
			showItem(path);
		}
	}

	protected abstract void loadRepertationInfo(final Item mItem);

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Background work is cancelled before the image is recycled, and image is nulled so
		// showItem no longer draws into a released view.
		if (mGetRepertation != null) {
			mGetRepertation.cancel();
			mGetRepertation = null;
		}
		if (mGetItemRepertation != null)
			mGetItemRepertation.cancel();
		if (image != null) {
			image.recycle();
			image = null;
		}
		System.gc();
	}
	
	private void showItem(String path){
		// The file must exist and the views must still be alive, because onDestroy nulls image.
		if(FileUtils.isExists(path)&&loadProgress!=null&&image!=null){
			loadSuccess(path);
		}
		
	}

	/**
	 * 获得bitmap数据
	 */
	public void getImageBitmap() {
		if (getActivity() == null)
			return;
		getRepertationItemFile();
	}
	
	/**
	 * 获取图片
	 * 
	 * @param filePath
	 */
	protected void loadSuccess(final String filePath) {
		if (filePath == null)
			return;
		// Recorded before the type check; this value is what enables the long-press save.
		mPath = filePath;
		loadProgress.setProgress(98);
		// Only files that FileTypeCheck accepts as images are shown; anything else goes to the
		// failure panel.
		if (FileTypeCheck.isImageFile(filePath)) {
			image.setImageUri(Uri.fromFile(new File(filePath)));
			image.setVisibility(View.VISIBLE);
			// Child 0 holds the image and child 1 the error panel.
			switcher.setDisplayedChild(0);
			loadProgress.setVisibility(View.GONE);
        }else{
            onGenerationFault();
        }
	}

	/**
	 * 获取经转换后的图片文件
	 */
	protected abstract void getRepertationItemFile();

	public class GetItemRepertation extends GetLocalContentItem {

		public GetItemRepertation(BaseActivity target, String url) {
			// Hosted by the page: with the activity as host, the next page's download would
			// replace this one and its result would be dropped.
			super(ImagePageFragment.this, url);
		}

		@Override
		protected Object doInBackground(Bundle values) {
			Object item;
			String fullPath = FileUtils.getFileViewerDir(getActivity(),
                    mItem.getId())
					+ "/" + FileUtils.getLocalFileName(mItem);
			// If the converted file already sits in the viewer directory, it is wrapped as a
			// finished LocalcontentItem and the inherited download is skipped.
			if (FileUtils.isExists(fullPath)) {
				item = new LocalcontentItem(mItem);
				((LocalcontentItem) item).setState(DataTypes.Transport_State.download_success
						.name());
				((LocalcontentItem) item).setPath(fullPath);
			} else {
				item = super.doInBackground(values);
			}
			return item;
		}

		@Override
		protected void onPostExecute(final Object result) {
			if (getActivity() != null) {
				// Drops results that arrive after the fragment was detached.
				if (!isAdded()) {
					return;
				}
				AppDebug.d(getFragmentTag(),
						" ==============================>>>>>>>> load item "
								+ mItem.getId());
				// Only LocalcontentItem results are handled; null or other results leave the
				// progress as it is.
				if (result != null && result instanceof LocalcontentItem) {
					LocalcontentItem content = (LocalcontentItem) result;
					if (FileUtils.isExists(content.getPath())) {
						loadSuccess(content.getPath());
					} else {
						onGenerationFault();
					}
				}
			}
		}

		@Override
		public void onStart() {
			if (getActivity() == null || getActivity().isFinishing())
				return;
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Download start pins the donut at 40, the bottom of the download range.
					loadProgress.setProgress(40);
				}
			});
		}

		@Override
		public void onProgressUpdate(long totalFinishedSize,
				long cotalfileToalSize) {
			// Arguments are swapped into the (fileSize, downloaded) order that
			// onImageProgressUpdate expects.
			onImageProgressUpdate(cotalfileToalSize, totalFinishedSize);
		}

		@Override
		public void onSuccess() {
			if (getActivity() == null || getActivity().isFinishing())
				return;
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// A finished download marks 90; loadSuccess then sets 98 before hiding the
					// donut.
					loadProgress.setProgress(90);
				}
			});
		}

	}

	/**
	 * 预览进行中
	 */
	protected void onGenerating() {
		if (getActivity() == null || getActivity().isFinishing())
			return;
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				int progress = loadProgress.getProgress();
				// Steps by 10 while below 40, so from 0 it goes 10, 20, 30, 40 and then holds
				// until the download range takes over.
				if (progress < 40) {
					progress += 10;
				}
				loadProgress.setProgress(progress);
			}
		});

	}
	/**
	 * 避免文件重名处理
	 * @param fileName
	 * @param integer
	 * @return
	 */
	protected String getSavedFileName(String fileName,int integer){
		// Builds the name, an optional "(n)" suffix and ".jpg" in the photo directory, and
		// recurses with n+1 while that file exists; if name.jpg and name(1).jpg exist, it returns
		// name(2).jpg.
		StringBuilder builder=new StringBuilder(FileUtils.getFileName(fileName));
		if(integer!=0){
			builder.append("(").append(integer).append(")");
		}
		String fullPath= FileUtils.getCybezoPhotoDir(getActivity())+"/"+builder.toString()+".jpg";
		if(FileUtils.isExists(fullPath)){
			fullPath=getSavedFileName(fileName, integer+1);
		}
		return fullPath;
	}
	
	/**
	 * 图片重设大小
	 * @param width
	 * @param height
	 */
	protected void reSizeImage(int width,int height){
		// The cast requires the image's parent to be a RelativeLayout; any other layout params
		// type throws ClassCastException.
		RelativeLayout.LayoutParams params =(RelativeLayout.LayoutParams)image.getLayoutParams();
		params.width= width;
		params.height= height;
		image.setLayoutParams(params);
	}
}
