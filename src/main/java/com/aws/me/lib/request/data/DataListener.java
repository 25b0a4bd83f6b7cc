package com.aws.me.lib.request.data;

import com.aws.me.lib.data.Data;

/**
 * Registered with the {@link DataManager} to receive each piece of data that a finished request
 * which is not hidden has loaded.
 */
public interface DataListener {

    void dataReceived(Data data);
}
