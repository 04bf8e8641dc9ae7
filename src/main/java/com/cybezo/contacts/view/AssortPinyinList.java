/*
 * Groups contacts under an index heading by giving the HashList a KeySort whose key for each
 * contact comes from getFirstChar. Group contacts get "群组", other contacts get their stored first
 * letter, and contacts with no letter stored get "#".
 */
package com.cybezo.contacts.view;

import com.cybezo.model.Contact;
import com.cybezo.model.HashList;
import com.cybezo.model.KeySort;

public class AssortPinyinList {
	private HashList<String,Contact> hashList;
	public AssortPinyinList(){
		hashList = new HashList<String,Contact>(new KeySort<String,Contact>(){
			public String getKey(Contact value) {
				return getFirstChar(value);
			}
		});
	}
	
	public String getFirstChar(Contact contact){
		String first = "#";
		if(contact.is_group()){
			
			first = "群组";

		}else{
			
			// A null letter keeps the "#" default. Any other value, including an empty string, is
			// used as given.
			if(contact.getName_first_letter() != null){
			
				first = contact.getName_first_letter();

                }
		}
		
		return first;
	}
	
	public HashList<String,Contact> getHashList(){
		return hashList;
	}
}
