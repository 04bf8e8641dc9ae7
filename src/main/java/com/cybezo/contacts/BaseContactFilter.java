/*
 * Runs a contact search on a Filter's worker thread for a non-empty constraint. The constraint is
 * lowercased and sent to NetworkManager.searchContacts for the page given by getPageNumber, which
 * returns 1 unless a subclass overrides it. The resulting bundle is packed into FilterResults.
 * Subclasses must supply publishResults and decide how to show the bundle.
 */
package com.cybezo.contacts;

import android.widget.Filter;

import com.cybezo.framework.BaseActivity;
import com.cybezo.model.DataTypes;
import com.cybezo.network.ExceptionHandleCallBack;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;

public abstract class BaseContactFilter extends Filter {
    private BaseActivity mContext;

    public BaseContactFilter(BaseActivity context) {
        mContext = context;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        // Delegates to the two-argument form, so a subclass can fetch a different page either by
        // overriding getPageNumber or by calling that form directly.
        return performFiltering(constraint, getPageNumber());
    }

    protected FilterResults performFiltering(CharSequence constraint, int pageNumber) {
        FilterResults results = new FilterResults();
        // For a null or empty constraint the results keep FilterResults' defaults: null values and
        // count 0.
        if (constraint != null && constraint.length() != 0) {
            String prefix = constraint.toString().toLowerCase();
            DataTypes.ContactsItemBundle mResult = null;
            if (prefix != null && !"".equals(prefix)) {
                mResult = NetworkManager.getInstance(mContext).searchContacts(prefix, true, false, pageNumber, new ExceptionHandleCallBack() {
                    @Override
                    public boolean handleException(NetworkException e) {
                        return false;
                    }
                });
            }
            results.values = mResult;
            if (mResult != null) {
                // Prefers the size of the returned list; if the bundle carries no list, the count
                // falls back to its contacts_count field.
                results.count = mResult.contacts != null ? mResult.contacts.size() : mResult.contacts_count;
            } else
                results.count = 0;
        }
        return results;
    }

    protected int getPageNumber() {
        return 1;
    }
}
