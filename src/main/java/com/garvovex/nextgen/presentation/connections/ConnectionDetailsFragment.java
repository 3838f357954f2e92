/*
 * Shows the address, owner, contact details and time zone of one installation, read from the
 * hosting intent's extras, and offers back, connect and delete actions. Values survive recreation
 * through onSaveInstanceState, which writes the same three keys that onActivityCreated reads.
 * Connecting sends an open-web-socket request to BackgroundService and hides the view. While the
 * fragment is resumed it listens on the event bus, and a connected WebSocketEvent moves on to
 * HomeActivity.
 */
package com.garvovex.nextgen.presentation.connections;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.bus.BusProvider;
import com.garvovex.nextgen.application.bus.events.WebSocketEvent;
import com.garvovex.nextgen.application.model.Installation;
import com.garvovex.nextgen.application.model.LocalConnection;
import com.garvovex.nextgen.presentation.home.HomeActivity;
import com.garvovex.nextgen.service.BackgroundService;
import com.squareup.otto.Subscribe;

public class ConnectionDetailsFragment extends BaseConnectionFragment {

    private TextView AddressLine1;
    private TextView AddressLine2;
    private TextView OwnerName;
    private TextView PhoneNumber;
    private TextView EmailAddress;
    private TextView TimeZone;
    private Button btnDelete;
    private Button btnConnect;
    private Button button_back_to_connections;

    /**
     * Both come from the bundle. installation drives the displayed fields and the remote connect,
     * and connection supplies host and port when groupNumber is 0.
     */
    private Installation installation;
    private LocalConnection connection;

