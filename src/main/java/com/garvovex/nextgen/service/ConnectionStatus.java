package com.garvovex.nextgen.service;

import android.content.Context;
import android.os.CountDownTimer;

import com.garvovex.nextgen.application.bus.BusProvider;
import com.garvovex.nextgen.application.bus.events.LogoffMessageEvent;
import com.garvovex.nextgen.application.bus.events.NotificationMessageEvent;
import com.garvovex.nextgen.presentation.settings.ConnectionLog;
import com.garvovex.nextgen.util.DUtils;
import com.garvovex.nextgen.util.NetworkState;

import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

/**
 * Process-wide singleton whose timer thread reviews the connection timestamps every 15 s and posts
 * a logoff event when a rule trips.
 */
public class ConnectionStatus {
    private static ConnectionStatus instance = null;
    private static ConnectionLog logInstance = null;
    private Context context = null;

    public static final String CONNECTION_LOST_MESSAGE = "IntelliCenter is not responding.";
    public static final String CONNECTION_GOOD_MESSAGE = "IntelliCenter is responding.";

    // Variables for connectivity & timing data
    private long lastPingSent = 0; // Time last ping was sent
    private long lastPongReceived = 0; // Last pong received in response to the last ping
    private long lastMessageSent = 0; // Last time ANY message was sent
    private long lastMessageReceived = 0; // Last time any message was received
    private boolean appIsInBackground = false;

    private boolean isDisconnected = false; // For final determination if we're disconnected
    private int disconnectCount = 0;
    private int notRespondingCount = 0;
    private boolean connectedToNetwork = true;

    private Timer timer = null;
    private TimerTask timerTask = null;
    private boolean logoffMessageReceived = false;
    private boolean logoffBypassedByUser = false;

    /**
     * Creating the instance also starts the periodic checks.
     */
    private ConnectionStatus() {
        lastPingSent = 0;
        lastPongReceived = 0;
        lastMessageSent = 0;
        lastMessageReceived = 0;
        startTimer();
    }

    /**
     * Utility function used to start the timer.
     *
     * Start the timer after 15000ms, to be called every 15000ms between the events.
     */
    private synchronized void startTimer() {
        // A TimerTask can be scheduled only once and a cancelled Timer cannot be reused. That is
        // why logOff nulls both and this recreates whichever is missing.
        if (timerTask == null) {
            // Create TimerTask only if it's null
            timerTask = new TimerTask() {

                @Override
                public void run() {
                    // An exception escaping run() would kill the Timer thread and stop all later
                    // checks, so it is swallowed here.
                    try {
                        checkStatus();
                    } catch (Exception e) {

                    }
                }
            };
        }
        if (timer == null) {
            // Create Timer only if it's null
            logoffMessageReceived = false;
            timer = new Timer();
            // First check after 15 s, then every 15 s. With fixed rate, runs delayed by a busy
            // thread are caught up.
            timer.scheduleAtFixedRate(timerTask, 15000, 15000);
        }
    }

