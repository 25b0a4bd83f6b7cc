package com.aws.android.lib.data;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;

import com.aws.android.tsunami.log.LogImpl;

import java.util.ArrayList;

/**
 * * This class loads contacts from the contacts provider.
 */
public class ContactRequest {

	/**
	 * Columns are read by index, so this order is relied on: 0 is the person id, 1 the name and 2
	 * the primary e-mail column.
	 */
	private static final String[] PROJECTION = new String[] { "_id",
			"name",
			"primary_email", 
	};

	/**
	 * Also read by index: 1 is the method data and 2 its kind, which decides whether the data goes
	 * to e-mails or locations.
	 */
	private static final String[] CONTACT_PROJECTION = new String[] {
		"_id", "data",
		"kind"
	};

	/**
	 * * This method loads contacts with their e-mail and postal addresses from
	 * the android content provider and returns them.
	 */
	public static ArrayList<Contact> getContacts(Activity activity) {
		LogImpl.getLog().info("Contacts - Load from content provider");
		ArrayList<Contact> results = new ArrayList<Contact>();

		try {
			Uri mContacts = Contacts.People.CONTENT_URI;

			Cursor managedCursor = activity.managedQuery(mContacts, PROJECTION,
					null, null, null);
			if (managedCursor != null) {

				while (managedCursor.moveToNext()) {
					String name = managedCursor.getString(1);
					LogImpl.getLog().debug(
							"Contacts - name  ( " + managedCursor.getInt(0)
							+ " ) : " + managedCursor.getInt(2));

					// Now get the contact methods (e-mail and postal addresses)
					Uri mEmail = Contacts.ContactMethods.CONTENT_URI;

					ArrayList<String> emails = new ArrayList<String>();
					ArrayList<String> locations = new ArrayList<String>();

					Cursor emailCursor = activity.managedQuery(mEmail,
							CONTACT_PROJECTION, getContactWhereClause(managedCursor
									.getInt(0)), null, null);
					if (emailCursor != null) {
						while (emailCursor.moveToNext()) {
							String data = emailCursor.getString(1);
							int kind = emailCursor.getInt(2);
							LogImpl.getLog().debug(
									"Contacts - " + name + ": " + data);
							// kind 1 is an e-mail address, kind 2 a postal address
							if (kind == 1) {
								emails.add(data);
							} else if (kind == 2) {
								locations.add(data);
							}
						}
					} else {
						LogImpl.getLog().info(
						"Contacts - Email cursor is null");
					}

					// Every person yields a Contact, even one with no e-mails or addresses, whose
					// lists are then empty.
					Contact c = new Contact(name, emails, locations);
					results.add(c);
					if (emailCursor != null) {
						emailCursor.close();
					}
				}
			} else {
				LogImpl.getLog().info("Contacts - Managed cursor is null");
			}
		} catch (Exception e) {
			// Any failure is only logged, so the caller gets the contacts gathered so far,
			// possibly an empty list.
			LogImpl.getLog().error(
					"Contacts Error - Error loading from content provider -"
					+ e.getMessage());
		}
		return results;
	}

	// utility function to create the where clause filter
	private static final String getContactWhereClause(int id) {
		// Limits contact methods to one person, e.g. id 7 gives "person=7".
		return "person=" + id;

	}

}
