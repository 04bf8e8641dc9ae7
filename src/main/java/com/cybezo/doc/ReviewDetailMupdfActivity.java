/*
 * Shows a review attachment as a PDF. loadFormNet starts a GetRepertationThread subclass bound to
 * the review id. On success it downloads the generated file into the viewer directory; on failure
 * it deletes the partial file and reports a fault. onBackPressed cancels a running download and
 * deletes the viewer copy.
 */
package com.cybezo.doc;

import android.os.Bundle;

import com.cybezo.model.Item;
import com.cybezo.model.LocalcontentItem;
import com.cybezo.network.NetworkException;
import com.cybezo.transport.download.DownloadFileTool;
import com.cybezo.transport.task.GetRepertationThread;
import com.cybezo.utils.FileUtils;

public class ReviewDetailMupdfActivity extends SimpleMupdfActivity {

    protected GetReviewItemFileThread mGetReviewFile;
    protected long reviewID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so the id is set before the base setup runs.
        reviewID = getIntent().getExtras().getLong("review_id");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // The viewer file is deleted only while the thread is still alive; a finished file is
        // kept.
        if (mGetReviewFile != null && mGetReviewFile.isAlive()) {
            mGetReviewFile.cancel();
            String cache = FileUtils.getItemViewerPath(this, mItem);
            if (cache != null) {
                FileUtils.deleteFile(cache);
            }
        }
        finish();
    }

    @Override
    protected void loadFormNet() {
        // Each call starts a new thread.
        mGetReviewFile = new GetReviewItemFileThread(mItem, reviewID);
        mGetReviewFile.start();
    }

    class GetReviewItemFileThread extends GetRepertationThread {

        public GetReviewItemFileThread(Item item, long review_id) {
            super(ReviewDetailMupdfActivity.this, item, review_id);
        }

        public void cancel() {
            // Cancelling stops only the current download.
            if (mDownloadTools != null) {
                mDownloadTools.cancel();
            }
        }

        @Override
        protected void onGeneratedSuccess(LocalcontentItem item, long review_id) {
            // Progress goes to onPdfProgressUpdate; the cancel and fault callbacks do nothing
            // here.
            mDownloadTools = new DownloadFileTool(new DownloadFileTool.OnDownloadUpdateListener() {

                @Override
                public void onUpdate(long totalFinishedSize, long totalfileToalSize) {
                    onPdfProgressUpdate(totalFinishedSize, totalfileToalSize);
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onFault() {

                }
            }
            );
            downloadContentItem(item, review_id, FileUtils.getFileViewerDir(ReviewDetailMupdfActivity.this,
                    item.getId()), false);
            // onShowSuccess follows once downloadContentItem returns.
            onShowSuccess(item);
        }

        @Override
        protected void onGenerateFaule(NetworkException exception, Item item, long donot_use) {
            if (exception != null && NetworkException.NetExcep.resource_not_found.equals(exception.getExceptionType())) {
                showResourceNotFound();
            }
            // The partial file at the item's viewer path is removed before the fault is shown.
            FileUtils.deleteFile(FileUtils.getFileViewerDir(ReviewDetailMupdfActivity.this,
                            item.getId())+"/"+FileUtils.getLocalFileName(item));
            onShowFault();
        }
    }
}
