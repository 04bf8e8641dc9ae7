/*
 * Runs a server-side search as an Android Filter. performFiltering runs off the UI thread, sends
 * the lower-cased query with a page number and wraps the returned bundle in FilterResults.
 * Subclasses choose the page by overriding getPageNumber, which defaults to 1.
 */
package com.cybezo.file;

import android.widget.Filter;

import com.cybezo.framework.BaseActivity;
import com.cybezo.model.DataTypes;
import com.cybezo.network.ExceptionHandleCallBack;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;

public abstract class BaseFileFilter extends Filter {
    private BaseActivity mContext;

    public BaseFileFilter(BaseActivity context) {
        this.mContext = context;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        return performFiltering(constraint, getPageNumber());
    }

    protected FilterResults performFiltering(CharSequence constraint, int pageNum) {
        FilterResults results = new FilterResults();
        // A null or empty query returns results with count 0 and no values, and makes no network
        // call.
        if (constraint == null || "".equals(constraint)
                || constraint.length() == 0) {
            return results;
        }
        String filterString = constraint.toString().toLowerCase();
        // The callback returns true for every NetworkException; if the search then yields null,
        // the results get count 0.
        DataTypes.SearchResultBundle mResult = NetworkManager.getInstance(mContext).search(filterString, pageNum, new ExceptionHandleCallBack() {
            @Override
            public boolean handleException(NetworkException e) {
                return true;
            }
        });
        if (mResult != null) {
            results.values = mResult;
            // Count is the number of items on this page when items is present, and the server's
            // total num_found otherwise.
            results.count = (mResult.items != null ? mResult.items.length
                    : mResult.num_found);
        } else {
            results.values = null;
            results.count = 0;
        }
        return results;
    }

    protected int getPageNumber() {
        return 1;
    }

}
