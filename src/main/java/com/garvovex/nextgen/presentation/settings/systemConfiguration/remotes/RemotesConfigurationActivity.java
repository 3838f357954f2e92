/*
 * Lets the user choose a type for a new remote and submit it. init loads the entity named in the
 * intent extra or starts a blank one. initType fills the spinner with the types that are still
 * under their limits. The save menu action then stores the entity locally and sends a CREATEREMOTE
 * command through the background service. The types list and currentType are shared between the
 * spinner listener and createRemote, so the spinner must deliver a selection before a save. When
 * no type is available, the screen closes at once.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.remotes;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.NextGenActivity;
import com.garvovex.nextgen.presentation.NextGenToast;
import com.garvovex.nextgen.service.BackgroundService;
import com.garvovex.nextgen.util.SimpleOnItemSelectedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemotesConfigurationActivity extends NextGenActivity {

    /**
     * Loaded from the database when the intent names an existing object, otherwise a new blank
     * remote; its SUBTYP param is overwritten on save.
     */
    private Entity remote;
    /**
     * Filled once in initType in the fixed order IS10, SPACMD, QT, skipping any type already at
     * its limit; spinner positions index straight into it.
     */
    List<String> types = new ArrayList<>();
    /**
     * Set only by the spinner listener, then read by createRemote as both the SUBTYP param and the
     * command's objtyp.
     */
    private String currentType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_configuration);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setupToolbar();
        // init runs after setContentView because initType looks up the spinner in this layout.
        init();
    }

    private void init() {
        String objectName = getIntent().getStringExtra("com.garvovex.nextgen.extra.EXTRA_OBJECT_NAME");
        if(!TextUtils.isEmpty(objectName)){
            remote = getDB().getEntity(objectName);
        }
        // Covers both a missing extra and a name that the database does not hold.
        if(remote == null) {
            remote = new Entity("", "REMOTE", "IS10");
        }
        initType();
    }

    private void initType() {
        // Each check scans every stored remote; if no type passes, the list stays empty and the
        // activity shows a toast and finishes.
        if(canAddIS10()){
            types.add("IS10");
        }
        if(CanAddSPACMD()){
            types.add("SPACMD");
        }
        if(canAddQT()){
            types.add("QT");
        }
        AppCompatSpinner spinner = (AppCompatSpinner) findViewById(R.id.type_spinner);
        if(types.size() > 0){
            spinner.setAdapter(new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_dropdown_item, types));
            spinner.setOnItemSelectedListener(new SimpleOnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    currentType = types.get(i);
                }
            });
            // Selecting position 0 makes the listener set currentType to the first allowed type,
            // e.g. QT when IS10 and SPACMD are both full.
            spinner.setSelection(0);
        }else{
            Toast.makeText(this, "You cannot add any more remotes",  Toast.LENGTH_LONG).show();
            finish();
        }

    }

    /**
     * At most one QT remote: allowed only while none is stored.
     */
    private boolean canAddQT() {
        int count = 0;
        for (Entity entity : getDB().getAllRemotes()) {
            if (entity.getSubType().equals("QT")) {
                count++;
            }
        }
        return count == 0;
    }
    /**
     * Same rule as canAddQT, applied to SPACMD.
     */
    private boolean CanAddSPACMD() {
        int count = 0;
        for (Entity entity : getDB().getAllRemotes()) {
            if (entity.getSubType().equals("SPACMD")) {
                count++;
            }
        }
        return count == 0;
    }
    private boolean canAddIS10() {
        int count = 0;
        for (Entity entity : getDB().getAllRemotes()) {
            if (entity.getSubType().equals("IS10")) {
                count++;
            }
        }
        // Up to three IS10 remotes: with two stored, count is 2 and 2 < 3 allows a third; with
        // three it is refused.
        return count < 3;
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle(getString(R.string.remote_configuration));
        toolbar.setTitleTextColor(getResources().getColor(R.color.connection_remote));
        setSupportActionBar(toolbar);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_entity_configuration, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save:
                createRemote();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void createRemote() {
        // Guards the save action for the case where no type could be offered.
        if (types.size() == 0) {
            Toast.makeText(this,"You cannot add any more remotes",Toast.LENGTH_LONG).show();
            return;
        }
        Toast toast = NextGenToast.makeText(getApplicationContext(),  "sending data...",Toast.LENGTH_LONG);
        toast.show();

        remote.setParam("SUBTYP", currentType);

        // The local save happens before the JSON is built, and a JSONException below is only
        // printed, so the intent is still sent with whatever fields were added.
        getDB().saveEntities(Collections.singletonList(remote));

        // The same id goes into the JSON as messageID and into the intent as EXTRA_MESSAGE_ID.
        String messUid = UUID.randomUUID().toString();

        JSONObject commandBase  = new JSONObject();

        JSONArray arguments     = new JSONArray();
        JSONArray interpreter   = new JSONArray();
        JSONObject arg          = new JSONObject();
        JSONObject params       = new JSONObject();
        try {
            arg.put("objtyp", currentType);
            arg.put("params",params);

            arguments.put(arg);

            // Resulting JSON: {command: SETCOMMAND, method: CREATEREMOTE, arguments: [{objtyp:
            // currentType, params: {}}], messageID: the uuid}.
            commandBase.put("command"  , "SETCOMMAND");
            commandBase.put("method"   , "CREATEREMOTE");
            commandBase.put("arguments", arguments);
            commandBase.put("messageID", messUid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(this, BackgroundService.class);
        intent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
        intent.putExtra("EXTRA_OWN_MESSAGE", true);
        intent.putExtra("EXTRA_MESSAGE_ID", messUid);
        // The command travels to the service as its JSON string.
        intent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", commandBase.toString());

        startService(intent);

        // Closes right after starting the service, without waiting for any answer.
        finish();
    }
}
