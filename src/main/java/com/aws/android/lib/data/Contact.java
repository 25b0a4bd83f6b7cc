package com.aws.android.lib.data;

import java.util.ArrayList;

/**
 * A person from the device's contacts with their e-mail and postal addresses.
 */
public class Contact {

    private final String name;
    private final ArrayList<String> emails;
    private final ArrayList<String> locations;

    public Contact(String name, ArrayList<String> emails, ArrayList<String> locations) {
        this.name = name;
        this.emails = emails;
        this.locations = locations;
    }
}
