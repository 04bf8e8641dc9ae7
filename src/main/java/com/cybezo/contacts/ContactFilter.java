/*
 * Filters contacts through a network search and hands the matches to the subclass through
 * postResult. A null or empty constraint yields null results, and publishResults then posts the
 * list given to the constructor. Otherwise handleFilter searches for the lowercased text and
 * returns a Contact array, which publishResults wraps in a List before posting.
 */
package com.cybezo.contacts;

import android.widget.Filter;

import com.cybezo.framework.BaseActivity;
import com.cybezo.model.Contact;
import com.cybezo.model.DataTypes;
import com.cybezo.network.ExceptionHandleCallBack;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;

import java.util.Arrays;
import java.util.List;

public abstract class ContactFilter extends Filter {
	protected  BaseActivity mContext;
    protected List<Contact> mOriginList;



    public ContactFilter(BaseActivity context,List<Contact> originList){ 
    	mContext=context;	
        this.mOriginList=originList;
    } 
    
    @Override 
    protected FilterResults performFiltering(CharSequence constraint) {
    	FilterResults results=null;
        // Returning null here is the signal publishResults uses to restore the original list.
        if(constraint != null && constraint.length()!=0){
        	String prefix=constraint.toString().toLowerCase();
        	results=handleFilter(prefix);
        }
    	return results;
    }
    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
    	if(results!=null){
    		// The cast holds only while handleFilter keeps values as a Contact[]; an override must
    		// keep that type. Arrays.asList gives a fixed-size list backed by the array.
    		Contact[] arrays=(Contact[]) results.values;
    		postResult(Arrays.asList(arrays));
    	}else {
    		postResult(mOriginList);
		}
    }
    protected abstract  void  postResult( List<Contact> contacts);
    protected FilterResults handleFilter(String prefix){
    	FilterResults result= new FilterResults();
    	// Starts as an empty array with count 0, so a failed search or a bundle without a list
    	// posts an empty result rather than the original list.
    	result.values=new Contact[0];
    	DataTypes.ContactsItemBundle mResult=NetworkManager.getInstance(mContext).searchContacts(prefix, true, false, new ExceptionHandleCallBack() {
			@Override
			public boolean handleException(NetworkException e) {
				return true;
			}
		});
    	if(mResult!=null&&mResult.contacts!=null){
    		result=new FilterResults();
    		// Example: a search returning 3 contacts gives count 3 and a 3-element array.
    		result.count=mResult.contacts.size();
    		result.values=mResult.contacts.toArray(new Contact[0]);
    	}
    	return result;
    }

}
