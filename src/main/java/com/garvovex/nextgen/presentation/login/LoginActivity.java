package com.garvovex.nextgen.presentation.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.bus.BusProvider;
import com.garvovex.nextgen.application.bus.events.LoginEvent;
import com.garvovex.nextgen.application.data.PreferenceSettings;
import com.garvovex.nextgen.presentation.NextGenToast;
import com.garvovex.nextgen.presentation.applicationSettings.ApplicationSettingsActivity;
import com.garvovex.nextgen.presentation.connections.ConnectionsActivity;
import com.garvovex.nextgen.presentation.connections.ConnectionsFragment;
import com.garvovex.nextgen.service.BackgroundService;
import com.squareup.otto.Subscribe;

import timber.log.Timber;

/**
 * The launcher. Shows the terms until they are accepted, logs in with user name and password
 * (by hand or automatically with the saved credentials), or goes on without an account to the
 * local controllers. Also reaches the application settings and the auto-connect option.
 */
public class LoginActivity extends AppCompatActivity {

    private static final int REQUEST_EULA = 1;
    /**
     * The values AutoLogin.getAutoLoginOption() returns and ConnectionsActivity compares.
     */
    private static final String[] AUTO_CONNECT_OPTIONS = {
            "No Auto Connect", "Auto Connect Remote", "Auto Connect Local"};

    private EditText username;
    private EditText password;
    private Button loginButton;
    private ProgressBar progress;

    /**
     * Whether the saved credentials may still be tried automatically by this screen.
     */
    private boolean autoLoginPending;
    private boolean loggingIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        username = (EditText) findViewById(R.id.login_username);
        password = (EditText) findViewById(R.id.login_password);
        loginButton = (Button) findViewById(R.id.login_button);
        progress = (ProgressBar) findViewById(R.id.login_progress);
        TextView message = (TextView) findViewById(R.id.login_message);

        Intent intent = getIntent();
        PreferenceSettings settings = PreferenceSettings.getInstance(this);
        // Every way to this screen ends the account session.
        settings.setLoggedInStatus(false);
        if (intent.getBooleanExtra("delete_credentials", false)) {
            settings.removeSavedCredentials();
        }
        username.setText(settings.getUsername());
        password.setText(settings.getPassword());

        String logoffMessage = intent.getStringExtra("logoff_message");
        if (logoffMessage != null && !logoffMessage.isEmpty()) {
            message.setText(logoffMessage);
            message.setVisibility(View.VISIBLE);
            NextGenToast.makeText(this, logoffMessage, Toast.LENGTH_LONG).show();
        }

        autoLoginPending = savedInstanceState == null && !intent.getBooleanExtra("skip_auto_login", false);

        loginButton.setOnClickListener(v -> login());
        findViewById(R.id.login_local_button).setOnClickListener(v -> continueWithoutAccount());
        findViewById(R.id.login_settings_button).setOnClickListener(
                v -> startActivity(new Intent(this, ApplicationSettingsActivity.class)));
        setupAutoConnectOption();
    }

    private void setupAutoConnectOption() {
        final AutoLogin autoLogin = new AutoLogin(this);
        Spinner spinner = (Spinner) findViewById(R.id.login_auto_connect);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, AUTO_CONNECT_OPTIONS);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(Math.max(0, adapter.getPosition(autoLogin.getAutoLoginOption())));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                autoLogin.setAutoLoginOption(AUTO_CONNECT_OPTIONS[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);

        if (!isEulaAccepted()) {
            startActivityForResult(new Intent(this, EulaActivity.class), REQUEST_EULA);
            return;
        }

        if (autoLoginPending && !AutoLogin.DO_NOT_AUTO_LOGIN_AGAIN_IN_THIS_SESSION) {
            autoLoginPending = false;
            PreferenceSettings settings = PreferenceSettings.getInstance(this);
            if (!settings.getUsername().isEmpty() && !settings.getPassword().isEmpty()) {
                Timber.d("Logging in automatically");
                login();
            }
        }
    }

    @Override
    protected void onPause() {
        BusProvider.getInstance().unregister(this);
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Leaving the terms without accepting them leaves the app.
        if (requestCode == REQUEST_EULA && !isEulaAccepted()) {
            finish();
        }
    }

    private boolean isEulaAccepted() {
        return getApplicationContext().getSharedPreferences(EulaActivity.EULA, Context.MODE_PRIVATE)
                .getBoolean(EulaActivity.eulaAcceptedKey, false);
    }

    private void login() {
        String user = username.getText().toString().trim();
        String pass = password.getText().toString();
        if (user.isEmpty()) {
            username.setError(getString(R.string.login_error_field_required));
            return;
        }
        if (pass.isEmpty()) {
            password.setError(getString(R.string.login_error_field_required));
            return;
        }
        loggingIn = true;
        Intent intent = new Intent(this, BackgroundService.class);
        intent.setAction("com.garvovex.nextgen.action.LOGIN");
        intent.putExtra("com.garvovex.nextgen.extra.USERNAME", user);
        intent.putExtra("com.garvovex.nextgen.extra.PASSWORD", pass);
        startService(intent);
        showProgress(true);
    }

    @Subscribe
    public void loginEventAvailable(LoginEvent event) {
        if (event == null || !loggingIn) {
            return;
        }
        if (event.isRunning()) {
            showProgress(true);
            return;
        }
        loggingIn = false;
        showProgress(false);
        if (event.isError()) {
            NextGenToast.makeTextError(this, R.string.login_failed, Toast.LENGTH_LONG).show();
            return;
        }
        PreferenceSettings settings = PreferenceSettings.getInstance(this);
        settings.setLoggedInStatus(true);
        settings.saveUsername(username.getText().toString().trim());
        settings.savePassword(password.getText().toString());
        openConnections(false);
    }

    /**
     * Goes on to the local controllers without an account.
     */
    private void continueWithoutAccount() {
        PreferenceSettings settings = PreferenceSettings.getInstance(this);
        settings.removeStoredAuthentication();
        settings.setLoggedInStatus(false);
        openConnections(true);
    }

    private void openConnections(boolean bypassGetConnections) {
        Intent intent = new Intent(this, ConnectionsActivity.class);
        intent.putExtra(ConnectionsFragment.BYPASS_AUTO_GET_CONNECTIONS, bypassGetConnections);
        startActivity(intent);
        finish();
    }

    private void showProgress(boolean show) {
        progress.setVisibility(show ? View.VISIBLE : View.GONE);
        loginButton.setEnabled(!show);
    }
}
