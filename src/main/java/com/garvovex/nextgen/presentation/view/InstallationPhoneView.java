/*
 * Phone list row for an installation. It fills the name, address lines, property ID and an admin
 * PIN field on top of the base row. `initChildViews` must run before `UpdateView`, because it
 * binds the fields the update writes. The row counts as a local-connection row when the
 * connection's name equals the displayed name. In that case the host replaces the address, and a
 * PIN stored per host is loaded. The connect button saves any visible PIN for that host before
 * asking the base class to connect.
 */
package com.garvovex.nextgen.presentation.view;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.model.Installation;
import com.garvovex.nextgen.application.model.LocalConnection;
import com.garvovex.nextgen.presentation.connections.LocalModeAuthentication;

public class InstallationPhoneView extends InstallationView {

    private TextView AddressLine1, AddressLine2, propertyId;
    private EditText localModeAdminPin;

    public InstallationPhoneView(Context context) {
        super(context);
    }

    @Override
    protected void initChildViews(View parent) {
        super.initChildViews(parent);
        AddressLine1 = (TextView) parent.findViewById(R.id.address_line1);
        AddressLine2 = (TextView) parent.findViewById(R.id.address_line2);
        propertyId = (TextView) parent.findViewById(R.id.pool_propertyID);
        localModeAdminPin = (EditText) parent.findViewById(R.id.local_mode_admin_pin);
        // Tapping the name or either address line opens the details screen. `PoolName` is set by
        // the base `initChildViews` call above, so that call must stay first.
        PoolName.setOnClickListener(v -> showDetails());
        AddressLine1.setOnClickListener(v -> showDetails());
        AddressLine2.setOnClickListener(v -> showDetails());
    }


    @Override
    public void UpdateView(Installation installation, int position, LocalConnection connection, boolean local) {
        super.UpdateView(installation, position, connection, local);

        // The base update has already stored the fields and hidden progress, so a null
        // installation leaves the widgets as they were.
        if (installation == null) {
            return;
        }

        String txt = installation.getName();
        // A null or empty name shows as "--". The matching of the connection name below compares
        // against this displayed text.
        txt = ((txt == null) || txt.isEmpty()) ? "--" : txt;
        txt = txt.isEmpty() ? "--" : txt;
        PoolName.setText(txt);
        if (local) {
            PoolName.setTextColor(getResources().getColor(R.color.connection_local));
        } else {
            PoolName.setTextColor(getResources().getColor(R.color.connection_remote));
        }
        // Applied after the local or remote color, so red wins whenever the installation is
        // disconnected.
        if (!installation.getConnected()) {
            PoolName.setTextColor(getResources().getColor(R.color.red));
        }

        String address = installation.getAddress();
        address = ((address == null) || address.isEmpty()) ? "--" : address;
        AddressLine1.setText(address);

        String cityStateZip = "--";
        String city = null;
        String state = null;
        String zip = null;
        city = installation.getCity();
        state = installation.getState();
        zip = installation.getZip();
        // All three parts must be non-empty, or the line shows "--". For example, "Springfield",
        // "IL" and "62701" become "Springfield, IL 62701".
        if ((city != null) && !city.isEmpty() && (state != null) && !state.isEmpty()
                && (zip != null) && !zip.isEmpty()) {
            cityStateZip = city + ", " + state + " " + zip;
        }
        AddressLine2.setText(cityStateZip);

        // Connected rows get a connect action. Disconnected rows get the offline label in red, and
        // a tap opens details instead of connecting.
        if (installation.getConnected()) {
            btnConnect.setText(getResources().getString(R.string.installation_connect_button));
            if (local) {
                btnConnect.setTextColor(getResources().getColor(R.color.connection_local));
            } else {
                btnConnect.setTextColor(getResources().getColor(R.color.connection_remote));
            }
            btnConnect.setFocusable(false);
            // When a connection is present and the PIN field is shown, the typed PIN is saved under
            // the connection's host before connecting, so a later bind reloads it.
            btnConnect.setOnClickListener(v -> {
                if ((connection != null) && (localModeAdminPin.getVisibility() == VISIBLE)) {
                    LocalModeAuthentication lma = new LocalModeAuthentication(getContext());
                    lma.savePasscodeForLocalProperty(connection.getHost(), localModeAdminPin.getText().toString());
                }
                connectToProperty();
            });
        } else {
            btnConnect.setText(getResources().getString(R.string.installation_offline_button));
            btnConnect.setTextColor((getResources().getColor(R.color.material_red)));
            btnConnect.setOnClickListener(v -> showDetails());
        }

        // With a null host this branch changes nothing, so address, PIN and ID keep what they
        // showed before.
        if ((connection != null) && (connection.getName() != null) && connection.getName().equals(txt)) {
            txt = connection.getHost();
            if (txt != null) {
                AddressLine1.setText(txt);
                AddressLine2.setText("");
                AddressLine2.setVisibility(GONE);
                LocalModeAuthentication lma = new LocalModeAuthentication(getContext());
                localModeAdminPin.setText(lma.loadPasscodeForLocalProperty(txt));
                localModeAdminPin.setVisibility(VISIBLE);
                propertyId.setText("");
            }
        } else {
            // Not a matching local connection: the row shows the property UUID, clears and hides
            // the PIN field, and restores the second address line.
            propertyId.setText("ID=" + installation.getPropertyUUID());
            localModeAdminPin.setText("");
            localModeAdminPin.setVisibility(GONE);
            AddressLine2.setVisibility(VISIBLE);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.row_connection;
    }
}
