/*
 * Dialog for changing the account password. Save runs its checks in order: the new and
 * confirmation fields are equal, a stored password is present, the typed current password equals
 * the stored one, and the new password contains both letter cases. It stops at the first failure
 * with a snackbar and, for some failures, a temporary red highlight. Only when all checks pass
 * does ChangePasswordAsyncTask send the request in the background. On a non-null response the task
 * saves the new password in PreferenceSettings and dismisses the dialog.
 */
package com.garvovex.nextgen.presentation.applicationSettings;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.api.calls.ChangePassword;
import com.garvovex.nextgen.application.data.PreferenceSettings;
import com.garvovex.nextgen.util.DialogFactory;

import timber.log.Timber;

public class ChangePasswordFragment extends DialogFragment {
    private EditText editText_password;
    private EditText editText_new_password;
    private EditText editText_confirm_password;
    private ImageButton imageButton_show_password;
    private Button button_save;
    private Button button_cancel;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout to use as dialog or embedded fragment
        View view = inflater.inflate(R.layout.fragment_change_password, container);

        editText_password = (EditText) view.findViewById(R.id.editText_password);
        editText_new_password = (EditText) view.findViewById(R.id.editText_new_password);
        editText_confirm_password = (EditText) view.findViewById(R.id.editText_confirm_password);
        imageButton_show_password = (ImageButton) view.findViewById(R.id.imageButton_show_password);
        button_save = (Button) view.findViewById(R.id.button_save);
        button_cancel = (Button) view.findViewById(R.id.button_cancel);

        getDialog().setTitle("Change Password");

        // Press-and-hold reveal: ACTION_DOWN switches the current-password field to plain text and
        // ACTION_UP restores masking. Returning true consumes every touch, so the button's own
        // click handling does not also run.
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

        button_cancel.setOnClickListener((View v) -> getDialog().dismiss());
        button_save.setOnClickListener((View v) -> {

            // check if confirmations and new passwords matches

            if (!editText_new_password.getText().toString().equals(editText_confirm_password.getText().toString())) {
                // This mismatch is reported before the stored password is read, so a wrong current
                // password is not mentioned until the two new fields agree.
                DialogFactory.showErrorSnackBar(getActivity(), v, "Passwords must match").show();
                for_1_second_show_red();
                return;
            }

            PreferenceSettings prefs;
            prefs = PreferenceSettings.getInstance(getActivity());

            String orig_password = prefs.getPassword();

            // The current password can only be checked against a copy held in PreferenceSettings;
            // with none saved, the change is refused outright.
            if (orig_password == null) {
                DialogFactory.showErrorSnackBar(getActivity(), v, "Cant change your password if I don't know it...").show();
                return;
            }

            // An exact, case-sensitive comparison with the stored copy. The same typed value is
            // then passed to the background task as the old password.
            if (!orig_password.equals(editText_password.getText().toString())) {
                DialogFactory.showErrorSnackBar(getActivity(), v, "Your Password is incorrect").show();
                for_1_second_show_red_password();
                return;
            }

            // rules for new password
            if (!isLegalPassword(editText_new_password.getText().toString())) {
                DialogFactory.showErrorSnackBar(getActivity(), v, "Passwords must contain at least one lowercase and one uppercase letter").show();
                for_1_second_show_red();
                return;
            }

            // Send password change API request.
            new ChangePasswordAsyncTask().execute(editText_password.getText().toString(), editText_new_password.getText().toString());

        });
        return view;
    }

    /**
     * Colors the new and confirmation fields red and restores the default text color once, 2500 ms
     * later. onTick is empty, so only onFinish has an effect.
     */
    private void for_1_second_show_red() {
        editText_new_password.setTextColor(getResources().getColor(R.color.material_red));
        editText_confirm_password.setTextColor(getResources().getColor(R.color.material_red));
        new CountDownTimer(2500, 2500) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                editText_new_password.setTextColor(getResources().getColor(R.color.default_text));
                editText_confirm_password.setTextColor(getResources().getColor(R.color.default_text));

            }

        }.start();
    }

    /**
     * The same 2500 ms red flash, applied only to the current-password field after a wrong entry.
     */
    private void for_1_second_show_red_password() {
        editText_password.setTextColor(getResources().getColor(R.color.material_red));
        new CountDownTimer(2500, 2500) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                editText_password.setTextColor(getResources().getColor(R.color.default_text));
            }

        }.start();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Stretches the dialog window to full width, with its height wrapping the content, and
        // stops taps outside the dialog from closing it.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getDialog().setCanceledOnTouchOutside(false);
    }

    /**
     * Requires at least one ASCII uppercase and one lowercase letter anywhere in the string;
     * length, digits and symbols are not checked. For example, "abcD" passes, while "abcd1" and
     * "ABC!" fail.
     */
    public boolean isLegalPassword(String word) {
        if (!word.matches(".*[A-Z].*")) return false;
        if (!word.matches(".*[a-z].*")) return false;

        return true;
    }

    /*
   ****************************************************
   * Inner class to perform server calls in background
   ****************************************************
    */

    private class ChangePasswordAsyncTask extends AsyncTask<String, Void, String> {

        /**
         * Captured on the UI thread in onPreExecute while the fragment is attached, then read by
         * the other two callbacks.
         */
        private PreferenceSettings prefs;
        private Context appContext;
        /**
         * Kept so that onPostExecute can save the same new password that doInBackground sent.
         */
        private String newPassword;

        @Override
        protected void onPreExecute() {
            prefs = PreferenceSettings.getInstance(getActivity());
            appContext = getActivity().getApplicationContext();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Runs off the UI thread; the response read after execute() is handed to onPostExecute
            // as its result.
            newPassword = strings[1];
            ChangePassword apiCall = new ChangePassword(prefs.getBaseUrl(), strings[0], strings[1], prefs.getAccount().getToken());
            apiCall.execute();
            return apiCall.getResponse();
        }

        @Override
        protected void onPostExecute(String result) {
            Timber.d("finished.... with " + result);
            // A null response is reported as a wrong old password and leaves both the stored
            // password and the dialog unchanged.
            if (result == null) {
                Toast.makeText(appContext, "Error! Your old password is incorrect.", Toast.LENGTH_SHORT).show();
                return;
            }

            // Save the new password in shared preferences
            prefs.savePassword(newPassword);

            // Successful change
            Toast.makeText(appContext, "Password was Changed Successfully", Toast.LENGTH_SHORT).show();

            // Close the change password widget
            if (getDialog() != null) {
                // Reached only when the fragment still has a dialog. The toasts above use the
                // application context captured earlier, so they do not need one.
                getDialog().dismiss();
            }
        }
    }

}