    /**
     * Indexed by the stored offset plus 12, so its 24 entries cover offsets -12 to 11.
     */
    private String[] timeZones = {"FST", "SST", "TST", "AKST", "PST", "MST", "CST", "EST", "BRT", "GST", "EGT", "GMT", "DFT", "CEST", "AST", "AMT", "PKT", "BST", "CXT", "CST", "EIT", "AEST", "BST", "FJT"};
    /**
     * Group read from the bundle: 1 allows the delete button under the rules below, and 0 makes
     * connectToProperty use the local host and port.
     */
    private int groupNumber;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_connections_detail, container, false);

        AddressLine1 = (TextView) rootView.findViewById(R.id.address_line1);
        AddressLine2 = (TextView) rootView.findViewById(R.id.address_line2);
        OwnerName = (TextView) rootView.findViewById(R.id.owner_name);
        TimeZone = (TextView) rootView.findViewById(R.id.time_zone);
        PhoneNumber = (TextView) rootView.findViewById(R.id.phone);
        EmailAddress = (TextView) rootView.findViewById(R.id.email);
        btnDelete = (Button) rootView.findViewById(R.id.btn_remove);
        btnConnect = (Button) rootView.findViewById(R.id.btn_connect);
        button_back_to_connections = (Button) rootView.findViewById(R.id.button_back_to_connections);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle;

        // Extras are read from the intent on first creation and from the saved state after
        // recreation.
        bundle = savedInstanceState != null ? savedInstanceState : getActivity().getIntent().getExtras();
        {
            // If neither saved state nor extras exist, nothing is read; installation then stays
            // null and no details are filled in.
            if (bundle != null) {
                installation = (Installation) bundle.getSerializable("Installation");
                connection = (LocalConnection) bundle.getSerializable("Connection");
                groupNumber = bundle.getInt("Group");
            }
        }


        if (installation != null) {
            String HouseNumber = installation.getAddress();
            // Each empty or null field shows "--" rather than a blank.
            if (HouseNumber == null || HouseNumber.isEmpty()) {
                HouseNumber = "--";
            }
            AddressLine1.setText(HouseNumber);
            String City = installation.getCity();
            String state = installation.getState();
            String Zip = installation.getZip();
            String combinedAddress = "";

            // The second line needs all three parts; if any is empty it shows "--" instead of a
            // partial address.
            if (City != null && !City.isEmpty() &&
                    state != null && !state.isEmpty() &&
                    Zip != null && !Zip.isEmpty()) {
                combinedAddress = City + ", " + state + " " + Zip;
            } else {
                combinedAddress = "--";
            }
            AddressLine2.setText(combinedAddress);

            String Name = installation.getOwnerName();
            if (Name == null || Name.isEmpty()) {
                Name = "--";
            }
            OwnerName.setText(Name);

            String Phone = installation.getPhone();
            if (Phone == null || Phone.isEmpty()) {
                Phone = "--";
            }
            PhoneNumber.setText(Phone);

            String Email = installation.getEmail();
            if (Email == null || Email.isEmpty()) {
                Email = "--";
            }
            EmailAddress.setText(Email);

            // A time zone that does not parse, or lies outside -12 to 11, counts as 0.
            int Timezone = 0;
            try {
                // Integer.parseInt also throws NumberFormatException on a null string, so a
                // missing time zone falls to 0 as well.
                Timezone = Integer.parseInt(installation.getTimeZone());
            } catch (NumberFormatException ex) {
            }
            if (Timezone < -12 || Timezone > 11) {
                Timezone = 0;
            }
            Timezone = Timezone + 13;
            // Example: "-5" becomes -5 + 13 = 8 and shows timeZones[7], "EST"; an unparseable
            // value becomes 0 + 13 = 13 and shows timeZones[12].
            TimeZone.setText(timeZones[Timezone - 1]);


            if (1 == groupNumber) {
                // Delete is offered only in group 1, and then only if the installation has more
                // than one admin or its access token differs from "UFFFE".
                if ((installation.getTotalAdmins() > 1) || !installation.getAccessToken().equals("UFFFE")) {
                    btnDelete.setOnClickListener(v -> confirmDeleteProperty(installation));
                }
                else {
                    btnDelete.setVisibility(View.GONE);
                }
            } else {
                btnDelete.setVisibility(View.GONE);
            }
            if (installation.getConnected()) {
                btnConnect.setOnClickListener(v -> connectToProperty());
            } else {
                btnConnect.setText(getResources().getString(R.string.installation_offline_button));
                btnConnect.setTextColor(getResources().getColor(R.color.material_red));
            }
            // Whatever the branches above set, both buttons end up disabled and hidden here.
            btnConnect.setEnabled(false);
            btnConnect.setVisibility(View.GONE);
            btnDelete.setEnabled(false);
            btnDelete.setVisibility(View.GONE);
        }

        // Back finishes the hosting activity rather than popping this fragment.
        button_back_to_connections.setOnClickListener(v -> getActivity().finish());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("Installation", installation);
        outState.putSerializable("Connection", connection);
        outState.putInt("Group", groupNumber);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so bus events reach this fragment only
        // while it is resumed.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        BusProvider.getInstance().unregister(this);
        super.onPause();
    }


    @Subscribe
    public void webSocketEventAvailable(final WebSocketEvent event){
        // Only a non-null event that reports a connection leads on to HomeActivity; a disconnect
        // event is ignored.
        if (event!=null && event.isConnected()){
            Intent intent = new Intent(getContext(), HomeActivity.class);
            startActivity(intent);
            finish();
        }
    }

    public void connectToProperty() {
        Intent intent = new Intent(getContext(), BackgroundService.class);
        intent.setAction("com.garvovex.nextgen.action.OPEN_WEB_SOCKET");
        if (groupNumber == 0) //local; no UUID
        {
            intent.putExtra("com.garvovex.nextgen.extra.IP_ADDRESS", connection.getHost());
            intent.putExtra("com.garvovex.nextgen.extra.PORT", connection.getPort());

        } else {
            // Remote connections send the account token and the property UUID instead of a host
            // and port.
            intent.putExtra("com.garvovex.nextgen.extra.TOKEN", getAccount().getToken());
            intent.putExtra("com.garvovex.nextgen.extra.PROPERTY", installation.getPropertyUUID());
        }
        startService(intent);
        // The view is hidden once the request is sent, and the bus handler moves on when the
        // socket reports connected.
        rootView.setVisibility(View.GONE);
    }


    private int getImageResource(String pictureName) {
        String drawableName = String.format(pictureName.substring(0, pictureName.length() - 4));
        return getContext().getResources().getIdentifier(drawableName, "drawable", getContext().getPackageName());
    }
}
