/*
 * Lists the user's connections through ConnectionsFragment and lets the user filter, search,
 * refresh, connect by hand to a local IP, or open account dialogs from the menu. Filter and search
 * changes build a parameter map and ask BackgroundService for connections using the account token.
 * While the activity is resumed, a countdown timer checks whether an auto-connect option applies.
 * At most once per session, guarded by a static AutoLogin flag, it opens a web socket to the
 * single online remote property, the single local host, or the last one remembered. Local connects
 * also save the IP for later prompts and fallbacks.
 */
package com.garvovex.nextgen.presentation.connections;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.data.PreferenceSettings;
import com.garvovex.nextgen.application.model.AccountDetails;
import com.garvovex.nextgen.application.model.Installation;
import com.garvovex.nextgen.application.model.LocalConnection;
import com.garvovex.nextgen.presentation.NextGenActivity;
import com.garvovex.nextgen.presentation.NextGenToast;
import com.garvovex.nextgen.presentation.applicationSettings.ChangePasswordFragment;
import com.garvovex.nextgen.presentation.applicationSettings.ChangeUsernameDialogFragment;
import com.garvovex.nextgen.presentation.login.AutoLogin;
import com.garvovex.nextgen.service.BackgroundService;
import com.garvovex.nextgen.util.DialogFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

public class ConnectionsActivity extends NextGenActivity implements RefreshListener {

    /**
     * Created on first launch, or found again in R.id.container after recreation. The auto-connect
     * helpers read its adapter's connection lists.
     */
    private ConnectionsFragment fragment;

	private Spinner spinner_filter;
	private ArrayList<String> filter_items;
	private SearchView searchView;
	private Intent request;

	/**
	 * Sent as the "filter" parameter; the spinner sets it to "all", "Connected" or "Off-line".
	 */
	private String filter = "all";
	/**
	 * Sent as "term" only when not empty. It is set by a search submit and cleared when the search
	 * view closes.
	 */
	private String searchTerm = "";

	private Toolbar toolbar;

	private CountDownTimer autoConnectTimer;

	public final static String last_connected_local_ip_address =	"last_connected_local_ip_address";
	/**
	 * Sentinel returned by the only-one lookups when more than one connection is listed. Callers
	 * compare against it to fall back to the last connected one.
	 */
	private final String MULTIPLE_PROPERTIES = 		"MULTIPLE_PROPERTIES";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

	    setContentView(R.layout.activity_connections);

		toolbar = (Toolbar) findViewById(R.id.tool_bar);
		setSupportActionBar(toolbar);

        if (savedInstanceState == null) {
			Bundle args = new Bundle(1);
			// Passes the caller's bypass flag on to the fragment, defaulting to false.
			args.putBoolean("bypass_auto_get_connections", getIntent().getBooleanExtra("bypass_auto_get_connections", false));
			fragment = new ConnectionsFragment();
			fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
			searchTerm = "";
        } else {
			fragment = (ConnectionsFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }

		//Set filter dropdown list
		setup_filter_spinner();
		final String autoLoginOption = new AutoLogin(this).getAutoLoginOption();

		// Runs for 5 seconds with a tick each second. It is started in onResume and cancelled in
		// onPause, so it only counts while the activity is in front.
		autoConnectTimer = new CountDownTimer(5000,1000) {	//set 1 second
			// Kept in the timer object, so once set it stays set across later restarts of the same
			// timer.
			boolean autoConnectDone=false;

			public void onTick(long millisUntilFinished) {
				if (fragment == null) {
					return;
				}
				if (fragment.isAdded() && fragment.isVisible() && fragment.getUserVisibleHint()) {	//if this connectionsscreen exists and is on top of the stack
					if (autoConnectDone == false) {
						if (autoLoginOption.equals("Auto Connect Remote")) {
							String onlyRemoteOnlinePropID = getOnlyOnlineRemotePropID();	//get Remote Prop ID only if there's just 1.
							// The length check also passes for MULTIPLE_PROPERTIES, so several
							// remote properties still trigger checkAutoConnect, which then uses
							// the last connected property.
							if (onlyRemoteOnlinePropID.length() > 0) {
								checkAutoConnect();
								autoConnectDone = true;
							}
						}
						if (autoLoginOption.equals("Auto Connect Local")) {
							String onlyLocalOnlinePropIP = getOnlyLocalPropIP();	//get Local Prop IP
							if (onlyLocalOnlinePropIP.length() > 0) {
								checkAutoConnect();
								autoConnectDone = true;
							}
						}
					}
				}
			}

			// If no tick found a candidate, the attempt is still made once at the end, where the
			// fallbacks to the last connected property or IP apply.
			public void onFinish() {
				if (!autoConnectDone) {
					checkAutoConnect();
					autoConnectDone = true;
				}
			}
		};
    }

