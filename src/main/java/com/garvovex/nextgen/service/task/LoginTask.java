/*
 * Exchanges a username and password for AccountDetails through GetToken on a worker thread, saves
 * the outcome in PreferenceSettings and broadcasts LoginEvent twice. The first event is posted
 * from onPreExecute with running=true and error=false. The second is posted after completion with
 * running=false, and with error=true when the response is null. The task never registers with the
 * bus.
 */
package com.garvovex.nextgen.service.task;

import android.content.Context;
import android.os.AsyncTask;

import com.garvovex.nextgen.application.api.calls.GetToken;
import com.garvovex.nextgen.application.bus.BusProvider;
import com.garvovex.nextgen.application.bus.events.LoginEvent;
import com.garvovex.nextgen.application.data.PreferenceSettings;
import com.garvovex.nextgen.application.model.AccountDetails;
import com.squareup.otto.Produce;

import timber.log.Timber;

public class LoginTask extends AsyncTask<Void, Void, AccountDetails> implements RunningTask {

    private final String baseUrl;
    private final String username;
    private final String password;
    private final Context context;
    private boolean running;
    /**
     * True only when the completed call returned null; reset to false at each start.
     */
    private boolean error;


    public LoginTask(Context context, String baseUrl, String username, String password) {
        this.context = context;
        this.baseUrl = baseUrl;
        this.username = username;
        this.password = password;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        running = true;
        error = false;
        // Lets subscribers show progress before the network call starts.
        BusProvider.getInstance().post(produceLoginEvent());
    }

    @Override
    protected AccountDetails doInBackground(Void... unused) {
        GetToken token = new GetToken(baseUrl, username, password);
        token.execute();
        return token.getResponse();
    }

    @Override
    protected void onPostExecute(AccountDetails response) {
        super.onPostExecute(response);
        // saveAccount is called with the response even when it is null; the check below only sets
        // the flag and logs.
        PreferenceSettings.getInstance(context).saveAccount(response);
        if(response == null){
            error = true;
            Timber.d("Login failure!");
        } else {
            Timber.d("Login Success!");
        }
        // The flag is cleared after error is decided, so the final event carries both values
        // together.
        running = false;
        BusProvider.getInstance().post(produceLoginEvent());
    }

    @Override
    public boolean isRunning() {
        synchronized (this) {
            return running;
        }
    }

    @Produce
    public LoginEvent produceLoginEvent() {
        return new LoginEvent(running, error);
    }
}
