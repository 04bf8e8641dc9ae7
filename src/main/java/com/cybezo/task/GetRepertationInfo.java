/*
 * Thread that polls the server until the representation of one file version reaches a final state.
 * run queries through NetworkManager, using the review variant when the review id is above 0, and
 * ends on the first final result. A null reply or a generating_failed or file_not_in_final_storage
 * status calls repertationFault, while a generated status calls repertationSuccess; each sets
 * hasRepertationed. Any other status calls generating and waits 2 seconds before asking again.
 * Network errors are passed to onErrorHandle, and all callbacks are called from run, so on this
 * thread once start is used.
 */
package com.cybezo.task;

import com.cybezo.baseutils.AppDebug;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.DataTypes;
import com.cybezo.network.ExceptionHandleCallBack;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;

public abstract class GetRepertationInfo extends Thread {
    /**
     * Public and set true on every final result; setting it from outside also stops the loop at
     * its next check.
     */
    public boolean hasRepertationed=false;
    private long mItemID;
    private String mFile_version_key;
    private String mKind;
    /**
     * -1 means no review; only values above 0 select the review query.
     */
    private long mReviewID=-1;
    private BaseActivity mContext;
    /**
     * Volatile so a cancel from another thread is seen by the polling loop, which checks it before
     * each query and before each wait.
     */
    protected volatile boolean canceled;
    /**
     * Does not interrupt a query or a wait in progress; the loop stops at its next check, and a
     * final result that arrives meanwhile still reaches its callback.
     */
    public void cancel(){
        canceled=true;
    }
    public GetRepertationInfo(BaseActivity context, long mItemID, String file_version_key, String kind) {
        this(context,mItemID,-1, file_version_key, kind) ;
    }
    public GetRepertationInfo(BaseActivity context,long mItemID,long reviewID, String file_version_key, String kind) {
        this.mItemID = mItemID;
        this.mContext=context;
        this.mFile_version_key=file_version_key;
        this.mReviewID=reviewID;
        this.mKind=kind;
    }
    /**
     * Empty hook called before each 2 second wait while the representation is still being
     * generated.
     */
    public void generating(){

    }
    public abstract void repertationFault();
    public abstract void repertationSuccess();
    public abstract void onErrorHandle(NetworkException e);
    @Override
    public void run() {
        while (!hasRepertationed&&!canceled){
            DataTypes.Representation representation;
            if(mReviewID>0) {
                representation=NetworkManager.getInstance(mContext).representation(mItemID,mReviewID, mFile_version_key,mKind,new ExceptionHandleCallBack() {
                    @Override
                    public boolean handleException(NetworkException networkException) {
                        GetRepertationInfo.this.onErrorHandle(networkException);
                        return true;
                    }
                });
            }else {
                representation=NetworkManager.getInstance(mContext).representationfile(mItemID, mFile_version_key,mKind,new ExceptionHandleCallBack() {
                    @Override
                    public boolean handleException(NetworkException networkException) {
                        GetRepertationInfo.this.onErrorHandle(networkException);
                        return true;
                    }
                });
            }
            AppDebug.d("GetRepertationInfo", " ===========================>>>>>> representation.status " + representation);

            // A null reply counts as a failure and ends polling without a retry.
            if (representation == null) {
                repertationFault();
                hasRepertationed = true;
                break;
            } else {
                AppDebug.d("GetRepertationInfo", " ===========================>>>>>> representation.status " + representation.status + " mFile_version_key " + mFile_version_key);
                // Both statuses are treated as a failed generation.
                if (DataTypes.Repertation_Status.generating_failed.name().equals(representation.status) ||
                        DataTypes.Repertation_Status.file_not_in_final_storage.name().equals(representation.status)) {
                    DataTypes.Representation mRepresentation = new DataTypes.Representation();
                    mRepresentation.status = DataTypes.Repertation_Status.generating_failed.name();
                    repertationFault();
                    hasRepertationed = true;
                    break;
                } else if (DataTypes.Repertation_Status.generated.name().equals(representation.status)) {
                    repertationSuccess();
                    hasRepertationed = true;
                    break;
                } else {
                    // 仍在生成中，稍后再次查询
                    if(!canceled) {
                        generating();
                        try {
                            // An interrupt during the wait is only logged, so the next query
                            // follows at once unless cancelled.
                            sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

}
