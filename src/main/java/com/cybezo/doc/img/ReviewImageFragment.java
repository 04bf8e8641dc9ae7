/*
 * Shows an image attached to a review. It follows the same request-then-download flow as the
 * default page, but adds the "review_id" from the intent extras both to the GetRepertationInfo
 * request and to the download bundle. The generating callback calls onGenerating directly, without
 * posting to the UI thread. A failed generation is shown through onResourceNotFound.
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

public class ReviewImageFragment extends  ImagePageFragment {

    /**
     * The field holds -1 until onCreate runs. Bundle.getLong returns 0 when the key is absent.
     */
    private long reviewID = -1;

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reviewID = getActivity().getIntent().getExtras().getLong("review_id");
    }
    @Override
    protected void loadRepertationInfo(Item curItem) {
        if (mItem == null) return;
        // The task is started without being stored in a field, so it cannot be reached afterwards.
        new GetRepertationInfo((BaseActivity) getActivity()
                , mItem.getId(), reviewID, curItem.getFile_version_key(),
                "image_1024") {
            @Override
            public void onErrorHandle(NetworkException e) {
                onException(e);
            }

            @Override
            public void repertationSuccess() {
                // Nothing is posted when the activity is gone or finishing.
                if(getActivity()!=null&&!getActivity().isFinishing())
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getImageBitmap();
                    }
                });
            }

            @Override
            public void generating() {
                onGenerating();
            }

            @Override
            public void repertationFault() {
                onResourceNotFound();
            }
        }.start();

    }

    @Override
    protected String getFragmentTag() {
        return  "ViewReviewDetailImageFile";
    }

    @Override
    protected void getRepertationItemFile() {
            // The download task is created once, with its directory taken from the first mItem id.
            if (mGetItemRepertation == null)
                mGetItemRepertation = new GetItemRepertation((BaseActivity) getActivity()
                        , FileUtils.getFileViewerDir(getActivity(), mItem.getId()));
            Bundle bundle = new Bundle();
            bundle.putSerializable("ItemInfo", mItem);
            // When no representation info is held, a generated jpg at image_1024 is assumed.
            if (mRepertation == null) {
                mRepertation = new DataTypes.Representation();
                mRepertation.format = "image_1024";
                mRepertation.status = DataTypes.Repertation_Status.generated.name();
                mRepertation.category = "jpg";
            }
            bundle.putSerializable("/file/representation_info", mRepertation);
            // The review id travels with the bundle, so the download task receives it next to the
            // item and the representation.
            bundle.putLong("review_id",reviewID);
            mGetItemRepertation.start(bundle);
    }
}
