/*
 * Host callback that the connections list calls to reload data on swipe.
 */
package com.garvovex.nextgen.presentation.connections;

public interface RefreshListener {
    void refreshData();
}
