/*
 * Shows an image item as a page by asking the server, through GetRepertationInfo, for its
 * "image_1024" representation. When the server reports success, the bitmap is loaded on the UI
 * thread. While the representation is still being generated, onGenerating reports progress. A
 * failed generation goes to onGenerationFault and network errors go to onException.
 * getRepertationItemFile then fetches the rendered file into the item's viewer directory through
 * GetItemRepertation.
 */
package com.cybezo.doc.img;

import android.os.Bundle;

import com.cybezo.doc.ImagePageFragment;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.DataTypes;
import com.cybezo.model.Item;
import com.cybezo.network.NetworkException;
import com.cybezo.task.GetRepertationInfo;
import com.cybezo.utils.FileUtils;

public class DefaultImagePageFragment extends ImagePageFragment {


    @Override
    protected void loadRepertationInfo(Item curItem) {
        // Without a current item there is no id to ask for, so no request is started.
        if (mItem == null) return;
        // The task is kept in mGetRepertation, so it stays reachable after start.
        mGetRepertation = new GetRepertationInfo((BaseActivity) getActivity(), mItem.getId(), curItem.getFile_version_key(),
                "image_1024") {
            @Override
            public void onErrorHandle(NetworkException e) {
                onException(e);
            }

            @Override
            public void repertationSuccess() {
                // The callback can arrive after the activity has closed, so nothing is posted to a
                // missing or finishing activity.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getImageBitmap();
                        }
                    });
                }

            }

            @Override
            public void generating() {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onGenerating();
                        }
                    });

                }
            }

            @Override
            public void repertationFault() {
                onGenerationFault();
            }
        };
        mGetRepertation.start();
    }
    @Override
    protected void getRepertationItemFile(){
            // The download task is created once and reused on later calls, so its target directory
            // comes from the mItem id at the first call.
            if (mGetItemRepertation == null)
                mGetItemRepertation = new GetItemRepertation((BaseActivity) getActivity()
                        , FileUtils.getFileViewerDir(getActivity(), mItem.getId()));
            Bundle bundle = new Bundle();
            bundle.putSerializable("ItemInfo", mItem);
            // When no representation info is held, a default describing a generated jpg at
            // image_1024 is sent in its place.
            if (mRepertation == null) {
                mRepertation = new DataTypes.Representation();
                mRepertation.format = "image_1024";
                mRepertation.status = DataTypes.Repertation_Status.generated.name();
                mRepertation.category = "jpg";
            }
            bundle.putSerializable("/file/representation_info", mRepertation);
            mGetItemRepertation.start(bundle);
    }

    @Override
    protected String getFragmentTag() {
        return "DefaultImagePageFragment";
    }

}
