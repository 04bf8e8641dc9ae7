/*
 * Reuses the contact picker but always fetches contacts with includeDisable forced to true,
 * whatever flag the caller passes.
 */
package com.cybezo.collab;

import com.cybezo.contacts.AddContactsActivityNew;
import com.cybezo.model.DataTypes;

public class AddCollaberActivity extends AddContactsActivityNew{
    @Override
    protected DataTypes.ContactsItemBundle updateContactListFromNet(String keyWord, boolean includeDisable) {
        return super.updateContactListFromNet(keyWord, true);
    }
}