	private void checkAutoConnect(){
		// The static flag is set before connecting and nothing here clears it, so later calls do
		// nothing.
		if (!AutoLogin.DO_NOT_AUTO_CONNECT_AGAIN_IN_THIS_SESSION) {	//go and connect
			AutoLogin.DO_NOT_AUTO_CONNECT_AGAIN_IN_THIS_SESSION = true;
			// The option is read again here rather than captured, and any value other than the two
			// auto options connects nothing.
			String autoLoginOption = new AutoLogin(this).getAutoLoginOption();
			if (autoLoginOption.equals("Auto Connect Remote")) {
				autoConnectRemotely();
			} else if(autoLoginOption.equals("Auto Connect Local")) {
				autoConnectLocally();
			}
		}
	}

	/**
	 * 1. Check if there is only 1 remote connection and that it shows as online.
	 * 2. If so, give its PROP ID to connectRemotely().
	 * 3. Otherwise, connect to the last connected PROP ID if there is one.
	 */
	private void autoConnectRemotely(){
		String onlyRemoteOnlinePropID = getOnlyOnlineRemotePropID();	//get Remote Prop ID only if there's just 1.
		if (onlyRemoteOnlinePropID.length()>0 && !onlyRemoteOnlinePropID.equals(MULTIPLE_PROPERTIES)) {	//if there's exactly 1, connect to it.
			connectRemotely(onlyRemoteOnlinePropID);
		}else {				//if the result is empty or multiple properties, fall back to the last connected one.
			String lastConnectedPropID = new AutoLogin(ConnectionsActivity.this).getLastConnectedRemotePropertyID();
			if (lastConnectedPropID.length()>0) {		//if an old prop ID is in the local file, then connect to that one
				connectRemotely(lastConnectedPropID);
			}
		}
	}

	private String getOnlyOnlineRemotePropID(){			//if there's only 1, then connect to that one automatically
		String onlyRemoteOnlinePropID = "";
		try{
			// Any exception, such as from a null fragment or adapter, is swallowed and yields the
			// empty result.
			List<Installation> connectionsData = fragment.getConnectionsAdapter().getRemoteConnectionData();
			if(connectionsData.size()==0){
				return onlyRemoteOnlinePropID;
			}else if(connectionsData.size()>1){
				return MULTIPLE_PROPERTIES;
			}
			Installation onlyInstallation = connectionsData.get(0);
			// A single installation counts only while getConnected() is true; an offline one
			// returns empty.
			if (onlyInstallation.getConnected())
				onlyRemoteOnlinePropID = onlyInstallation.getPropertyUUID();
		}catch(Exception ex){}
		return onlyRemoteOnlinePropID;			//returns empty if there are no properties or the only one is offline
	}

	private void connectRemotely(String connectToPropertyID){
		Intent intent = new Intent(this, BackgroundService.class);
		intent.setAction("com.garvovex.nextgen.action.OPEN_WEB_SOCKET");
		AccountDetails account = PreferenceSettings.getInstance(this).getAccount();
		// Without an account token or a property ID, a toast is shown and neither a service
		// request nor the progress bar follows.
		if (account!=null){
			intent.putExtra("com.garvovex.nextgen.extra.TOKEN", account.getToken());
		}else{
			NextGenToast.makeText( ConnectionsActivity.this, "Cannot connect.  Please logoff and log back in again.", Toast.LENGTH_SHORT ).show();
			return;
		}
		if (connectToPropertyID!=null){
			intent.putExtra("com.garvovex.nextgen.extra.PROPERTY", connectToPropertyID);
		}else{
			NextGenToast.makeText(ConnectionsActivity.this, "Cannot connect.  Please logoff and log back in again.", Toast.LENGTH_SHORT).show();
			return;
		}
		startService(intent);
		showProgress();
	}

