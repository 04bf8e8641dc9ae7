/*
 * Uploads a profile picture from a local path to the server's /user/pic_upload endpoint as the
 * profile_pic part and reports the outcome through OnProfileUpdateListener. call() builds an
 * UploadFileTools and switches its cancel checks off. On a JSON response containing
 * profile_pic_key it passes that key to onSuccess and returns result_ok. A null response,
 * unparsable JSON, or a cancel or fault from the tool calls onFault, and the result is
 * result_exception. setOnProfileUpdateListener must be called before call(), since each of these
 * outcomes calls the listener.
 */
package com.cybezo.transport.task;

import android.content.Context;

import com.cybezo.model.DataTypes;
import com.cybezo.model.LocalcontentItem;
import com.cybezo.network.NetworkException;
import com.cybezo.transport.upload.UploadFileTools;
import com.cybezo.utils.SettingProvider;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadProfilePicTask extends BaseTransportTask {
	public interface OnProfileUpdateListener {
		public void onSuccess(String url);

		public void onFault();
	}

	protected OnProfileUpdateListener mProfileListener;

	public void setOnProfileUpdateListener(OnProfileUpdateListener listener) {
		mProfileListener = listener;
	}

	protected String mLocalpath;
	protected UploadFileTools mUploadTools;

	public UploadProfilePicTask(Context context, String local) {
		super(context);
		mLocalpath = local;
	}

	@Override
	public String getThreadKey() {
		return mLocalpath;
	}

	@Override
	public boolean cancel() {
		if (mUploadTools != null) {
			mUploadTools.cancel();
		}
		return false;
	}

	@Override
	public LocalcontentItem getLocalItem() {
		return null;
	}

	@Override
	public String call() throws Exception {
		mUploadTools = new UploadFileTools(mLocalpath, new UploadFileTools.OnUploadUpdateListener() {
			@Override
			public void onUpdate(long totalSize, long uploaded) {
			}

			@Override
			public void onCancel() {
				mProfileListener.onFault();
			}

			@Override
			public void onFault(Exception e) {
				mProfileListener.onFault();
			}
		});
		// Turns off cancel checks in the tool and its entity, so neither cancel flags nor the
		// queue's cancelled paths cut the write short or discard the result.
		mUploadTools.setShouldCancel(false);
		try {
			DataTypes.ServerAddr server = SettingProvider.getCurrentService(mContext);
			String result = mUploadTools.uploadFile(server.getServerAddr() + "/user/pic_upload", "profile_pic");
			if (result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					// Valid JSON without profile_pic_key returns result_exception and reports
					// onFault.
					if (obj.has("profile_pic_key")) {
						mProfileListener.onSuccess(obj.getString("profile_pic_key"));
						return "result_ok";
					}
					mProfileListener.onFault();
				} catch (JSONException e) {
					mProfileListener.onFault();
				}
			} else {
				mProfileListener.onFault();
			}
		} catch (NetworkException e) {
		}
		return "result_exception";
	}
}
