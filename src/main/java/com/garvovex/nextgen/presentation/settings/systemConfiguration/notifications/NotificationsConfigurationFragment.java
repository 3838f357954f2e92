/*
 * Shows a notification settings screen where the user picks which status messages from circuits,
 * pumps, chlorinators, chemistry controllers and heaters should be reported, and keeps those picks
 * in step with the controller. On view creation it subscribes to the bus, asks BackgroundService
 * for the current flags, builds one multi-select spinner per group and hides groups the local
 * database has no equipment for. The reply arrives as a GetNotificationEvent and is turned back
 * into spinner selections. Every user change, including the All and None buttons, re-encodes all
 * five groups and sends them as one SetStatusMessageFlags command.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.notifications;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.bus.BusProvider;
import com.garvovex.nextgen.application.bus.events.GetNotificationEvent;
import com.garvovex.nextgen.application.model.sockets.ArgumentsMessage;
import com.garvovex.nextgen.application.model.sockets.MessageFlags;
import com.garvovex.nextgen.application.model.sockets.request.RequestQuery;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.settings.EntityConfigurationAdapter;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.BaseGeneralSettingsConfigurationFragment;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.SystemConfigurationTabActivity;
import com.garvovex.nextgen.service.BackgroundService;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;

public class NotificationsConfigurationFragment extends BaseGeneralSettingsConfigurationFragment {

    /**
     * JSON keys for the five groups in the SetStatusMessageFlags argument; the heater key equals
     * the heater subtype that removeNotAvailableNotifications looks for.
     */
    private final static String CIRCUITS_KEY = "CIRCUIT";
    private final static String ICHLOR_KEY = "ICHLOR";
    private final static String ICHEM_KEY = "ICHEM";
    private final static String HEATERS_KEY = "ULTRA";
    private final static String PUMPS_KEY = "PUMP";

    @BindView(R.id.circuit_cnt)
    MultiSelectorSpinner circuitCnt;
    @BindView(R.id.pumps_cnt)
    MultiSelectorSpinner pumpsCnt;
    @BindView(R.id.ichlor_cnt)
    MultiSelectorSpinner ichlorCnt;
    @BindView(R.id.ichem_cnt)
    MultiSelectorSpinner ichemCnt;
    @BindView(R.id.heaters_cnt)
    MultiSelectorSpinner heatersCnt;
    @BindView(R.id.all_message_btn)
    Button allMessageSelect;
    @BindView(R.id.none_message_btn)
    Button noneMesegeSelect;

    /**
     * Each label array is paired by index with its Short array of one-letter codes, so both must
     * keep the same length and order. Index 0 is the "All" entry with an empty code, so it adds
     * nothing to the encoded string and is only derived on the way back in.
     */
    private String[] circuits = {"All Circuit Messages", "Valve rotation", "Heater cool down delay"};
    private String[] circuitsShort = {"", "v", "h"};
    private String[] pumps = {"All Pump Messages", "Drive Temperature Warning", "Priming Alarm", "Drive Over Temperature",
            "Power Outage Alarm", "Over Voltage Alarm", "Over Current Alarm", "Communication Lost", "IntelliFlo VS/VF/VSF Rate and Power"};
    private String[] pumpsShort = {"", "w", "p", "a", "o", "v", "i", "e", "s"};
    private String[] intelliChlor = {"All IntelliChlor Messages", "Low Salt Warning", "Very Low Salt Warning", "Clean and Inspect Alarm",
            "Communication Lost", "Cold Water Cutoff Alarm"};
    private String[] intelliChlorShort = {"", "l", "o", "c", "e", "f"};
    private String[] intelliChem = {"All IntelliChem Messages", "No Flow", "pH Too Low", "pH Too High", "ORP Too Low", "ORP Too High",
            "Check pH Chemical Container", "Check ORP Chemical Container", "Sanitizer Locked Out", "pH at Feed Limit", "ORP at Feed Limit",
            "Invalid Settings", "Peripheral Comm Error", "Calibration Failed", "Automation Comm Error", "Flow Delay ON", "pH  Mode Error", "ORP  Mode Error"};
    private String[] intelliChemShort = {"", "a", "b", "c", "d", "e", "f", "g", "i", "j", "k", "l", "n", "o", "p", "q", "r", "s"};
    private String[] heaters = {"All Heaters Messages", "High Water Temperature", "Low Water Temperature", "Low Water Flow", "Remote Relay",
            "Water Thermistor open", "Water Thermistor shorted", "Defrost Thermistor open", "Defrost Thermistor shorted", "Brownout",
            "High refrigerant pressure", "Low refrigerant pressure", "Communication Lost", "Five Alarms in a row", "Low Ambient"};
    private String[] heatersShort = {"", "h", "l", "w", "r", "o", "s", "f", "t", "b", "p", "g", "e", "a", "c"};

    public static NotificationsConfigurationFragment newInstance() {
        return new NotificationsConfigurationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Binding and bus registration happen before any spinner is touched, because the bound
        // fields are null until ButterKnife.bind runs and the flags reply can only be received
        // once registered.
        View view = inflater.inflate(R.layout.fragment_heater_notifications_configuration, container, false);
        BusProvider.getUInstance().register(this);
        ButterKnife.bind(this, view);

        requestMsgFlags();

        // swipeRefreshLayout is inherited from the base fragment, which is assumed to drive
        // refreshData through it.
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);

        createMultiSelectors();
        setupAllNoneButtons();
        removeNotAvailableNotifications();

        return view;
    }

    /**
     * Hides a group's spinner when the database shows nothing to report for it: no chlorinators,
     * no chemistry controllers, no heater with subtype ULTRA, or no pump with subtype FLOW, SPEED
     * or VSF. Circuits are never hidden. Hidden spinners still contribute their selection to
     * sendSelectedNotification.
     */
    private void removeNotAvailableNotifications(){
        boolean hasHeater = false;
        boolean hasPumpI = false;

        if (getDB().getAllChemistryIChlor().size() == 0){
            ichlorCnt.setVisibility(View.GONE);
        }

        if (getDB().getAllChemistryIChem().size() == 0){
            ichemCnt.setVisibility(View.GONE);
        }

        for (Entity e: getDB().getAllHeatersWithDetail()){
            if (e.getSubType().equals("ULTRA")){
                hasHeater = true;
            }
        }

        if (!hasHeater){
            heatersCnt.setVisibility(View.GONE);
        }

        for (Entity e: getDB().getAllPumps()){
            if (e.getSubType().equals("FLOW") || e.getSubType().equals("SPEED") || e.getSubType().equals("VSF")) {
                hasPumpI = true;
            }
        }

        if (!hasPumpI){
            pumpsCnt.setVisibility(View.GONE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // The cast assumes the parent is a SystemConfigurationTabActivity; the floating button is
        // hidden because this screen has nothing to add.
        if (getParentActivity() != null) {
            ((SystemConfigurationTabActivity) getParentActivity()).getFloatingActionButton().setVisibility(View.GONE);
        }
    }

    private void setupAllNoneButtons() {
        allMessageSelect.setOnClickListener(view -> setupTrueFalseItems(true));
        noneMesegeSelect.setOnClickListener(view -> setupTrueFalseItems(false));

    }

    /**
     * All five spinners are overwritten first and then a single command is sent, rather than one
     * command per group.
     */
    private void setupTrueFalseItems(boolean input) {
        circuitCnt.setSelected(createTrueFalseItems(input, circuits));
        pumpsCnt.setSelected(createTrueFalseItems(input, pumps));
        ichlorCnt.setSelected(createTrueFalseItems(input, intelliChlor));
        ichemCnt.setSelected(createTrueFalseItems(input, intelliChem));
        heatersCnt.setSelected(createTrueFalseItems(input, heaters));
        sendSelectedNotification();
    }


    /**
     * Length comes from the label array, so index 0 (All) is set too, matching what
     * checkAllOptionSelected would derive.
     */
    private boolean[] createTrueFalseItems(boolean input, String[] arrayText) {
        boolean[] returnItems = new boolean[arrayText.length];
        for (int i = 0; i < returnItems.length; i++) {
            returnItems[i] = input;
        }
        return returnItems;
    }

    private void createMultiSelectors() {
        createCircuitsMultiSelector();
        createPumpsMultiSelector();
        createIntelliChloMultiSelector();
        createIntelliChemMultiSelector();
        createHeatersMultiSelector();
    }

    /**
     * Builds the argument from the current spinner state of all five groups, so every send carries
     * the full configuration. Example: if circuits has only "Valve rotation" and "Heater cool down
     * delay" ticked, that entry becomes "CIRCUIT":"vh". Gson gives
     * [{"CIRCUIT":"vh"},{"PUMP":"..."},...], and stripping brackets and braces then wrapping
     * yields {"CIRCUIT":"vh","PUMP":"...",...}.
     */
    private void sendSelectedNotification() {

        HashMap<String, String> circuitsMap = new HashMap<>();
        HashMap<String, String> pumpsMap = new HashMap<>();
        HashMap<String, String> ichlorMap = new HashMap<>();
        HashMap<String, String> ichemMap = new HashMap<>();
        HashMap<String, String> heatersMap = new HashMap<>();
        circuitsMap.put(CIRCUITS_KEY, createSelectedString(circuitCnt.getSelected(), circuitsShort));
        pumpsMap.put(PUMPS_KEY, createSelectedString(pumpsCnt.getSelected(), pumpsShort));
        ichlorMap.put(ICHLOR_KEY, createSelectedString(ichlorCnt.getSelected(), intelliChlorShort));
        ichemMap.put(ICHEM_KEY, createSelectedString(ichemCnt.getSelected(), intelliChemShort));
        heatersMap.put(HEATERS_KEY, createSelectedString(heatersCnt.getSelected(), heatersShort));
        ArrayList<HashMap> mList = new ArrayList<>();
        mList.add(circuitsMap);
        mList.add(pumpsMap);
        mList.add(ichlorMap);
        mList.add(ichemMap);
        mList.add(heatersMap);
        // Flatten the list of single-entry maps into one JSON object
        String jsonString = "{" + new Gson().toJson(mList).replaceAll("\\[", "").replaceAll("\\]", "")
                .replaceAll("\\{", "").replaceAll("\\}", "") + "}";
        ArgumentsMessage message = new ArgumentsMessage();
        message.setCommand("SETCOMMAND");
        message.setMethod("SetStatusMessageFlags");
        message.setArgument(jsonString);

        // The command goes through BackgroundService as a started service with an empty
        // notification message extra; this fragment does not wait for any acknowledgement.
        Intent intent = new Intent(getContext().getApplicationContext(), BackgroundService.class);
        intent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
        intent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", message);
        intent.putExtra("EXTRA_NOTIFICATION_MESSAGE", "");
        getContext().startService(intent);
    }

    /**
     * Concatenates the codes of ticked entries in array order, so index 0 contributes the empty
     * string. selectedItems must not be longer than item.
     */
    private String createSelectedString(boolean[] selectedItems, String[] item) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < selectedItems.length; i++) {
            if (selectedItems[i]) {
                sb.append(item[i]);
            }
        }

        return sb.toString();
    }

    private void createCircuitsMultiSelector() {
        ArrayAdapter<String> stringArrayAdapter = getStringAdapter(circuits);
        circuitCnt.setAdapter(stringArrayAdapter, false, new MultiSelectorSpinner.MultiSpinnerListener() {
            @Override
            public void onItemsSelected(boolean[] selected) {
                sendSelectedNotification();
            }
        });

        circuitCnt.setDefaultText(getString(R.string.circuitGroup));
    }

    private void createPumpsMultiSelector() {
        ArrayAdapter<String> stringArrayAdapter = getStringAdapter(pumps);
        // Every spinner uses the same listener, so any change re-sends all groups.
        pumpsCnt.setAdapter(stringArrayAdapter, false, selected -> sendSelectedNotification());

        pumpsCnt.setDefaultText(getString(R.string.pumps));
    }

    private void createIntelliChloMultiSelector() {
        ArrayAdapter<String> stringArrayAdapter = getStringAdapter(intelliChlor);
        ichlorCnt.setAdapter(stringArrayAdapter, false, selected -> sendSelectedNotification());
        ichlorCnt.setDefaultText(getString(R.string.intellichlor));
    }

    private void createIntelliChemMultiSelector() {
        ArrayAdapter<String> stringArrayAdapter = getStringAdapter(intelliChem);
        ichemCnt.setAdapter(stringArrayAdapter, false, selected -> sendSelectedNotification());
        ichemCnt.setDefaultText(getString(R.string.intellichem));
    }

    private void createHeatersMultiSelector() {
        ArrayAdapter<String> stringArrayAdapter = getStringAdapter(heaters);
        heatersCnt.setAdapter(stringArrayAdapter, false, selected -> sendSelectedNotification());
        heatersCnt.setDefaultText(getString(R.string.heaters));
    }

    /**
     * Uses the platform's simple spinner row layout; items are added in array order, which keeps
     * spinner positions aligned with the Short code arrays.
     */
    private ArrayAdapter<String> getStringAdapter(String ...  itemList) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this.getContext(), android.R.layout.simple_spinner_item);
        for (int i = 0; i < itemList.length; i++) {
            adapter.add(itemList[i]);
        }
        return adapter;
    }

    /**
     * Asks BackgroundService to run the GETSTATUSMESSAGEFLAGS query; the answer comes back
     * asynchronously through onGetNotificationEvent, not as a return value.
     */
    private void requestMsgFlags() {
        RequestQuery requestQuery = new RequestQuery();

        requestQuery.setQueryName("GETSTATUSMESSAGEFLAGS");

        Intent intent = new Intent(getParentActivity(), BackgroundService.class);
        intent.putExtra("com.garvovex.nextgen.extra.REQUEST_QUERY", requestQuery);
        intent.setAction("SEND_REQUEST");

        this.startService(intent);

    }

    private void setupNotificationFromServer(MessageFlags data) {
        setSelectedNotificationOptions(data);
    }

    /**
     * Each flag string from the server is a run of one-letter codes; it is split into single
     * characters and matched against that group's code array. Note the chlorinator group reads
     * getSchlor and the heater group reads getUltra.
     */
    private void setSelectedNotificationOptions(MessageFlags messageFlags) {
        String[] circt = explodeStringToArray(messageFlags.getCircuit());
        String[] ichlor = explodeStringToArray(messageFlags.getSchlor());
        String[] pumps = explodeStringToArray(messageFlags.getPump());
        String[] ichem = explodeStringToArray(messageFlags.getIchem());
        String[] ultra = explodeStringToArray(messageFlags.getUltra());
        circuitCnt.setSelected(selectedFromServer(circt, circuitsShort));
        ichlorCnt.setSelected(selectedFromServer(ichlor, intelliChlorShort));
        ichemCnt.setSelected(selectedFromServer(ichem, intelliChemShort));
        pumpsCnt.setSelected(selectedFromServer(pumps, pumpsShort));
        heatersCnt.setSelected(selectedFromServer(ultra, heatersShort));

    }

    /**
     * Marks index j when any input character equals code j; order and repeats in the input do not
     * matter. Index 0 has the empty code and can never match a single character, so it is set only
     * by checkAllOptionSelected. Unknown codes are ignored.
     */
    private boolean[] selectedFromServer(String[] input, String[] stringToMatch) {
        boolean[] result = new boolean[stringToMatch.length];
        for (int i = 0; i < input.length; i++) {
            for (int j = 0; j < stringToMatch.length; j++) {
                if (input[i].equals(stringToMatch[j])) {
                    result[j] = true;
                }
            }

        }
        checkAllOptionSelected(result);
        return result;
    }

    /**
     * Rewrites index 0 in place to true only when every other entry is true. Example: circuits [?,
     * true, true] gives index 0 true, and [?, true, false] gives false. An array of length 1 is
     * left unchanged because the loop never runs.
     */
    private void checkAllOptionSelected(boolean[] input){
        for (int i = 1; i < input.length; i++) {
            input[0] = true;
            if (!input[i]) {
                input[0] = false;
                break;
            }
        }
    }

    /**
     * An empty string gives an empty array, which leaves every option unselected.
     */
    private String[] explodeStringToArray(String input) {
        String[] returnString = new String[input.length()];
        for (int i = 0; i < input.length(); i++) {
            returnString[i] = String.valueOf(input.charAt(i));
        }
        return returnString;
    }

    @Override
    public void refreshData() {
        requestMsgFlags();
    }

    @Subscribe
    public void onGetNotificationEvent(GetNotificationEvent event) {

        // The event may be posted off the main thread, and spinners must be updated on the UI
        // thread.
        getActivity().runOnUiThread(() -> setupNotificationFromServer(event.getMessageFlags()));
    }

    /**
     * Nothing is loaded here; the state comes only from the flags query.
     */
    @Override
    public void setupData() {

    }

    private EntityConfigurationAdapter.OnItemClickListener onItemClickListener = new EntityConfigurationAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(Entity entity) {

        }

        // The long-click dialog has only a "No" button, which dismisses it without action.
        @Override
        public void onItemLongClick(Entity entity) {
            AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                    .setTitle(R.string.notifications_remove_recipients)
                    .setMessage(R.string.notifications_remove_recipients_confirmation)
                    .setNegativeButton("No", null)
                    .show();
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onCreateView so a destroyed view no longer receives flag
        // events.
        BusProvider.getUInstance().unregister(this);
    }

}
