/*
 * Dialog for changing the account's username, which is entered as an email address. Save checks
 * that both email entries are valid addresses, that they match, and that the typed password equals
 * the copy in PreferenceSettings, showing a snackbar at the first failure. ChangeUsernameAsyncTask
 * then sends the old username, the new email and the password in the background. On a non-null
 * response it stores the new email as the username and, if the fragment is still attached, shows
 * an alert whose OK closes this dialog.
 */
package com.garvovex.nextgen.presentation.applicationSettings;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.api.calls.ChangeUsername;
import com.garvovex.nextgen.application.data.PreferenceSettings;
import com.garvovex.nextgen.util.DialogFactory;

import timber.log.Timber;

public class ChangeUsernameDialogFragment extends DialogFragment {

    /**
     * Set in onCreateView and reused by the task's onPostExecute to save the new username.
     */
    private PreferenceSettings settings;
    private TextView textView_current_username;
    private EditText editText_new_email;
    private EditText editText_confirm_email;
    private EditText editText_password;
    private Button button_save;
    private Button button_cancel;
    private ImageButton imageButton_show_password;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout to use as dialog or embedded fragment
        View view = inflater.inflate(R.layout.fragment_change_username, container);

        textView_current_username = (TextView) view.findViewById(R.id.textView_current_username);
        editText_new_email = (EditText) view.findViewById(R.id.editText_new_email);
        editText_confirm_email = (EditText) view.findViewById(R.id.editText_confirm_email);
        editText_password = (EditText) view.findViewById(R.id.editText_password);
        button_save = (Button) view.findViewById(R.id.button_save);
        button_cancel = (Button) view.findViewById(R.id.button_cancel);
        imageButton_show_password = (ImageButton) view.findViewById(R.id.imageButton_show_password);
        getDialog().setTitle("Change Username/Email");

        settings = PreferenceSettings.getInstance(getActivity());

        // Shows the username stored when the dialog's view is created; it is not refreshed after a
        // change.
        textView_current_username.setText("Current Username: " + settings.getUsername());

        button_save.setOnClickListener((View v) -> {
            if (isValidEmail(editText_new_email.getText().toString().trim()) && isValidEmail(editText_confirm_email.getText().toString().trim())) {

                if (!editText_new_email.getText().toString().equals(editText_confirm_email.getText().toString())) {
                    DialogFactory.showErrorSnackBar(getActivity(), v, "Emails must match.").show();
                    return;
                }

                PreferenceSettings prefs;
                prefs = PreferenceSettings.getInstance(getActivity());
                String orig_password = prefs.getPassword();

                // Without a stored password the typed one cannot be checked, so the change stops
                // here.
                if (orig_password == null) {
                    DialogFactory.showErrorSnackBar(getActivity(), v, "Cant change your password if I don't know it...").show();
                    return;
                }

                // An exact, case-sensitive match against the stored password.
                if (!orig_password.equals(editText_password.getText().toString())) {
                    DialogFactory.showErrorSnackBar(getActivity(), v, "Your Password is incorrect").show();
                    return;
                }
                // Success....

                new ChangeUsernameAsyncTask().execute(prefs.getUsername(), editText_new_email.getText().toString().trim(), editText_password.getText().toString());

            } else {
                DialogFactory.showErrorSnackBar(getActivity(), v, "Invalid Email").show();
            }
        });

        button_cancel.setOnClickListener((View v) -> getDialog().dismiss());

        // Holding the eye button unmasks the password field, and releasing it restores masking.
        // Returning true consumes the touch, so no click handling follows.
        imageButton_show_password.setOnTouchListener((View v, MotionEvent event) -> {

            int eventaction = event.getAction();
            switch (eventaction) {
                case MotionEvent.ACTION_DOWN:
                    editText_password.setInputType(InputType.TYPE_CLASS_TEXT);
                    break;
                                case MotionEvent.ACTION_UP:
                    editText_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    break;
            }
            return true;

        });

        return view;
    }

    /**
     * Tells the user which address the validation message was sent to, reading the new-email field
     * again. OK closes the alert, and its handler also dismisses the change-username dialog.
     */
    private void show_alert_and_exit() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        // set message
        alertDialogBuilder.setMessage("A validation email was sent to " + editText_new_email.getText().toString());
        // set positive button
        alertDialogBuilder.setPositiveButton("OK", (DialogInterface.OnClickListener) (dialog, id) -> {
            getDialog().dismiss();
        });
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Makes the dialog full width with its height wrapping the content; taps outside it do not
        // close it.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getDialog().setCanceledOnTouchOutside(false);
    }

    public static final boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }


     /*
    ****************************************************
    * Inner class to perform server calls in background
    ****************************************************
     */

    private class ChangeUsernameAsyncTask extends AsyncTask<String, Void, String> {

        /**
         * Nothing is prepared here; the base URL and token are read inside doInBackground instead.
         */
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... strings) {
            // Reads the base URL and account token from PreferenceSettings through getActivity()
            // on the background thread, then returns the call's response for onPostExecute.
            ChangeUsername apiCall = new ChangeUsername(PreferenceSettings.getInstance(getActivity()).getBaseUrl(), strings[0], strings[1], strings[2], PreferenceSettings.getInstance(getActivity()).getAccount().getToken());
            apiCall.execute();
            return apiCall.getResponse();
        }

        @Override
        protected void onPostExecute(String result) {
            Timber.d("finished.... with " + result);
            // A null response means failure: nothing is saved, and the toast appears only if the
            // fragment is still attached.
            if (result == null) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Error! Invalid Username or Password", Toast.LENGTH_SHORT).show();
                }
                return;
            }

            // Save the new user name in shared preferences
            settings.saveUsername(editText_new_email.getText().toString().trim());

            // The alert builder needs an activity, so the confirmation is skipped when the
            // fragment is detached.
            if (getActivity() == null) {
                return;
            }

            // Successful change
            show_alert_and_exit();
        }
    }

}
