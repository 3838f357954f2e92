package com.garvovex.nextgen.service.actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.neovisionaries.ws.client.OpeningHandshakeException;
import com.neovisionaries.ws.client.StatusLine;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;
import com.neovisionaries.ws.client.WebSocketState;
import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.Constants;
import com.garvovex.nextgen.application.bridge.WebSocketMessageProcessor;
import com.garvovex.nextgen.application.bus.BusProvider;
import com.garvovex.nextgen.application.bus.events.GetUsersEvent;
import com.garvovex.nextgen.application.bus.events.HistoryResponseEvent;
import com.garvovex.nextgen.application.bus.events.UserAddedEvent;
import com.garvovex.nextgen.application.bus.events.UserChangedEvent;
import com.garvovex.nextgen.application.bus.events.WebSocketEvent;
import com.garvovex.nextgen.application.data.PreferenceSettings;
import com.garvovex.nextgen.application.gson.EntitySerializer;
import com.garvovex.nextgen.application.model.sockets.CommandMessage;
import com.garvovex.nextgen.application.model.sockets.ObjectListMessage;
import com.garvovex.nextgen.application.model.sockets.PagenationMessage;
import com.garvovex.nextgen.application.model.sockets.SetCommand;
import com.garvovex.nextgen.application.model.sockets.request.RequestHistory;
import com.garvovex.nextgen.application.model.sockets.request.RequestQuery;
import com.garvovex.nextgen.application.model.sockets.request.RequestUsers;
import com.garvovex.nextgen.application.model.sockets.response.UserListResponse;
import com.garvovex.nextgen.data.NextGenDB;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.NextGenToast;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.security.Security;
import com.garvovex.nextgen.service.ConnectionStatus;
import com.garvovex.nextgen.service.LoginDataHandler;
import com.garvovex.nextgen.service.NextGenService;
import com.garvovex.nextgen.util.MessageQueueItem;
import com.garvovex.nextgen.util.NetworkState;
import com.squareup.otto.Produce;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.impl.DeferredObject;

import timber.log.Timber;

public class WebSocketAction extends ServiceAction {

    /**
     * retryCount is raised before it is checked, so a value of 1 lets only the first reopen after
     * a successful connect go ahead. For example, 0 becomes 1 and 1 > 1 is false, so it reopens;
     * on the next failure 2 > 1, so it stops until onConnected sets the count back to 0.
     */
    private static final int MAX_RETRIES = 1;
    private Handler handler;
    /**
     * Pending replies keyed by message ID. sendMessage adds an entry only when the socket is open,
     * and extract_message removes it once the promise is settled. setMessageQueue wraps it in a
     * synchronized map because listener callbacks and senders both touch it.
     */
    private Map<String, MessageQueueItem> messageQueue;
    private WebSocketMessageProcessor webSocketMessageProcessor;
    private String token;
    private String property;
    private String path = "";
    /**
     * Set to true when an open starts and cleared when a close is sent or an open fails.
     * reopenWebSocket does nothing while it is true.
     */
    private boolean openingSocket = false;
    /**
     * Read by onDisconnected to choose not to reopen. It comes from the CLOSE_SOCKET_BY_HAND extra
     * and defaults to false.
     */
    private boolean closeSocketByHand = false;
    private WebSocket webSocket;
    /**
     * Connection timeout in milliseconds given to the socket factory. Plus 1000, it is also the
     * first ping delay (31 s).
     */
    private int connectTimeout = 30000;
    private NextGenDB db;
    private Context myContext;
    private Timer keepAlive = null;
    private TimerTask timerTask = null;
    /**
     * Milliseconds between pings once the first one has been sent.
     */
    private int pingInterval = 15000;
    private String LOST_CONNECTION = "Lost Connection.";
    private String CONNECTION_ERROR = "Connection Error.";
    private String WEBSOCKET_ERROR = "Websocket Error.";
    private String WEBSOCKET_CONNECTION_STATE_CHANGED = "Websocket Connection State Changed.";
    private String WEBSOCKET_DISCONNECTED = "Websocket Disconnected.";
    // true when connected over the local network
    private static boolean localConnection;
    /**
     * Static, so a reopen can reach the same local host and getIpAddress can expose it.
     */
    private static String ipAddress;
    /**
     * Local port; it is 6680 when the intent gives none.
     */
    private int port;
    /**
     * Holds only the most recent reply ID, so extract_message drops only a repeat that comes
     * straight after the same ID. It starts empty.
     */
    private String lastMessageID="";
    /**
     * Reopen attempts since the last successful connect. onConnected resets it.
     */
    private int retryCount=0;
    /**
     * Static flag. closeWebSocket sets it to true whenever a socket exists, and both reopen
     * methods return at once while it is true. The constructor clears it.
     */
    public static boolean loggingOut=false;
    /**
     * Static flag. While it is true, sendMessage does not start a reopen and onDisconnected
     * returns before any reopen.
     */
    public static boolean isConnecting=false;

    /**
     * The context must be a NextGenService, since it is cast to get the database. The ping timer
     * starts as soon as the instance exists.
     */
    public WebSocketAction(Context context) {
        this(context, new WebSocketMessageProcessor(((NextGenService) context).getDB()));
        startTimer();

    }



