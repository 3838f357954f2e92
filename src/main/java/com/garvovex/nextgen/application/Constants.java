package com.garvovex.nextgen.application;

import com.google.gson.reflect.TypeToken;
import com.garvovex.nextgen.application.model.sockets.CommandMessage;
import com.garvovex.nextgen.application.model.sockets.ObjectListMessage;
import com.garvovex.nextgen.application.model.sockets.ObjectMessage;
import com.garvovex.nextgen.application.model.sockets.PagenationMessage;
import com.garvovex.nextgen.application.model.sockets.QueryResponseMessage;
import com.garvovex.nextgen.application.model.sockets.QueryResponseMessageFlags;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.history.models.HistoryEntry;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

/**
 * Shared keys for intents, extras and query parameters, plus the Gson types used to parse socket
 * messages. Senders and receivers must use these constants rather than retyped strings.
 */
public class Constants {
    public static final String URL_DEV_01 = "https://devserver-01.example/service";
    public static final String BASE_GOOGLE_API = "https://maps.googleapis.com";

    /**
     * Action and extra keys are namespaced under the package prefix so they cannot clash with
     * other apps' intent strings. For example, ACTION_LOGIN resolves to
     * "com.garvovex.nextgen.action.LOGIN".
     */
    private static final String BASE = "com.garvovex.nextgen.";
    private static final String BASE_ACTION = BASE + "action.";
    private static final String BASE_EXTRA = BASE + "extra.";

    public static final String ACTION_LOGIN = BASE_ACTION + "LOGIN";
    public static final String ACTION_FETCH_USERS = BASE_ACTION + "FETCH_USERS";
    public static final String ACTION_OPEN_WEB_SOCKET = BASE_ACTION + "OPEN_WEB_SOCKET";
    public static final String ACTION_CLOSE_WEB_SOCKET = BASE_ACTION + "CLOSE_WEB_SOCKET";
    public static final String ACTION_SEND_HISTORY_REQUEST = BASE_ACTION + "SEND_HISTORY_REQUEST";
    public static final String ACTION_SEND_COMMAND_MESSAGE = BASE_ACTION + "SEND_COMMAND_MESSAGE";
    /**
     * Written out in full, but it equals BASE_ACTION + "SEND_COMMAND", so a change to BASE does
     * not carry over to this key.
     */
    public static final String ACTION_SEND_COMMAND = "com.garvovex.nextgen.action.SEND_COMMAND";
    public static final String ACTION_SEND_PARAM_UPDATE = BASE_ACTION + "SEND_PARAM_UPDATE";
    public static final String ACTION_GET_SECURITY_TOKENS = BASE_ACTION + "GET_SECURITY_TOKENS";
    public static final String ACTION_GET_CONNECTIONS = BASE_ACTION + "GET_CONNECTIONS";
    public static final String ACTION_GET_WEATHER_FORECAST = BASE_ACTION + "GET_WEATHER";
    public static final String ACTION_GET_WEATHER_CURRENT_CONDITIONS = BASE_ACTION + "GET_WEATHER_CURRENT_CONDITIONS";

