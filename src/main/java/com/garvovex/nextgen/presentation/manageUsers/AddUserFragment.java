/*
 * Collects an e-mail address and a permission group for a new user and sends them to
 * BackgroundService as an ADD_USER request. On creation it reads the cached tokens from the
 * activity's database and asks the service to fetch them again. While the fragment is attached, a
 * DataSetObserver registered on that database reposts each change to the main thread, where the
 * spinner adapter is cleared and refilled. When READ_CONTACTS is held, e-mail addresses from the
 * contacts provider feed the autocomplete field. Otherwise a rationale dialog offers to request
 * the permission, and the result comes back through the host activity.
 */
package com.garvovex.nextgen.presentation.manageUsers;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Spinner;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.NextGenActivity;
import com.garvovex.nextgen.presentation.adapter.EntityDropDownAdapter;
import com.garvovex.nextgen.service.BackgroundService;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class AddUserFragment extends Fragment {

    private AutoCompleteTextView userEmail;
    private View rootView;
    private Spinner userPermGroup;
    private List<Entity> allTokens;
    private EntityDropDownAdapter spinnerArrayAdapter;


    private static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 222;

    /**
     * Posting to a Handler on the main looper makes the adapter refresh run on the UI thread,
     * whichever thread reports the change.
     */
    private DataSetObserver dataSetObserver = new DataSetObserver() {
        Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void onChanged() {
            super.onChanged();

            handler.post(() -> updateView());
        }

    };


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        spinnerArrayAdapter = new EntityDropDownAdapter(getActivity());
        // The cached tokens are read first so the spinner has entries at once. getTokens then asks
        // BackgroundService to refresh them, and any later change the database reports reaches the
        // spinner through dataSetObserver.
        allTokens = ((NextGenActivity) getActivity()).getDB().getAllTokens();
        getTokens();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_add_user, container, false);

        userEmail = (AutoCompleteTextView) rootView.findViewById(R.id.autocomplete_user_email);
        userPermGroup = (Spinner) rootView.findViewById(R.id.user_perm_group);
        Button cancelButton = (Button) rootView.findViewById(R.id.cancel_btn);
        Button sendInviteButton = (Button) rootView.findViewById(R.id.send_invite_button);

        cancelButton.setOnClickListener(view ->
                getActivity().navigateUpTo(new Intent(getActivity().getApplicationContext(), UserListActivity.class)));

        // Validation stops at the first failure. An empty field gives Email Address Required. Text
        // that fails Patterns.EMAIL_ADDRESS, for example "bob@", gives Invalid Email Address. In
        // both cases nothing is sent.
        sendInviteButton.setOnClickListener(view -> {
                Editable email = userEmail.getText();
                if(TextUtils.isEmpty(email)) {
                    userEmail.setError("Email Address Required");
                    return;
                } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()){
                    userEmail.setError("Invalid Email Address");
                    return;
                }

                Intent intent = new Intent(getActivity(), BackgroundService.class);
                Entity selectedGroup = (Entity) userPermGroup.getSelectedItem();
                // When no group is selected, for example while the token list is still empty, the
                // click does nothing and shows no error.
                if (selectedGroup == null) {
                    return;
                }
                // The service receives the group's object name, not the value of getName.
                String perm = selectedGroup.getObjectName();
                intent.setAction("ADD_USER");
                intent.putExtra("EMAIL", userEmail.getText().toString());
                intent.putExtra("PERM_GROUP", perm);
                getActivity().startService(intent);
                // The screen returns to the list right after starting the service and does not
                // wait for the request to finish.
                getActivity().navigateUpTo(new Intent(getActivity(),UserListActivity.class));
        });

        // The rationale dialog appears every time the view is created without the permission.
        // Choosing No only closes it, and the autocomplete then has no suggestions.
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {

            // Explain why contacts are needed before asking for the permission
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getString(R.string.rational_need_contacts))
                    .setCancelable(false)
                    .setPositiveButton("Yes", (dialog, which) -> {
                        check_permission();
                    })
                    .setNegativeButton("No", (dialog, which) -> {
                        dialog.cancel();
                    });
            AlertDialog alert = builder.create();
            alert.show();

        } else {
            update_autocomplete_with_contacts();
        }

        // The adapter is first filled with the tokens read in onCreate. updateUserToken later
        // clears and refills it on each database change.
        spinnerArrayAdapter.addAll(allTokens);

        userPermGroup.setAdapter(spinnerArrayAdapter);

        return rootView;
    }



    /**
     * Checks the permission again before requesting it and loads contacts directly if it is
     * already held. When it is requested, the result reaches onRequestPermissionsResult through
     * the host activity.
     */
    private void check_permission() {
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.READ_CONTACTS},
                    MY_PERMISSIONS_REQUEST_READ_CONTACTS);
        } else {
            update_autocomplete_with_contacts();
        }
    }

    private boolean validateUserEmail() {
        Editable email = userEmail.getText();
        if(TextUtils.isEmpty(email)) {
            userEmail.setError("Email Address Required");
            return false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()){
            userEmail.setError("Invalid Email Address");
            return false;
        } else {
            return true;
        }
    }


    /**
     * Only request code 222, the one check_permission uses, is handled. A denial is only logged,
     * so the autocomplete stays without suggestions.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_CONTACTS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Timber.d("PERMISSON GRANTED");

                    update_autocomplete_with_contacts();

                } else {
                    Timber.d("DISABLED PERMISSON");
                }
            }
        }
    }

    private void update_autocomplete_with_contacts() {

        List<String> emailList = new ArrayList<String>();
        ContentResolver cr = getActivity().getContentResolver();
        String[] projection = {ContactsContract.CommonDataKinds.Email.DATA};
        // The NOT LIKE selection drops rows with a blank address. The cursor is read row by row
        // into emailList and closed before the list is given to the autocomplete adapter.
        Cursor emailCur = cr.query(
                ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                projection,
                ContactsContract.CommonDataKinds.Email.DATA + " NOT LIKE ''",
                null, null);
        if (emailCur.getCount() > 0) {
            while (emailCur.moveToNext()) {
                String email = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                emailList.add(email);
            }
        }
        emailCur.close();



        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_list_item_1,emailList);
        userEmail.setAdapter(adapter);
    }

    private void getTokens() {
        Intent intent = new Intent(getActivity(), BackgroundService.class);
        intent.setAction("com.garvovex.nextgen.action.GET_SECURITY_TOKENS");
        getActivity().startService(intent);
    }

    /**
     * The observer is registered on attach and removed on detach. updateUserToken still checks
     * getActivity(), because a refresh posted just before detach can run afterwards.
     */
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

    private void updateUserToken(){
        if (getActivity() == null) {
            return;
        }
        spinnerArrayAdapter.clear();
        allTokens = ((NextGenActivity) getActivity()).getDB().getAllTokens();
        spinnerArrayAdapter.addAll(allTokens);
    }

    private void updateView() {
        updateUserToken();
    }
}