    /**
     * Builds the task and the Timer only when they are null, so repeated calls never schedule
     * twice. A ping is the plain text "ping", sent only on an open socket. Exceptions are
     * swallowed because an exception thrown out of a TimerTask ends the Timer thread and stops all
     * later pings.
     */
    private void startTimer(){
        if (timerTask==null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    try{
                        WebSocket socket = getWebSocket();
                        if (socket != null && socket.isOpen()){
                            Timber.d("======== sending ping =============");
                            socket.sendText("ping");
                            ConnectionStatus.getInstance().pingSent();
                        }
                    } catch (Exception e){
                        // ping failures are ignored
                    }
                }
            };
        }
        if (keepAlive == null) {
            keepAlive = new Timer();
            // With the defaults, pings run at 31 s, 46 s, 61 s and so on after construction, at a
            // fixed rate.
            keepAlive.scheduleAtFixedRate(timerTask, connectTimeout + 1000, pingInterval);
        }
    }

    /**
     * The bus registration is posted to the main looper, so it runs on the main thread and some
     * time after the constructor returns.
     */
    public WebSocketAction(Context context, WebSocketMessageProcessor webSocketMessageProcessor) {
        super(context);
        db = ((NextGenService) context).getDB();
        handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                BusProvider.getInstance().register(WebSocketAction.this);
            }
        });
        setWebSocketMessageProcessor(webSocketMessageProcessor);
        // Starts with an empty synchronized map of pending replies.
        setMessageQueue();
        myContext = context;
        // Clears the static flag so a new instance made after a logout can connect and reopen.
        loggingOut=false;

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.disableHtmlEscaping();
    }

    /**
     * The intent must carry an action, because switching on a null String throws
     * NullPointerException. Actions that match no case do nothing.
     */
    @Override
    public void onHandleIntent(Intent intent) {
        switch (intent.getAction()) {
            case "com.garvovex.nextgen.action.OPEN_WEB_SOCKET":
                handleOpenWebSocket(intent);
                break;
            case "com.garvovex.nextgen.action.CLOSE_WEB_SOCKET":
                Timber.d("Close Socket Request Received");
                // closeWebSocket runs before the flag is stored. A missing extra leaves
                // closeSocketByHand false, so a later disconnect may still try to reopen.
                closeWebSocket();
                closeSocketByHand = intent.getBooleanExtra("CLOSE_SOCKET_BY_HAND", false);
                break;
            case "com.garvovex.nextgen.action.SEND_PARAM_UPDATE":
                Timber.d("Send Param Update Request Received");
                sendCommand(intent);
                break;
            case "com.garvovex.nextgen.action.SEND_HISTORY_REQUEST":
                Timber.d("Send History Request Received");
                // The failure branch posts an empty HistoryResponseEvent with its error flag set.
                // This happens when the socket is missing or closed, when a time is empty, or when
                // the reply code is not 200 or 201. Success is only logged here.
                sendHistoryRequest(intent).done(o -> Timber.d("WebsocketAction sendhistoryrequest done....")).fail(o -> BusProvider.getUInstance().post(new HistoryResponseEvent(null, true)));
                break;
            case "com.garvovex.nextgen.action.SEND_COMMAND":
                Timber.d("Send Command Request Received");
                sendCommandMessage(intent);
                break;
            case "com.garvovex.nextgen.action.FETCH_USERS":
                Timber.d("Fetch Users Request Received");
                fetchUsers(intent);
                break;
            case "SEND_REQUEST":
                // The extra must be a RequestQuery. sendRequest replaces its message ID with a new
                // UUID before sending.
                sendRequest((RequestQuery) intent.getSerializableExtra("com.garvovex.nextgen.extra.REQUEST_QUERY"));
                break;
            case "com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE": {
                // There are three forms. "Own" messages are sent as raw text under the ID the
                // caller gives. Notification messages are serialized and then unescaped. Anything
                // else is a CommandMessage serialized under its own ID.
                if (intent.hasExtra("EXTRA_OWN_MESSAGE") && intent.getBooleanExtra("EXTRA_OWN_MESSAGE", false)) {
                    String msg = intent.getStringExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE");
                    String msgID = intent.getStringExtra("EXTRA_MESSAGE_ID");
                    sendMessage(msgID, msg);
                } else if (intent.hasExtra("EXTRA_NOTIFICATION_MESSAGE")) {
                    sendNotificationRequest((CommandMessage) intent.getSerializableExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE"));
                } else {
                    sendRequest((CommandMessage) intent.getSerializableExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE"));
                }
                break;
            }
            case "com.garvovex.nextgen.action.GET_SECURITY_TOKENS": {
                // A new UUID keys the reply. The promise is ignored, so the PERMIT object list
                // reaches the app only through the message processor, which extract_message always
                // calls.
                String messageId = UUID.randomUUID().toString();
                String msg = String.format("{\"command\":\"GETPARAMLIST\",\"objectList\":[{\"OBJNAM\":\"ALL\", \"keys\":[\"OBJNAM : SNAME : OBJTYP : ENABLE : PASSWRD\"]}],\"condition\":\"OBJTYP = PERMIT\"," +
                        "\"messageID\":\"%s\"}", messageId);
                sendMessage(messageId, msg);
                break;
            }
            case "ADD_USER": {
                String messageId = UUID.randomUUID().toString();
                // The promise resolves when the reply code is 200 or 201, which posts the success
                // event; any other code posts the error event. If the socket is closed, neither
                // event is posted, because the promise is never settled.
                String msg = String.format("{\"command\":\"INVITEUSER\",\"params\":{\"EMAIL\":\"%s\",\"PERMISSIONGROUP\":\"%s\"},\"messageID\":\"%s\"}",
                        intent.getStringExtra("EMAIL"), intent.getStringExtra("PERM_GROUP"), messageId);
                sendMessage(messageId, msg).done(o -> BusProvider.getUInstance().post(new UserAddedEvent("New account added!", false))).fail(o -> {
                    BusProvider.getUInstance().post(new UserAddedEvent("There was a problem and the account may not have been added. Check the list and try again if needed.", true));
                });
                break;
            }
            case "DELETE_USER": {
                String messageId = UUID.randomUUID().toString();
                // NOTIFY is written as a bare JSON boolean through %b, and it defaults to false
                // when the extra is missing.
                String msg = String.format("{\"command\":\"DELETEUSER\",\"params\":{\"EMAIL\":\"%s\",\"STATUS\":\"%s\",\"NOTIFY\":%b},\"messageID\":\"%s\"}",
                        intent.getStringExtra("EMAIL"), intent.getStringExtra("STATUS"), intent.getBooleanExtra("NOTIFY", false), messageId);

                sendMessage(messageId, msg).done(o -> BusProvider.getUInstance().post(new UserChangedEvent("Account Removed!", false))).fail(o -> {
                    BusProvider.getUInstance().post(new UserChangedEvent("Failed to remove user.", true));
                });
                break;
            }
            case "EDIT_USER": {
                String messageId = UUID.randomUUID().toString();
                // Same request and event pattern as ADD_USER, using EDITUSER and posting
                // UserChangedEvent.
                String msg = String.format("{\"command\":\"EDITUSER\",\"params\":{\"EMAIL\":\"%s\",\"PERMISSIONGROUP\":\"%s\"},\"messageID\":\"%s\"}",
                        intent.getStringExtra("EMAIL"), intent.getStringExtra("PERM_GROUP"), messageId);

                sendMessage(messageId, msg).done(o -> BusProvider.getUInstance().post(new UserChangedEvent("Permission Group changed!", false))).fail(o -> {
                    BusProvider.getUInstance().post(new UserChangedEvent("Failed to edit user.", true));
                });
                break;
            }
            case "SEND_MESSAGE": {
                Timber.d("Send Message Request Received");
                Bundle extras = intent.getExtras();

                // Raw text is sent under the caller's message ID, so the caller controls which
                // queue entry the reply settles.
                String message = extras.getString("MSG");
                String msgID = extras.getString("MSGID");
                sendMessage(msgID, message);
            }
        }

    }

    /**
     * Parses the same reply twice, once as a pagination message for the total count and once as a
     * user list. Only success posts a GetUsersEvent; a rejected or never-settled promise posts
     * nothing.
     */
    public void fetchUsers(Intent intent) {
        sendParamRequest(intent).done(new DoneCallback<String>() {
            @Override
            public void onDone(String message) {
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.disableHtmlEscaping();
                gsonBuilder.registerTypeAdapter(Entity.class, new EntitySerializer());
                Gson gson = gsonBuilder.create();
                PagenationMessage pagenationMessage = gson.fromJson(message, Constants.PAGINATION_MSG_TYPE);
                UserListResponse userListResponse = gson.fromJson(message, UserListResponse.class);
                BusProvider.getUInstance().post(new GetUsersEvent(false, userListResponse.getUserList(), pagenationMessage.getTotalCount()));
            }
        });
    }

    /**
     * The IP_ADDRESS extra chooses the mode. Local mode stores the host and port in static fields
     * and clears Security.currentEmailAccount. Remote mode stores the token and property and sets
     * the account to the saved username. The stored preference and the static flag are kept in
     * step for later reopens.
     */
    public void handleOpenWebSocket(Intent intent) {

        Timber.d("==================  handleOpenWebSocket" );
        if (intent.hasExtra("com.garvovex.nextgen.extra.IP_ADDRESS")) {
            PreferenceSettings.getInstance(myContext).setLocalConnection(true);
            ipAddress = intent.getStringExtra("com.garvovex.nextgen.extra.IP_ADDRESS");
            try{
                port = intent.getIntExtra("com.garvovex.nextgen.extra.PORT", 6680);
            } catch (Exception e){
                port = 6680;
            }
            localConnection = true;
            Security.currentEmailAccount = "";
            openWebSocketLocal(ipAddress, port);
        }else{
            PreferenceSettings.getInstance(myContext).setLocalConnection(false);
            token = intent.getStringExtra("com.garvovex.nextgen.extra.TOKEN");
            property = intent.getStringExtra("com.garvovex.nextgen.extra.PROPERTY");
            localConnection = false;
            Security.currentEmailAccount = PreferenceSettings.getInstance(myContext).getUsername();
            openWebSocketRemote(token, property);
        }

    }

    /**
     * loggingOut is checked before the count goes up, so a logout does not use up retries. The
     * count still goes up when an open is already in progress. The remote path goes through
     * openWebSocketRemote, which closes the current socket first. The connection-failed toast is
     * posted only when a new attempt has actually been started.
     */
    public void reopenWebSocket(){
        if (loggingOut) return;
        Timber.d("==================  reopening web sockets" );

        retryCount++;

        if (retryCount > MAX_RETRIES || openingSocket) return;


        if (localConnection) {
            Timber.d("==================  reopening web sockets local" );
            openWebSocketLocal(ipAddress, port);
        } else {
            Timber.d("==================  reopening web sockets remotes" );
            openWebSocketRemote(token, property);
        }
        handler.post(() -> NextGenToast.makeText(getContext(), R.string.connections_toast_error_connection_failed, Toast.LENGTH_SHORT).show());
    }
    /**
     * Unlike reopenWebSocket, this sends close on the current socket itself and ignores
     * openingSocket. Its remote path builds the URL directly, without closeWebSocket, so
     * loggingOut is not set. The toast is posted before the retry check, so it appears even when
     * retries are used up.
     */
    public void reopenSocket(){
        if (loggingOut) return;
        Timber.d("==================  reopening sockets" );
        handler.post(() -> NextGenToast.makeText(getContext(), "Reopening web sockets", Toast.LENGTH_SHORT).show());
        retryCount++;
        if (getWebSocket() != null) {
            Timber.d("==================  getWebSocket() != null");
            getWebSocket().sendClose();
            openingSocket = false;
        }

        if (retryCount > MAX_RETRIES) return;

        openingSocket = true;

        if (localConnection) {
            Timber.d("==================  reopening web sockets local");
            openWebSocketLocal(ipAddress, port);
        } else {
            Timber.d("==================  reopening web sockets remotes");
            path = Uri.parse(getBaseUrl() + "/api/websocket/" + property).toString();
            Timber.d(path);
            new SocketAsyncTask().execute(path);
        }
    }

    /**
     * Otto throws when unregistering an object it does not hold, which can happen if this runs
     * before the posted registration. The ping timer is stopped before the parent cleanup.
     */
    @Override
    public void onDestroy() {
        try{
            BusProvider.getInstance().unregister(this);
        } catch (Exception e){
            // not registered
        }
        closePingTimer();
        super.onDestroy();
    }

    /**
     * Runs the blocking connect off the calling thread, with params[0] as the URL. It assigns the
     * shared webSocket field before connecting, so getWebSocket returns the new, not yet open
     * socket while the connect is in progress.
     */
    private class SocketAsyncTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {

            WebSocketFactory factory = new WebSocketFactory().setConnectionTimeout(connectTimeout);

            try {
                String url = (String) params[0];
                webSocket = factory.createSocket(url);
                // The header is added on every connection, local ones too, using whatever token
                // was stored last.
                webSocket.addHeader("Authorization", "Bearer " + token);
                // Listeners must be attached before connect so that onConnected and the error
                // callbacks fire for this socket.
                setup_listeners();
                try { // this is a blocking call
                    webSocket.connect();
                } catch (OpeningHandshakeException e) {
                    show_debug_info(e);
                }
            } catch (Exception e) {
                Log.e("error", String.valueOf(e.getMessage()));
                openingSocket = false;
                updateWebSocketEvent();
                reopenWebSocket();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Both fields are set to null after cancelling because a cancelled Timer cannot be reused, and
     * startTimer rebuilds only null fields.
     */
    private void closePingTimer(){
        try{
            if (keepAlive != null){
                keepAlive.cancel();
                keepAlive = null;
            }
            if (timerTask != null){
                timerTask.cancel();
                timerTask = null;
            }
        } catch (Exception e){
            // ignored
        }
    }

    public NextGenDB getDb() {
        return db;
    }

    public Handler getHandler() {
        return handler;
    }

    public WebSocketMessageProcessor getWebSocketMessageProcessor() {
        return webSocketMessageProcessor;
    }

    public void setWebSocketMessageProcessor(WebSocketMessageProcessor webSocketMessageProcessor) {
        this.webSocketMessageProcessor = webSocketMessageProcessor;
    }

    public Map<String, MessageQueueItem> getMessageQueue() {
        return messageQueue;
    }

    /**
     * Replaces the whole map, so calling it again drops pending entries and their promises are
     * never settled.
     */
    public void setMessageQueue() {
        this.messageQueue = Collections.synchronizedMap(new HashMap<String, MessageQueueItem>());
    }

    /**
     * Closes the current socket first, keeping loggingOut as it was before. The URL is
     * the base URL plus "/api/websocket/" plus property.
     */
    public void openWebSocketRemote(String token, String property) {
        Timber.d("openWebSocketRemote triggered");
        boolean wasLoggingOut = loggingOut;
        closeWebSocket();
        loggingOut = wasLoggingOut;
        // Set after closeWebSocket because that method clears openingSocket whenever a socket
        // exists.
        openingSocket = true;

        path = Uri.parse(getBaseUrl() + "/api/websocket/" + property).toString();
        Timber.d(path);
        new SocketAsyncTask().execute(path);
    }

    public void openWebSocketLocal(String ipAddress, int port) {
        Timber.d("openWebSocketLocal triggered");
        openingSocket = true;
        path = Uri.parse("ws://" + ipAddress + ":" + port + "/").toString();
        Timber.d(path);
        new SocketAsyncTask().execute(path);
    }

    /**
     * Marks loggingOut whenever a socket exists, which blocks later reopens until something clears
     * the flag. The field is not set to null, so open-state checks still see the old socket. A
     * state event is posted in every case.
     */
    public void closeWebSocket() {
        WebSocket webSocket = getWebSocket();
        if (webSocket != null) {
            loggingOut=true;
            webSocket.sendClose();
            openingSocket = false;
        }
        updateWebSocketEvent();
    }

    public WebSocket getWebSocket() {
        return this.webSocket;
    }


    /**
     * The promise is stored under messageID, before sending, only when the socket is open, and
     * extract_message settles it when a reply with the same ID arrives. If the socket is not open,
     * nothing is queued. The returned promise is then never resolved or rejected here, and a
     * reopen is started unless isConnecting is set.
     */
    public Deferred sendMessage(String messageID, String msg) {
        DeferredObject promise = new DeferredObject();
        WebSocket socket = getWebSocket();
        if (socket != null && socket.isOpen()) {
            MessageQueueItem msgItem = new MessageQueueItem(promise, msg);
            messageQueue.put(messageID, msgItem);
            socket.sendText(msg);
            Timber.d("→→→→ sendMessage: %s", msg);
            ConnectionStatus.getInstance().messageSent();

        } else if (!isConnecting) {
            Timber.d("==================  public Deferred sendMessage" +msg);
            reopenWebSocket();
        }
        return promise;
    }

    /**
     * The extra must be a RequestUsers. A new UUID replaces any ID it carried and becomes the
     * queue key.
     */
    public Deferred sendParamRequest(Intent intent) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.disableHtmlEscaping();
        gsonBuilder.registerTypeAdapter(Entity.class, new EntitySerializer());
        Gson gson = gsonBuilder.create();
        RequestUsers param_list = (RequestUsers) intent.getSerializableExtra("com.garvovex.nextgen.extra.PARAM_LIST");
        param_list.setMessageID(UUID.randomUUID().toString());
        String msg = gson.toJson(param_list);
        return sendMessage(param_list.getMessageID(), msg);
    }

    /**
     * A null message returns a new promise that is never settled. Otherwise the message's own ID
     * is kept, so the caller can match the reply.
     */
    public Deferred sendRequest(CommandMessage commandMessage){
        if (commandMessage == null) return new DeferredObject();
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.disableHtmlEscaping();
        gsonBuilder.registerTypeAdapter(Entity.class, new EntitySerializer());
        String msg = gsonBuilder.create().toJson(commandMessage);
        return sendMessage(commandMessage.getMessageID(), msg);

    }

    public Deferred sendNotificationRequest(CommandMessage commandMessage){
        if (commandMessage == null) return new DeferredObject();
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.disableHtmlEscaping();
        gsonBuilder.registerTypeAdapter(Entity.class, new EntitySerializer());
        String msg = gsonBuilder.create().toJson(commandMessage);
        // The regex removes every backslash, then turns quoted objects into real ones. For
        // example, a field serialized as "{\"a\":1}" inside quotes becomes "{"a":1}" and then
        // {"a":1}. Any other backslash or quote-brace pair in the text changes too.
        msg = msg.replaceAll("\\\\","").replace("\"{","{").replace("}\"","}");
        return sendMessage(commandMessage.getMessageID(), msg);

    }

    /**
     * A new UUID replaces the query's ID before it is serialized, and that ID keys the pending
     * reply.
     */
    public Deferred sendRequest(RequestQuery requestQuery) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.disableHtmlEscaping();
        gsonBuilder.registerTypeAdapter(Entity.class, new EntitySerializer());
        Gson gson = gsonBuilder.create();
        requestQuery.setMessageID(UUID.randomUUID().toString());
        String msg = gson.toJson(requestQuery);
        return sendMessage(requestQuery.getMessageID(), msg);
    }

    /**
     * Same as the query overload. The new ID is the one extract_message will match against the
     * history reply.
     */
    public Deferred sendRequest(RequestHistory requestHistory) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.disableHtmlEscaping();
        gsonBuilder.registerTypeAdapter(Entity.class, new EntitySerializer());
        Gson gson = gsonBuilder.create();
        requestHistory.setMessageID(UUID.randomUUID().toString());
        String msg = gson.toJson(requestHistory);
        return sendMessage(requestHistory.getMessageID(), msg);
    }

    /**
     * Sends without queueing, so no promise tracks it and any reply reaches the processor with a
     * null queue item. If the socket is missing or closed, the message is dropped and a reopen is
     * tried instead; it is not resent after reconnecting.
     */
    public void sendCommandMessage(Intent intent) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.disableHtmlEscaping();
        gsonBuilder.registerTypeAdapter(Entity.class, new EntitySerializer());
        Gson gson = gsonBuilder.create();
        SetCommand command_list = (SetCommand) intent.getSerializableExtra("com.garvovex.nextgen.extra.COMMAND_LIST");
        command_list.setMessageID(UUID.randomUUID().toString());
        String msg = gson.toJson(command_list);
        WebSocket socket = getWebSocket();
        if (socket == null) {
            Timber.d("==================  public void sendCommandMessage null");
            reopenWebSocket();
        } else if (socket.isOpen()) {
            socket.sendText(msg);
            ConnectionStatus.getInstance().messageSent();
        } else {
            Timber.d("==================  public void sendCommandMessage !socket.isOpen");
            reopenWebSocket();
        }
        Timber.d("→→→→→→→→  sendCommandMessage: " + msg);
    }

    /**
     * Same send-without-queueing path as sendCommandMessage, for an ObjectListMessage from the
     * PARAM_LIST extra.
     */
    public void sendCommand(Intent intent) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.disableHtmlEscaping();
        gsonBuilder.registerTypeAdapter(Entity.class, new EntitySerializer());
        Gson gson = gsonBuilder.create();
        ObjectListMessage param_list = (ObjectListMessage) intent.getSerializableExtra("com.garvovex.nextgen.extra.PARAM_LIST");
        param_list.setMessageID(UUID.randomUUID().toString());
        String msg = gson.toJson(param_list);
        WebSocket socket = getWebSocket();
        if (socket == null) {
            Timber.d("==================  public void sendCommand null");
            reopenWebSocket();
        } else if (socket.isOpen()) {
            socket.sendText(msg);
            ConnectionStatus.getInstance().messageSent();
        } else {
            Timber.d("==================  public void sendCommand !socket.isOpen");
            reopenWebSocket();
        }
        Timber.d("→→→→→→→→  sendCommand: " + msg);
    }

    /**
     * Event to indicate that the state of the web socket has changed.
     */
    public void updateWebSocketEvent() {
        // produceWebSocketEvent is evaluated inside the posted lambda, so the event reflects the
        // socket state when the main thread runs it, not when this method was called.
        getHandler().post(() -> BusProvider.getInstance().post(produceWebSocketEvent()));

    }

    /**
     * The timeStart and timeEnd extras are strings and must be present. The empty-time check runs
     * only when the socket is open; a missing or closed socket always rejects with "No Socket".
     * Rejections carry plain string reasons.
     */
    public Deferred sendHistoryRequest(Intent intent) {
        Deferred deferred = new DeferredObject();
        String stopTime = (String) intent.getSerializableExtra("timeEnd");
        String startTime = (String) intent.getSerializableExtra("timeStart");
        WebSocket socket = getWebSocket();
        if (socket == null) {
            Timber.d("==================  public Deferred sendHistoryRequest null");
            reopenWebSocket();
        } else if (socket.isOpen()){
            if (stopTime.isEmpty() || startTime.isEmpty())
                return deferred.reject("Start Time and Stop Time Required");
            return sendRequest(new RequestHistory(startTime, stopTime));
        } else {
            Timber.d("==================  public Deferred sendHistoryRequest !socket.isOpen");
            reopenWebSocket();
        }
        return deferred.reject("No Socket");
    }


    @Produce
    public WebSocketEvent produceWebSocketEvent() {
        boolean isWebsocketOpen;
        WebSocket socket = getWebSocket();
        isWebsocketOpen = socket != null && socket.isOpen();
        return new WebSocketEvent(isWebsocketOpen);
    }

    /**
     * Always reports closed with the error flag set; show_debug_info posts it after a rejected
     * handshake.
     */
    public WebSocketEvent produceWebSocketErrorEvent() {
        boolean isWebsocketOpen;
        isWebsocketOpen = false;
        return new WebSocketEvent(isWebsocketOpen, true);
    }
    /**
     * Attaches a fresh adapter to whatever socket is in the field, so each socket made by
     * SocketAsyncTask gets its own listener.
     */
    private void setup_listeners() {

        webSocket.addListener(new WebSocketAdapter() {

            @Override
            public void onTextMessage(WebSocket websocket, String message) throws Exception {
                extract_message(message);
            }

            @Override
            public void onConnected(WebSocket webSocket, Map<String, List<String>> headers) throws Exception {
                super.onConnected(webSocket, headers);
                Timber.d("♥♥♥♥♥♥ WebSocketAdapter onConnected ♥♥♥♥♥♥");
                ConnectionStatus.getInstance().connected();
                ConnectionStatus.getInstance().setContext(myContext);
                getDb().clearAllTables();
                retryCount = 0;
                LoginDataHandler.loadInitialData(WebSocketAction.this);
            }

            @Override
            public void onDisconnected(WebSocket webSocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) throws Exception {
                super.onDisconnected(webSocket, serverCloseFrame, clientCloseFrame, closedByServer);
                Timber.e("\u2020\u2020\u2020\u2020\u2020\u2020\u2020\u2020\u2020\u2020\u2020\u2020\u2020\u2020\u2020 WebSocketAdapter Sockets disconnected \u2020\u2020\u2020\u2020\u2020\u2020\u2020\u2020\u2020\u2020\u2020\u2020\u2020\u2020\u2020");

                // closeWebSocket sets loggingOut because the socket field is still set, so the
                // branches below test the value from before it.
                boolean wasLoggingOut = loggingOut;
                ConnectionStatus.getInstance().disconnected();
                if (webSocket == getWebSocket()) closeWebSocket(); else updateWebSocketEvent();
                loggingOut = wasLoggingOut;

                if (isConnecting){
                    Timber.d("==================  onDisconnected ..  isConnecting = true" );
                    return;
                }

                // A normal drop reopens, within the retry budget.
                if (!loggingOut) {
                    Timber.d("==================  onDisconnected !loggingOut" );
                    reopenWebSocket();
                }else if (closeSocketByHand){
                    Timber.e("\u2020\u2020\u2020\u2020\u2020 WebSocketAdapter \u2020\u2020\u2020\u2020\u2020 loggingOut is set to True. NOT trying to reopen the web socket ");
                }else{
                    Timber.e("DISCONNECT");
                    closeWebSocket();
                    Timber.d("==================  onDisconnected loggingOut !closeSocketByHand" );
                    reopenWebSocket();
                }
            }

            @Override
            public void onStateChanged(WebSocket webSocket, WebSocketState newState) throws Exception {
                // Every state change and error callback refreshes the network flag in
                // ConnectionStatus before deferring to the adapter's default.
                checkNetworkStatus();
                Timber.d("##### WebSocketAdapter ###### onStateChanged CALLED!");
                super.onStateChanged(webSocket, newState);
            }

            @Override
            public void onConnectError(WebSocket webSocket, WebSocketException exception) throws Exception {
                checkNetworkStatus();
                Timber.e("\u2020\u2020\u2020\u2020\u2020 WebSocketAdapter \u2020\u2020\u2020\u2020\u2020 ON onConnectError CALLED! : %s", exception.getMessage());
                super.onConnectError(webSocket, exception);
            }

            @Override
            public void onUnexpectedError(WebSocket websocket, WebSocketException cause) throws Exception {
                checkNetworkStatus();

                Timber.e("\u2020\u2020\u2020\u2020\u2020 WebSocketAdapter \u2020\u2020\u2020\u2020\u2020 ON onUnexpectedError CALLED! : %s ", cause.getMessage());

                super.onUnexpectedError(websocket, cause);
            }

            @Override
            public void handleCallbackError(WebSocket websocket, Throwable cause) throws Exception {
                checkNetworkStatus();

                Timber.e("\u2020\u2020\u2020\u2020\u2020 WebSocketAdapter \u2020\u2020\u2020\u2020\u2020 ON handleCallbackError CALLED! : %s ",cause.getMessage());

                super.handleCallbackError(websocket, cause);
            }

            @Override
            public void onError(WebSocket websocket, WebSocketException cause) throws Exception {
                checkNetworkStatus();

                Timber.d("\u2020\u2020\u2020\u2020\u2020 WebSocketAdapter \u2020\u2020\u2020\u2020\u2020\u2020 onError CALLED! : %s ", cause.getMessage());

                super.onError(websocket, cause);
            }

            @Override
            public void onFrameError(WebSocket websocket, WebSocketException cause, WebSocketFrame frame) throws Exception {
                checkNetworkStatus();

                Timber.d("\u2020\u2020\u2020\u2020\u2020 WebSocketAdapter \u2020\u2020\u2020\u2020\u2020\u2020 onFrameError CALLED! : %s", cause.getMessage());
                if (frame != null)
                    Timber.d("\u2020\u2020\u2020\u2020\u2020 WebSocketAdapter \u2020\u2020\u2020\u2020\u2020\u2020 onFrameError frame close reason = %s", frame.getCloseReason());
                super.onFrameError(websocket, cause, frame);
            }

            @Override
            public void onMessageError(WebSocket websocket, WebSocketException cause, List<WebSocketFrame> frames) throws Exception {
                checkNetworkStatus();

                Timber.d("\u2020\u2020\u2020\u2020\u2020 WebSocketAdapter \u2020\u2020\u2020\u2020\u2020\u2020 onMessageError CALLED! : %s", cause.getMessage());
                super.onMessageError(websocket, cause, frames);
            }

            @Override
            public void onMessageDecompressionError(WebSocket websocket, WebSocketException cause, byte[] compressed) throws Exception {
                checkNetworkStatus();

                Timber.d("\u2020\u2020\u2020\u2020\u2020 WebSocketAdapter \u2020\u2020\u2020\u2020\u2020\u2020 onMessageDecompressionError CALLED! : %s", cause.getMessage());
                super.onMessageDecompressionError(websocket, cause, compressed);
            }

            @Override
            public void onTextMessageError(WebSocket websocket, WebSocketException cause, byte[] data) throws Exception {
                checkNetworkStatus();

                Timber.d("\u2020\u2020\u2020\u2020\u2020 WebSocketAdapter \u2020\u2020\u2020\u2020\u2020\u2020 onTextMessageError CALLED! : %s", cause.getMessage());
                super.onTextMessageError(websocket, cause, data);
            }


            @Override
            public void onSendError(WebSocket websocket, WebSocketException cause, WebSocketFrame frame) throws Exception {
                checkNetworkStatus();

                Timber.d("\u2020\u2020\u2020\u2020\u2020 WebSocketAdapter \u2020\u2020\u2020\u2020\u2020\u2020 onSendError CALLED! : %s", cause.getMessage());
                super.onSendError(websocket, cause, frame);
            }


        });
    }

    /**
     * Returns true only when a network is available and Wi-Fi is either off or at least three
     * quarters of its maximum level, using integer division. With a maximum of 4 the threshold is
     * 3, so level 2 shows the low-signal toast and returns false; with a maximum of 5 the
     * threshold is also 3.
     */
    private boolean checkNetworkStatus(){
        NetworkState networkState = new NetworkState(myContext);
        boolean status = false;
        if (networkState.isNetworkConnectionAvailable()){
            Timber.d("############  Network Connection is Available ###############");
            ConnectionStatus.getInstance().setConnectedToNetwork(true);
            if (!networkState.isWifiEnabled() || networkState.getWifiSignalLevel() >= (networkState.getMaxWifiLevel() * 3) / 4)
                status = true;
            else {
                Timber.d("############  Wifi Signal Level = %d / %d", networkState.getWifiSignalLevel(), networkState.getMaxWifiLevel());
                handler.post(() -> NextGenToast.makeText(getContext(), "Low Wifi Signal Level", Toast.LENGTH_SHORT).show());
            }

        } else {
            Timber.d("\u2020\u2020\u2020\u2020\u2020\u2020\u2020\u2020\u2020\u2020 Network Connection is NOT Available \u2020\u2020\u2020\u2020\u2020\u2020\u2020\u2020\u2020\u2020\u2020 ");
            ConnectionStatus.getInstance().setConnectedToNetwork(false);
        }
        return status;
    }

    /**
     * Non-JSON text containing "pong" is counted as a keep-alive reply and returns before JSON
     * parsing, so the processor never sees it. For other text, only the last message ID is
     * remembered, so only back-to-back repeats are filtered. Because of the finally block,
     * processMessage runs for every non-pong message except filtered duplicates, including
     * unsolicited messages, with a null queue item for those.
     */
    public String extract_message(String response) {
        String context_message = "";
        MessageQueueItem messageQueueItem = null;
        boolean duplicate = false;
        // A JSON reply whose body contains "pong" is not taken as a pong, because it starts with a
        // brace.
        if (!response.trim().startsWith("{") && response.contains("pong")){
            Timber.d("======== received pong =============");
            ConnectionStatus.getInstance().pongReceived();
            return "pong";
        }
        Timber.d("##### %s", response);
        ConnectionStatus.getInstance().messageReceived();
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.disableHtmlEscaping();
        Gson gson = gsonBuilder.create();
        try {
            CommandMessage msg = gson.fromJson(response, Constants.COMMAND_MSG_TYPE);
            String messageID = msg.getMessageID();
            // A reply without a messageID throws here; the catch logs it and the finally still
            // forwards it, and lastMessageID keeps its old value.
            if (messageID.equals(lastMessageID)){
                Timber.d("##### %s","Filtering out duplicate message! Message ID = "+ messageID);
                duplicate = true;
                // The finally block still runs after this return, but duplicate is already true,
                // so the processor is skipped.
                return "";
            } else {
                lastMessageID = messageID;
                Timber.d("##### %s","Last Message ID = "+ messageID);
            }
            messageQueueItem = getMessageQueue().get(messageID);
            if (messageQueueItem == null)
                return response;
            Deferred deferred = messageQueueItem.getPromise();

            if (deferred != null) {
                // A non-numeric or missing response code throws here; the catch logs it and the
                // queue entry is not removed. Codes other than 200 and 201 reject the promise.
                int code = Integer.parseInt(msg.getResponse());

                if (code == 200 || code == 201)
                    deferred.resolve(response);
                else
                    deferred.reject(response);
            }
            // The entry is removed only after the promise is settled, so a later reply with the
            // same ID finds nothing queued.
            getMessageQueue().remove(msg.getMessageID());
            context_message = response;
        } catch (Exception e) {
            Timber.e(e.getMessage());
            context_message = response;
        } finally {
            if (!duplicate)
                getWebSocketMessageProcessor().processMessage(response, messageQueueItem, this);
        }
        return context_message;
    }

    /**
     * Prints the rejected handshake's status line and each header value to standard output. A
     * header with no values is printed by name only. It then closes the socket, clears
     * openingSocket, tries a reopen and posts the error event straight from the calling background
     * thread rather than through the handler.
     */
    private void show_debug_info(OpeningHandshakeException e) {

        StatusLine sl = e.getStatusLine();
        System.out.println("=== Status Line ===");
        System.out.format("HTTP Version  = %s\n", sl.getHttpVersion());
        System.out.format("Status Code   = %d\n", sl.getStatusCode());
        System.out.format("Reason Phrase = %s\n", sl.getReasonPhrase());

        // HTTP headers.
        Map<String, List<String>> headers = e.getHeaders();
        System.out.println("=== HTTP Headers ===");
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            // Header name.
            String name = entry.getKey();

            // Values of the header.
            List<String> values = entry.getValue();

            if (values == null || values.size() == 0) {
                // Print the name only.
                System.out.println(name);
                continue;
            }

            for (String value : values) {
                // Print the name and the value.
                System.out.format("%s: %s\n", name, value);
            }
        }

        // The field is already set here, because SocketAsyncTask assigns it before connect can
        // throw this exception.
        getWebSocket().sendClose();
        Timber.d("==================  private void show_debug_info" );
        openingSocket = false;
        reopenWebSocket();

        BusProvider.getInstance().post(produceWebSocketErrorEvent());
    }

    /**
     * Static value set by the most recent handleOpenWebSocket call and returned boxed.
     */
    public static Boolean isLocalConnection() {
        return localConnection;
    }

    /**
     * Last local host given through an intent; it stays set after switching to remote mode.
     */
    public static String getIpAddress() {
        return ipAddress;
    }

    /**
     * Returns the open-socket action string, the same value the first case of onHandleIntent
     * matches.
     */
    @Override
    public String getAction(){
        return "com.garvovex.nextgen.action.OPEN_WEB_SOCKET";
    }
}
