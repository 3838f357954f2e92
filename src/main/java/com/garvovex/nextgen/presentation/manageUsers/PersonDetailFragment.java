/*
 * Renders one user's email, status and permission group, and lets the group be changed when the
 * user is not the logged-in one. The user arrives as JSON in the fragment arguments. Security
 * tokens come from the activity's database, are refreshed through BackgroundService and are
 * reloaded into the spinner whenever the database notifies dataSetObserver. setEditMode switches
 * between read-only text and an editable spinner with save and cancel buttons. Saving sends an
 * EDIT_USER request only when the chosen group differs from the current one.
 */
package com.garvovex.nextgen.presentation.manageUsers;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.data.PreferenceSettings;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.data.model.PropertyUser;
import com.garvovex.nextgen.presentation.NextGenActivity;
import com.garvovex.nextgen.presentation.adapter.EntityDropDownAdapter;
import com.garvovex.nextgen.service.BackgroundService;

import java.util.List;

import timber.log.Timber;

public class PersonDetailFragment extends Fragment {
    public static final String ARG_USER_JSON = "user_json";
    private PropertyUser user;
    private PreferenceSettings settings;
    private boolean editable;
    private boolean editMode;
    private LinearLayout actionButtons;
    private TextView userEmail;
    private TextView userStatus;
    private Spinner userPermGroupSpinner;
    private TextView userPermGroupText;
    private TextView cancelBtn;
    private Button editButton;
    private Button sendInviteButton;
    private EntityDropDownAdapter spinnerArrayAdapter;
    private List<Entity> allTokens;
    /**
     * Each database change is posted to the main looper so the spinner refresh runs on the UI
     * thread.
     */
    private DataSetObserver dataSetObserver = new DataSetObserver() {
        Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void onChanged() {
            super.onChanged();

            handler.post(() -> updateView());
        }

    };


    public PersonDetailFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() must be non-null. When ARG_USER_JSON is missing, user stays null and
        // onCreateView returns the bare layout.
        if (getArguments().containsKey(ARG_USER_JSON)) {
            Gson gson = new Gson();
            user = gson.fromJson(getArguments().getString(ARG_USER_JSON),PropertyUser.class);
            // editing stays disabled unless the shown user is not the logged-in one
            editable=false;
        }


        spinnerArrayAdapter = new EntityDropDownAdapter(getActivity());
        allTokens = ((NextGenActivity) getActivity()).getDB().getAllTokens();
        getTokens();


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_person_detail, container, false);

        actionButtons = (LinearLayout) rootView.findViewById(R.id.action_btn_group);
        editButton = (Button) rootView.findViewById(R.id.edit_user);
        userEmail = (TextView) rootView.findViewById(R.id.user_email);
        userStatus = (TextView) rootView.findViewById(R.id.user_status);
        userPermGroupSpinner = (Spinner) rootView.findViewById(R.id.user_perm_group_spinner);
        userPermGroupText = (TextView) rootView.findViewById(R.id.user_perm_group_text);
        spinnerArrayAdapter.addAll(allTokens);
        userPermGroupSpinner.setAdapter(spinnerArrayAdapter);



        // Without a user the method returns before any listener is set and before setEditMode
        // runs, so the buttons do nothing.
        if (user != null) {
            userEmail.setText(user.userName);
            userStatus.setText(user.details.getStatus());

        }else{
            Timber.e("user is null!");
            return rootView;
        }

        settings = PreferenceSettings.getInstance(getActivity());
        // For example, when the logged-in username differs from user.userName, the spinner and
        // edit button are shown. When viewing your own account, the security level appears as
        // plain text.
        if(!settings.getUsername().equals(user.userName)){
            editable = true;
        }


        cancelBtn = (TextView) rootView.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(view -> {
            setEditMode(false);
        });
        sendInviteButton = (Button) rootView.findViewById(R.id.send_invite_button);
        sendInviteButton.setOnClickListener(view -> {

            Intent intent = new Intent(getActivity(), BackgroundService.class);
            // A request is sent only when a group is selected and its name differs from
            // user.details.getSecurityLevel(). The request and the in-memory level both carry the
            // group's object name. In either case edit mode ends and the list is shown.
            if(userPermGroupSpinner.getSelectedItem() != null && !((Entity) userPermGroupSpinner.getSelectedItem()).getName().equals(user.details.getSecurityLevel())){
                String perm = ((Entity) userPermGroupSpinner.getSelectedItem()).getObjectName();
                intent.setAction("EDIT_USER");
                intent.putExtra("EMAIL", userEmail.getText().toString());
                intent.putExtra("PERM_GROUP", perm);
                user.details.setSecurityLevel(((Entity) userPermGroupSpinner.getSelectedItem()).getObjectName());
                getActivity().startService(intent);
            }
            setEditMode(false);
            getActivity().navigateUpTo(new Intent(getActivity(),UserListActivity.class));
        });
        editButton.setOnClickListener(view -> setEditMode(true));

        // updateUserToken runs while editMode is still false, so the spinner starts on the user's
        // current group.
        updateUserToken();
        setEditMode(false);

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((NextGenActivity) getActivity()).getDB().registerObserver(dataSetObserver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ((NextGenActivity) getActivity()).getDB().unregisterObserver(dataSetObserver);
    }

    /**
     * In the editable case the group text is hidden and the spinner stays visible. The spinner is
     * enabled only in edit mode, and either the edit button or the cancel button is shown.
     * editMode is stored before updateUserToken runs, so the selection is not moved back to the
     * stored level while editing. In the read-only case the spinner and buttons are hidden and the
     * security level is shown as text.
     */
    private void setEditMode(boolean bool){
        if(editable) {
            actionButtons.setVisibility(View.VISIBLE);
            userPermGroupText.setVisibility(View.GONE);
            editMode = bool;
            updateUserToken();
            if(bool){
                cancelBtn.setVisibility(View.VISIBLE);
                userPermGroupSpinner.setEnabled(bool);
                editButton.setVisibility(View.GONE);
            }else {
                editButton.setVisibility(View.VISIBLE);
                userPermGroupSpinner.setEnabled(bool);
                cancelBtn.setVisibility(View.GONE);
            }
        }else{
            userPermGroupSpinner.setVisibility(View.GONE);
            actionButtons.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
            userPermGroupText.setText(user.details.getSecurityLevel());
            userPermGroupText.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Clears and refills the adapter from the database. Outside edit mode it selects the token
     * whose name matches the user's security level; if several match, the last one wins. Returning
     * early when detached avoids using a null activity in a late posted refresh.
     */
    private void updateUserToken(){
        if (getActivity() == null) {
            return;
        }
        spinnerArrayAdapter.clear();
        allTokens = ((NextGenActivity) getActivity()).getDB().getAllTokens();
        spinnerArrayAdapter.addAll(allTokens);
        if(!editMode) {
            for (Entity e : allTokens) {
                if (e.getName().equals(user.details.getSecurityLevel())) {
                    userPermGroupSpinner.setSelection(spinnerArrayAdapter.getPosition(e));
                }
            }
        }
    }

    private void getTokens(){
        Intent intent = new Intent(getActivity(),BackgroundService.class);
        intent.setAction("com.garvovex.nextgen.action.GET_SECURITY_TOKENS");
        getActivity().startService(intent);
    }

    private void updateView() {
        updateUserToken();
    }
}
