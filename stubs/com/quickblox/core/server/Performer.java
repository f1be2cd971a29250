// Stand-in for the QuickBlox SDK (not served): a request to run.
package com.quickblox.core.server;

import com.quickblox.core.QBEntityCallback;

/**
 * This stub has only the async call, whereas the SDK's Performer also has a blocking perform().
 */
public interface Performer<T> {
    void performAsync(QBEntityCallback<T> callback);
}
