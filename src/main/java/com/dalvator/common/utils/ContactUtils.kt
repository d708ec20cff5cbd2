/*
 * Builds a list of phone contacts from the device contacts provider. It reads every contact, runs
 * a second query for that contact's phone numbers, and normalises each number. Only numbers that
 * end up exactly 11 characters long are kept, in a map keyed by number, so a number shared by
 * several contacts keeps the name of the last one read. Any failure, a null cursor or an empty
 * result gives null instead of a list.
 */
package com.dalvator.common.utils

import android.content.Context
import android.database.Cursor
import android.provider.ContactsContract

import com.dalvator.common.extensions.valueToList

object ContactUtils {

    fun getAllContacts(context: Context): ArrayList<PhoneContacts>? {
        try {
            val phoneContactsMap = HashMap<String, PhoneContacts>()
            // Passing null for the projection, selection and sort order reads all columns of every
            // contact.
            val cursor =
                context.contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null)
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    val userId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID))
                    val userName =
                        cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))
                    // The contact id is joined straight into the selection string, so this runs
                    // one phone query per contact.
                    val phones = context.contentResolver.query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + userId,
                        null,
                        null
                    )
                    if (phones != null) {
                        while (phones.moveToNext()) {
                            // Dashes and spaces are removed first, then every "+86" anywhere in
                            // the text; for example "+86 138-0000-0000" becomes "13800000000".
                            val number =
                                phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replace(
                                    "-",
                                    ""
                                ).replace(" ", "").replace("+86", "")
                            if (number.isNotEmpty() && number.length == 11) {
                                val phoneContacts = PhoneContacts(userName, number)
                                // A later contact with the same number overwrites the earlier
                                // entry.
                                phoneContactsMap[number] = phoneContacts
                            }
                        }
                        phones.close()
                    } else {
                        // A null phone cursor for any contact abandons the whole result.
                        return null
                    }
                }
                cursor.close()
            } else {
                return null
            }
            // The list comes from the map's values through valueToList.
            return if (phoneContactsMap.isEmpty()) null else phoneContactsMap.valueToList()
        } catch (e: Exception) {
        }
        return null
    }
}
