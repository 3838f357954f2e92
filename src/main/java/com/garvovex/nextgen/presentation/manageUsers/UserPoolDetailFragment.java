/*
 * Fills the pool detail layout from a PoolUserDetails passed as JSON in the ARG_USER_JSON
 * argument. onCreate decodes the argument once, and onCreateView copies each field into its
 * TextView. A missing name, phone or email shows as an empty string, and a missing address shows
 * as "--". Each assignment sits in its own try block, so a null user leaves that field as the
 * layout set it while the other fields still fill in. The cancel text navigates up to
 * UserListActivity.
 */
package com.garvovex.nextgen.presentation.manageUsers;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garvovex.nextgen.R;
import com.garvovex.nextgen.data.model.PoolUserDetails;

public class UserPoolDetailFragment extends Fragment {

    /**
     * Same key the activity uses for its intent extra, which it forwards unchanged as this
     * argument.
     */
    public static final String ARG_USER_JSON = "user_json";

    private TextView poolName;
    private TextView ownerName;
    private TextView phone;
    private TextView addressLine1;
    private TextView addressLine2;
    private TextView email;
    private TextView installationId;
    private TextView timeZone;
    private Button btnConnect;
    private Button btnRemove;
    private ImageView timeZoneImage;

    private PoolUserDetails user;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without the argument, user stays null and each assignment below falls into its catch.
        if (getArguments().containsKey(ARG_USER_JSON)) {
            user =  new Gson().fromJson(getArguments().getString(ARG_USER_JSON), PoolUserDetails.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pool_detail, container, false);

        poolName = (TextView)rootView.findViewById(R.id.pool_name);
        addressLine1 = (TextView)rootView.findViewById(R.id.address_line1);
        addressLine2 = (TextView)rootView.findViewById(R.id.address_line2);
        ownerName = (TextView)rootView.findViewById(R.id.owner_name);
        phone = (TextView)rootView.findViewById(R.id.phone);
        email = (TextView)rootView.findViewById(R.id.email);

        btnConnect = (Button)rootView.findViewById(R.id.btn_connect);
        btnRemove = (Button)rootView.findViewById(R.id.btn_remove);

        try {
            poolName.setText(user.poolName == null ? "" : user.poolName);
        }catch(Exception e) {

        }
        try {
            ownerName.setText(user.ownerName == null ? "" : user.ownerName);
        }catch(Exception e) {

        }
        try {
            phone.setText(user.phone == null ? "" : user.phone);
        }catch(Exception e) {

        }
        try {
            email.setText(user.email == null ? "" : user.email);
        }catch(Exception e) {

        }

        try {
            addressLine1.setText(user.address == null ? "--" : user.address);
        }catch(Exception e) {

        }
        try {
            // All three parts must be present. For example, city Austin, state TX and zip 78701
            // give "Austin, TX 78701", and a null zip gives "--".
            addressLine2.setText( (user.city == null || user.state == null || user.zip == null) ? "--" : (user.city + ", " + user.state + " " + user.zip));
        }catch(Exception e) {

        }

        try {
            // The pool name becomes the action bar title; a failure, such as the activity having
            // no action bar, is ignored.
            getActivity().getActionBar().setTitle(user.poolName);
        }
        catch(Exception e)
        {

        }



        TextView cancel = (TextView)rootView.findViewById(R.id.cancel_btn);
        // Cancel leaves for the user list rather than for the pool list.
        cancel.setOnClickListener(view -> {getActivity().navigateUpTo(new Intent(getActivity(), UserListActivity.class));});




        return rootView;
    }
}