    public static final String EXTRA_USERNAME = BASE_EXTRA + "USERNAME";
    public static final String EXTRA_PASSWORD = BASE_EXTRA + "PASSWORD";
    public static final String EXTRA_COMMAND_LIST = BASE_EXTRA + "COMMAND_LIST";
    public static final String EXTRA_COMMAND_MESSAGE = BASE_EXTRA + "COMMAND_MESSAGE";
    public static final String EXTRA_PROPERTY = BASE_EXTRA + "PROPERTY";
    public static final String EXTRA_IP_ADDRESS = BASE_EXTRA + "IP_ADDRESS";
    public static final String EXTRA_PORT = BASE_EXTRA + "PORT";
    /**
     * The value repeats "EXTRA_" and resolves to
     * "com.garvovex.nextgen.extra.EXTRA_CONFIGURATION_TYPE". Both ends must read it through this
     * constant.
     */
    public static final String EXTRA_CONFIGURATION_TYPE = BASE_EXTRA + "EXTRA_CONFIGURATION_TYPE";
    public static final String EXTRA_OBJECT_NAME = BASE_EXTRA + "EXTRA_OBJECT_NAME";
    public static final String EXTRA_REQUEST_QUERY = BASE_EXTRA + "REQUEST_QUERY";
    /**
     * These keys take no package prefix, so changing BASE leaves them unchanged.
     */
    public static final String EXTRA_TIME_START = "timeStart";
    public static final String EXTRA_TIME_END = "timeEnd";
    public static final String EXTRA_TOKEN = BASE_EXTRA + "TOKEN";
    public static final String EXTRA_STRING_ZIP = "ZIP";
    public static final String EXTRA_PARAM_LIST = BASE_EXTRA + "PARAM_LIST";
    public static final String EXTRA_NOTIFICATION_MESSAGE = "EXTRA_NOTIFICATION_MESSAGE";
    public static final String EXTRA_MESSAGE_ID = "EXTRA_MESSAGE_ID";
    public static final String EXTRA_OWN_MESSAGE = "EXTRA_OWN_MESSAGE";

    public static final String SORT_FIELD = "SORTFIELD";
    public static final String SORT_DIRECTION = "SORTDIRECTION";
    public static final String PAGE_SIZE = "PAGESIZE";
    public static final String PAGE = "PAGE";
    public static final String SEARCH_TERM = "SEARCHTERM";

    public static final String ACTION_SEND_MESSAGE = "SEND_MESSAGE";
    public static final String ACTION_SEND_REQUEST = "SEND_REQUEST";

    /**
     * FILTER and ACTION_FILTER hold the same string, so any comparison against one also matches
     * the other.
     */
    public static final String FILTER = "FILTER";
    public static final String ACTION_FILTER = "FILTER";

    public static final String ACTION_SEARCH = "SEARCH";

    public static final String GOOGLE_API_KEY = "";

    /**
     * Status values are matched as exact, case-sensitive strings, and their casing differs
     * ("Off-line" and "Connected" versus lower case).
     */
    public static final String STATUS_DISCONNECTED = "Off-line";
    public static final String STATUS_NO_RESPONSE = "noresponse";
    public static final String STATUS_ACCEPTED = "accepted";
    public static final String STATUS_BOUNCED = "bounced";
    public static final String STATUS_EXPIRED = "expired";
    public static final String STATUS_CONNECTED = "Connected";
    public static final String STATUS_ALL = "all";

    /**
     * Each anonymous TypeToken subclass keeps its generic argument, which erasure would otherwise
     * drop. This lets Gson build ObjectListMessage<Entity> with typed elements instead of raw
     * maps.
     */
    public static Type OBJECT_MSG_TYPE = new TypeToken<ObjectMessage>() {}.getType();
    public static Type OBJECT_LIST_MSG_TYPE = new TypeToken<ObjectListMessage<Entity>>() {}.getType();
    public static Type HISTORY_OBJECT_LIST_MSG_TYPE = new TypeToken<ObjectListMessage<HashMap<String, List<HistoryEntry>>>>() {}.getType();
    public static Type COMMAND_MSG_TYPE = new TypeToken<CommandMessage>() {}.getType();
    public static Type PAGINATION_MSG_TYPE = new TypeToken<PagenationMessage>() {}.getType();
    public static Type SEND_QUERY_RESPONSE_MSG_TYPE = new TypeToken<QueryResponseMessage<Entity>>() {}.getType();
    public static Type GET_QUERY_RESPONSE_MSG_FLAGS = new TypeToken<QueryResponseMessageFlags>() {}.getType();

    public static final String ACTION_EDIT_USER = "EDIT_USER";
    public static final String ACTION_ADD_USER = "ADD_USER";
    public static final String ACTION_DELETE_USER = "DELETE_USER";
    public static final String ACTION_DELETE_POOL = "DELETE_POOL";


}