    public static ConnectionStatus getInstance() {
        if (instance == null) {
            // Fetched before the constructor runs, because checkStatus and connected() use it.
            logInstance = ConnectionLog.getInstance();
            instance = new ConnectionStatus();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
        if (logInstance != null) {
            logInstance.setContext(context);
        }
    }

    /*
     * Private function to determine if we've lost our connection and log off, or continue operation.
     */
    private void checkStatus() {
        // If we haven't sent anything, the user hasn't tried to do socket work, so don't log anything
        // This prevents a successful login without any socket activity from log offs due to 15 minute inactivity
        if (lastMessageSent == 0) {
            return;
        }

        logInstance.appendStatus();
        // The inactivity rule runs even in the background. Being in the background suppresses
        // every other rule.
        if (isInactivityTimeout()) {
            logOff("Inactivity timeout.");
        } else if (isAppInBackground()) {
            // Nothing else is checked while the app is in the background
        } else {
            // While disconnected, the cause is tested in order: network, then control panel, then
            // server.
            if (isDisconnected && !isConnectedToInternet()) {
                logOff("Not connected to network.  Check Wifi.");
            } else if (isDisconnected && !isControlPanelResponding()) {
                logOff("IntelliCenter is not responding and server disconnected us.");
            } else if (isDisconnected && !isGarvovexServerUp()) {
                logOff("Not connected to Server.");
            } else if (getControlPanelNotRespondingCount() > 2) {
                // When bypassed, this returns without logging off while the counter keeps growing.
                if (logoffBypassedByUser) {
                    return;
                }
                logOff("IntelliCenter is not responding.");
            } else if (isDisconnected) {
                // Only log off once a disconnect has been noticed more than once
                disconnectCount++;
                // The first disconnected check only counts, and the second one logs off.
                if (disconnectCount > 1) {
                    logOff("Not connected.");
                }
            } else {
                // Refresh the responding / not responding notification
                isControlPanelResponding();
            }
        }
    }

    public void connected() {
        logInstance.logMessage("Connected.");
            isDisconnected = false;
        disconnectCount = 0;
        // Zeroing lastMessageSent makes checkStatus skip every check until the next message is
        // sent.
        lastPingSent = 0;
        lastPongReceived = 0;
        lastMessageSent = 0;
        lastMessageReceived = 0;
    }

    public void disconnected() {
        isDisconnected = true;
        logInstance.logMessage("Disconnected");
    }

    public void pingSent() {
        lastPingSent = currentTimeMillis();
        // Restarts checks after logOff has torn the timer down.
        if (timer == null || timerTask == null) {
            startTimer();
        }
    }

    public void pongReceived() {
        lastPongReceived = currentTimeMillis();
    }

    public void messageSent() {
        lastMessageSent = currentTimeMillis();
    }

    public void messageReceived() {
        lastMessageReceived = currentTimeMillis();
    }

    // --- External interface functions ---

    private void logOff(String errorMessage) {
        synchronized (this) {
            if (timer != null) {
                timer.cancel();
                timer = null;
                if (timerTask != null) {
                    timerTask = null;
                }
            }
        }
        ConnectionLog.getInstance().appendStatus();
        ConnectionLog.getInstance().logMessage("Logging off.");

        handleLogoff(errorMessage);
    }

    public void handleLogoff(String errorMessage) {
        BusProvider.getUInstance().post(new LogoffMessageEvent(errorMessage));
    }

    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /*
     * Determine if it's our fault IntelliCenter is not responding, and return how many times it has happened.
     * Post a message to the UI thread with status.
     */
    public int getControlPanelNotRespondingCount() {
        if (!isControlPanelResponding()) {
            // So far so bad, it's still our fault, increment everything
            notRespondingCount++;
            // Each count stands for one 15 s check, e.g. a count of 3 gives "45s".
            String messageDisplay = "THW has not responded in more than " + Integer.toString(notRespondingCount * 15) + "s.";
            logInstance.logMessage("ALERT: " + messageDisplay);
        } else {
            // We sent and received something since our previous ping, we are ok.
            notRespondingCount = 0;
        }
        return notRespondingCount;
    }

    public boolean isControlPanelResponding() {
        // We haven't sent or received anything yet (hopefully sending a ping), we're okay
        if (lastMessageReceived == 0 || lastMessageSent == 0) {
            return true;
        }

        long timeElapsed = (currentTimeMillis() - lastMessageReceived);

        // Have we sent and received anything after our last successful ping?
        if (((lastMessageSent - lastMessageReceived) > 0) && (timeElapsed > 15 * DUtils.ONE_SECOND)) {
            try {
                BusProvider.getUInstance().post(new NotificationMessageEvent(CONNECTION_LOST_MESSAGE, CONNECTION_LOST_MESSAGE));
            } catch (Exception e) {
            }
            return false;
        }
        else {
            try {
                BusProvider.getUInstance().post(new NotificationMessageEvent(CONNECTION_GOOD_MESSAGE, CONNECTION_GOOD_MESSAGE));
            } catch (Exception e) {
            }
        }

        return true;
    }

    public boolean isGarvovexServerUp() {
        // Positive when the latest ping has no later pong. For example, a ping at 50 s with the
        // last pong at 30 s gives 20 000 ms, which is over 16 000, so the server counts as down.
        long pingToPongTime = (lastPingSent - lastPongReceived);  // Time since last ping
        if (lastPongReceived == 0) {
            // Don't report an error if we haven't received any messages (maybe the app just loaded up)
            return true;
        } else if (pingToPongTime > 16000) {
            // We have a non-zero length of time since our last pong and ping... no good!
            return false;
        }
        return true;
    }

    public boolean isConnectedToInternet() {
        // Check to see if we're connected to network
        if (context == null) return isConnectedToNetwork();
        NetworkState networkState = new NetworkState(context);
        if (networkState.isNetworkConnectionAvailable()) {
            return true;
        } else {
            return false;
        }
    }

    public void setConnectedToNetwork(boolean connectedToNetwork) {
        this.connectedToNetwork = connectedToNetwork;
    }
    public boolean isConnectedToNetwork() {
        return connectedToNetwork;
    }

    public boolean isInactivityTimeout() {
        // Measured from the last ping, not the clock, so it only advances while pings are sent.
        // The logged value is in seconds. For example, last message at 0 s and a ping at 901 s
        // gives 901 000 ms, which exceeds 900 000.
        long tempLastActivityTime = lastPingSent - lastMessageSent;  // Time since last activity
        long inactivitySeconds = tempLastActivityTime / DUtils.ONE_SECOND;

        Timber.d("Inactivity (s) = " + Long.toString(inactivitySeconds));
        if (tempLastActivityTime > 15 * DUtils.ONE_MINUTE) {
            // More than 15 minutes have passed since we last sent data
            return true;
        }
        return false;
    }

    public boolean isAppInBackground() {
        return appIsInBackground;
    }

    public void setAppInBackground(boolean appInBackground) {
        appIsInBackground = appInBackground;
        if (!appInBackground && isInactivityTimeout()) {
            // Ticks about once a second for 5 s. Each tick logs off again until
            // setLogoffMessageRecieved is called, so up to about five logoff events can be posted.
            new CountDownTimer(5000, 1000) {
                public void onTick(long millisUntilFinished) {
                    // If the log off message has not been received, force it (5 seconds)
                    if (!logoffMessageReceived) {
                        Timber.d("Inactivity timeout from App coming out of background.");
                        logOff("Inactivity timeout.");
                    }
                }
                public void onFinish() {
                }
            }.start();
        }
    }

    public void setLogoffMessageRecieved() {
        // Set once the logoff event is handled, which stops the repeated forced logoffs.
        logoffMessageReceived = true;
    }

    public void setLogoffBypassedByUser(boolean logoffBypassedByUser) {
        this.logoffBypassedByUser = logoffBypassedByUser;
    }
}
