/*
 * Callback the connections adapter uses to request deletion of a remote installation.
 */
package com.garvovex.nextgen.presentation.connections;

import com.garvovex.nextgen.application.model.Installation;

public interface DeleteConnectionListener {
    void deleteConnection(Installation installation);
}