	private void autoConnectLocally(){						//do Local Connection Automatic here, otherwise get the last from local file
		// Same shape as autoConnectRemotely, but local results use the host string and connect on
		// the fixed port through manuallyConnect.
		String onlyLocalPropIP = getOnlyLocalPropIP();	//get Local Prop IP

		if (onlyLocalPropIP.length()>0 && !onlyLocalPropIP.equals(MULTIPLE_PROPERTIES)) {	//if there's exactly 1, connect to it.
			manuallyConnect (onlyLocalPropIP);
			showProgress();
		}else {				//if the result is empty or multiple properties, fall back to the last connected one
			String lastConnectedLocalIP = new AutoLogin(ConnectionsActivity.this).getLastConnectedLocalPropertyIP();
			if (lastConnectedLocalIP.length()>0) {
				manuallyConnect (lastConnectedLocalIP);
				showProgress();
			}
		}

	}

	private String getOnlyLocalPropIP(){
		String onlyLocalPropIP = "";
		try{
			List<LocalConnection> connectionsData = fragment.getConnectionsAdapter().getLocalConnectionData();
			if(connectionsData.size()==0){
				return onlyLocalPropIP;
			}else if(connectionsData.size()>1){
				return MULTIPLE_PROPERTIES;
			}
			LocalConnection onlyInstallation = connectionsData.get(0);
			// A single connection with an empty host returns empty, and so does any exception
			// while reading the list.
			if (onlyInstallation.getHost().length()>0)
				onlyLocalPropIP = onlyInstallation.getHost();
		}catch(Exception ex){}
		return onlyLocalPropIP;
	}

	private void setup_filter_spinner(){
		spinner_filter = (Spinner) findViewById(R.id.spinner_filter);

		filter_items = new ArrayList<>();
		filter_items.add("Show All");
		filter_items.add("Show Only Connected");
		filter_items.add("Show Only Disconnected");

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, filter_items);
		spinner_filter.setAdapter(adapter);

		// attach the selection listener after a short delay
		CountDownTimer countDownTimer = new CountDownTimer(500,500) {
			public void onTick(long millisUntilFinished) {
			}
			public void onFinish() {
				spinner_filter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
						// Each position maps to a filter value and immediately refetches the list
						// with the current search term.
						switch (position) {
							case 0:
								filter = "all";
								getProperties();
								break;
							case 1:
								filter = "Connected";
								getProperties();
								break;
							case 2:
								filter = "Off-line";
								getProperties();
								break;
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
			}
		}.start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.connections, menu);

		searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				searchTerm = query;
				getProperties();
				searchView.clearFocus();
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {

				// Typing alone does nothing; only a submitted query triggers a request.
				return true;
			}
		});
		// Closing the search resets both the term and the filter, returns the spinner to Show All,
		// and refetches.
		searchView.setOnCloseListener(() -> {
			searchTerm = "";
			filter = "all";
			spinner_filter.setSelection(0);
			getProperties();
			return false;
		});

		return true;
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
			// The search item is consumed without further action here; its query handling lives in
			// the listeners set in onCreateOptionsMenu.
			case R.id.action_search:
				break;
			case R.id.action_connect_local_ip:
				connectManualLocalIp();
				break;
			case R.id.action_refresh:
				getProperties();
				break;
			case R.id.action_change_password:
				new ChangePasswordFragment().show(getSupportFragmentManager(), "change_password_fragment");
				break;

			case R.id.action_change_username_email:
				new ChangeUsernameDialogFragment().show(getSupportFragmentManager(), "change_username_email_fragment");
				break;
			case R.id.action_logoff:
                handleLogoff("");
				break;
			case android.R.id.home:
				Toast.makeText(getApplication(), "Back", Toast.LENGTH_LONG).show();
				break;
			// Returning false leaves unhandled items to the system.
			default:
				return false;
        }

        return true;
    }

	private void connectManualLocalIp(){		//asks for IP
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Ip Address");

		final EditText input = new EditText(this);

		// get the last-connected-ip-address and put it into <input>
		SharedPreferences settings = getSharedPreferences("PREFS", 0);
		// The prompt is prefilled with the IP saved by the last manuallyConnect, or a default
		// address when none is saved.
		String lastConnectedLocalIP = settings.getString(last_connected_local_ip_address, "192.168.0.2");
		input.setText(lastConnectedLocalIP);

		builder.setView(input);

		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String ipaddress = input.getText().toString();
				manuallyConnect(ipaddress);
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.show();
	}

	public void manuallyConnect(String IP){
		Intent intent = new Intent(this, BackgroundService.class);
		intent.setAction("com.garvovex.nextgen.action.OPEN_WEB_SOCKET");
		intent.putExtra("com.garvovex.nextgen.extra.IP_ADDRESS", IP);
		// Manual and auto local connects always use this fixed port, unlike connectToProperty in
		// the details screen, which uses the saved connection's port.
		intent.putExtra("com.garvovex.nextgen.extra.PORT", 6680);
		startService(intent);

		//Save the last-connected-ip-address in the settings file
		SharedPreferences settings = getSharedPreferences("PREFS",0);
		// Stored under the key that connectManualLocalIp reads to prefill its prompt.
		settings.edit().putString(last_connected_local_ip_address, IP).apply();
		// Auto Connect Local falls back to the IP AutoLogin keeps.
		new AutoLogin(this).saveLastConnectedLocalPropertyIP(IP);

		//Reset last-connected-property
		settings = getSharedPreferences("PREFS",0);
		settings.edit().putString("last_connected_property", "").apply();
	}

	private void getProperties(){
		// Example: filter "Connected" with term "pool" sends filter=Connected and term=pool; with
		// an empty term only the filter is sent.
		HashMap<String, String> param_list = new HashMap<String, String>();
		param_list.put("filter", filter);
		if (!searchTerm.isEmpty()) {
			param_list.put("term", searchTerm);
		}

		AccountDetails account = getAccount();
		// No request is made without an account or token; the failure is only logged.
		if (account==null){
			Timber.e("Account is null. In local mode?");
		}else if (account.getToken()!=null) {

			request = new Intent( this, BackgroundService.class );
			request.setAction( "com.garvovex.nextgen.action.GET_CONNECTIONS" );
			request.putExtra( "com.garvovex.nextgen.extra.TOKEN", getAccount().getToken() );
			request.putExtra( "com.garvovex.nextgen.extra.PARAM_LIST", param_list );

			startService( request );
			if (fragment!=null) {
				// Clears the fragment's remote list as soon as the request is started, before any
				// reply arrives.
				fragment.ClearRemoteList();
			}
		}else {
			Timber.e("could not get the getAccount().getToken()");
		}
	}

    @Override
    public void refreshData(){
        getProperties();
    }

	@Override
	public void onResume() {
		super.onResume();
		// Sets the static AutoLogin flag against another auto-login each time this screen resumes.
		AutoLogin.DO_NOT_AUTO_LOGIN_AGAIN_IN_THIS_SESSION = true;
		if (autoConnectTimer != null) {
			// Each resume starts the countdown again from 5 seconds.
			autoConnectTimer.start();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (autoConnectTimer != null) {
			autoConnectTimer.cancel();
		}
		// Hides any progress bar shown by an auto or remote connect when leaving.
		hideProgress();
	}

	private ProgressBar mProgressBar = null;

	@Override
	public void showProgress() {
		// The progress bar from DialogFactory is made on first use and reused afterwards;
		// hideProgress does nothing before then.
		if (mProgressBar==null){			//If in previous iterations, no dialog's opened, create one.
			mProgressBar = DialogFactory.DProgressBar(this);
			mProgressBar.setVisibility(View.VISIBLE);
		}else{								//Otherwise, simply change the visibility
			mProgressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void hideProgress() {
		if (mProgressBar!=null)
			mProgressBar.setVisibility(View.GONE);
	}
}
