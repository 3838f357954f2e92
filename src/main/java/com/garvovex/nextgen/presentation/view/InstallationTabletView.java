/*
 * Tablet list row for an installation. On top of the base row it shows a host or property ID, a
 * PIN field and a delete button that reports to a `DeleteConnectionListener`. Disconnected rows
 * get a disabled, dimmed connect button. The local flag alone decides whether the host and stored
 * PIN are shown. The connect click saves any visible PIN under the connection's host before the
 * base connect.
 */
package com.garvovex.nextgen.presentation.view;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.model.Installation;
import com.garvovex.nextgen.application.model.LocalConnection;
import com.garvovex.nextgen.presentation.connections.DeleteConnectionListener;
import com.garvovex.nextgen.presentation.connections.LocalModeAuthentication;

public class InstallationTabletView extends InstallationView {

    private TextView ipAddressTextView;
    /**
     * May be null. The delete click then does nothing.
     */
    private DeleteConnectionListener listener;

    private EditText localModeAdminPin;

    public InstallationTabletView(Context context, DeleteConnectionListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void initChildViews(View parent) {
        super.initChildViews(parent);
        // Reads the inherited `installation` field when clicked. That field holds whatever the
        // last `UpdateView` stored, not the value at bind time.
        parent.findViewById(R.id.delete_connection_btn).setOnClickListener(v -> {
            if (this.listener != null) {
                listener.deleteConnection(installation);
            }
        });

        ipAddressTextView = (TextView) parent.findViewById(R.id.pool_ipaddress);
        localModeAdminPin = (EditText) parent.findViewById(R.id.local_mode_admin_pin);
    }


    @Override
    public void UpdateView(Installation installation, int position, LocalConnection connection, boolean local) {
        super.UpdateView(installation, position, connection, local);

        if (installation == null) {
            return;
        }

        String txt = installation.getName();
        // A null or empty name is shown as "--".
        txt = ((txt == null) || txt.isEmpty()) ? "--" : txt;
        txt = txt.isEmpty() ? "--" : txt;
        PoolName.setText(txt);
        if (local) {
            PoolName.setTextColor(getResources().getColor(R.color.connection_local));
        } else {
            PoolName.setTextColor(getResources().getColor(R.color.connection_remote));
        }

        // The name's enabled state follows connectivity, alongside the connected or disconnected
        // icon set below.
        PoolName.setEnabled(installation.getConnected());
        if (installation.getConnected()) {

            // Focusable is turned off so the button does not take focus away from the row.
            btnConnect.setEnabled(true);
            btnConnect.setFocusable(false);
            // With a connection and the PIN field shown, saves the typed PIN under the host; then
            // connects.
            btnConnect.setOnClickListener(v -> {
                if ((connection != null) && (localModeAdminPin.getVisibility() == VISIBLE)) {
                    LocalModeAuthentication lma = new LocalModeAuthentication(getContext());
                    lma.savePasscodeForLocalProperty(connection.getHost(), localModeAdminPin.getText().toString());
                }
                connectToProperty();
            });
            btnConnect.setAlpha(1.0f);
            btnConnect.setTextColor(getResources().getColor(R.color.white));
            if (local) {
                btnConnect.setBackgroundColor(getResources().getColor(R.color.connection_local));
            } else {
                btnConnect.setBackgroundColor(getResources().getColor(R.color.connection_remote));
            }
            PoolName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.connection_connected, 0, 0, 0);
        } else {

            // Disconnected: the button is disabled and drawn at 30% alpha. Its listener is
            // cleared, so a reused row cannot connect through a stale handler.
            btnConnect.setEnabled(false);
            btnConnect.setAlpha(0.3f);
            btnConnect.setOnClickListener(null);
            btnConnect.setBackgroundColor(getResources().getColor(R.color.connection_remote));
            PoolName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.connection_disconnected, 0, 0, 0);
        }


        // Branches on `local`, not on a name match, and calls `connection.getHost()`, so callers
        // passing `local` true must supply a connection. The PIN is loaded for that host.
        if (local) {
            ipAddressTextView.setText(connection.getHost());
            LocalModeAuthentication lma = new LocalModeAuthentication(getContext());
            localModeAdminPin.setText(lma.loadPasscodeForLocalProperty(connection.getHost()));
            localModeAdminPin.setVisibility(VISIBLE);
        } else {
            ipAddressTextView.setText("ID=" + installation.getPropertyUUID());
            localModeAdminPin.setText("");
            localModeAdminPin.setVisibility(GONE);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.row_connection_tablet;
    }
}
