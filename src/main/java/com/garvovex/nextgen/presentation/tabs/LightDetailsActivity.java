/*
 * Shows one light or light group, received as Gson JSON in an intent extra, and turns user input
 * into parameter changes for it. onCreate parses the entity, wires the views, and then builds the
 * screen through populateLightMode, populateActionButtons and populateGroupLights. Every change is
 * wrapped as a SETPARAMLIST ObjectListMessage and handed to BackgroundService by sendUpdate. For
 * light groups, pressing SWIM, SET or SYNC locks the group controls and shows a progress bar.
 * onNotifyListEvent, which receives bus events only between onResume and onPause, unlocks them
 * once no group in the database still reports ON.
 */
package com.garvovex.nextgen.presentation.tabs;

import android.content.Intent;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.NextGenApplication;
import com.garvovex.nextgen.application.bus.BusProvider;
import com.garvovex.nextgen.application.bus.events.NotifyListEvent;
import com.garvovex.nextgen.application.model.LightBackgroundColor;
import com.garvovex.nextgen.application.model.LightMode;
import com.garvovex.nextgen.application.model.sockets.ObjectListMessage;
import com.garvovex.nextgen.data.NextGenDB;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.NextGenActivity;
import com.github.channguyen.rsv.RangeSliderView;
import com.garvovex.nextgen.service.BackgroundService;
import com.garvovex.nextgen.util.DialogFactory;
import com.garvovex.nextgen.util.Utilities;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class LightDetailsActivity extends NextGenActivity {
    /**
     * Intent extra key holding the entity as JSON; the same key passes the entity on to
     * LightColorListActivity.
     */
    public static final String CHOSEN_LIGHT = "chosen_light";
    /**
     * Starts as the intent copy and is replaced by the database copy with the same object name in
     * updateLightData; outgoing messages use only its object name.
     */
    private Entity chosenLight;
    private LinearLayout lightsContainer;
    private GridLayout buttonGrid, syncSwimButtonGrid;
    private ImageView icon;
    private Toolbar toolbar;
    /**
     * The three group buttons and syncLabel stay null unless the chosen light is a group, which is
     * why the lock and unlock helpers null-check them.
     */
    private Button swimButton = null;
    private Button syncButton = null;
    private Button setButton = null;
    /**
     * Created lazily by the first showProgress call and reused after that.
     */
    private ProgressBar mProgressBar = null;
    private TextView syncLabel = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_light_details);

        getIntent().getStringExtra(CHOSEN_LIGHT);
        Gson gson = new Gson();
        // This is only a snapshot; populateLightMode swaps it for the stored entity before the
        // buttons are built from its USAGE value.
        chosenLight = gson.fromJson(getIntent().getStringExtra(CHOSEN_LIGHT), Entity.class);
        this.setTitle(chosenLight.getName());
        toolbar = (Toolbar) findViewById(R.id.xtoolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(chosenLight.getName());
        buttonGrid = (GridLayout)findViewById(R.id.button_grid);
        syncSwimButtonGrid = (GridLayout)findViewById(R.id.sync_swim_button_grid);
        syncSwimButtonGrid.setVisibility(View.VISIBLE);

        lightModeContainer = findViewById(R.id.light_mode);
        lightModeLabel = (TextView)findViewById(R.id.light_mode_label);
        icon = (ImageView)findViewById(R.id.icon);
        lightsContainer = (LinearLayout)findViewById(R.id.lights_container);

        // Tapping the mode area opens the colour list with the current entity; onResume repaints
        // the mode when this screen returns.
        lightModeContainer.setOnClickListener(view -> {
            Intent i =  new Intent(getApplicationContext(), LightColorListActivity.class);
            Gson gson1 = new Gson();
            i.putExtra(CHOSEN_LIGHT, gson1.toJson(chosenLight));
            startActivity(i);
        });

        dimmerContainer = findViewById(R.id.dimmer_container);
        dimmerControl = (RangeSliderView)findViewById(R.id.dimmer_control);
        dimmerLabel = (TextView)findViewById(R.id.dimmer_label);
        dimmerLabel.setText("");
        // The slider index maps into dimmerValues, so on a DIMMER light index 2 sends LIMIT "50".
        // Each message carries a fresh Entity holding only the object name and LIMIT, so no other
        // parameters are resent.
        dimmerControl.setOnSlideListener(index -> {
            // Send Update
            dimmerLabel.setText(dimmerValues.get(index).toString() + "%");

            if(chosenLight == null) {
                return;
            }
            if(dimmerValues == null) {
                return;
            }
            Entity e = new Entity(chosenLight.getObjectName());
            e.setParam("LIMIT",dimmerValues.get(index).toString());

            ObjectListMessage p = new ObjectListMessage();
            p.setCommand("SETPARAMLIST");
            p.getObjectList().add(e);
            sendUpdate(p);
        });

        // Only groups get the sequence buttons; each lookup is null-checked because the layout may
        // not contain that id.
        if (Entity.isLightGroup(chosenLight)){
            swimButton = (Button)findViewById(R.id.button_swim);
            if(swimButton != null) {
                swimButton.setVisibility(View.VISIBLE);
                setActionListener(swimButton, "SWIM");
            }

            setButton = (Button) findViewById(R.id.button_set);
            if(setButton != null) {
                setButton.setVisibility(View.VISIBLE);
                setActionListener(setButton, "SET");
            }

            syncButton = (Button) findViewById(R.id.button_sync);
            if(syncButton != null) {
                syncButton.setVisibility(View.VISIBLE);
                setActionListener(syncButton, "SYNC");
            }


            // syncLabel is assigned only for groups; showProgress and hideProgress touch it only
            // after their own isLightGroup guard.
            syncLabel = (TextView) findViewById(R.id.syncswimset_label);
            syncLabel.setVisibility(View.GONE);
        }

        // Order matters: populateLightMode refreshes chosenLight from the database, and
        // populateActionButtons then reads the refreshed USAGE value.
        populateLightMode();
        populateActionButtons();
        populateGroupLights();

        // Restores the locked state when a group sequence was already running before this screen
        // opened.
        ShowSwimProgressIfActive();
    }

    /**
     * Sends the action set to "ON" and locks the controls at once, without waiting for a reply;
     * the later list event that reports no running sequence is what unlocks them.
     */
    private void setActionListener(Button button, String action) {
        button.setOnClickListener(view -> {
            Entity e = new Entity(chosenLight.getObjectName());
            e.setParam(action, "ON");
            disableButtons();
            showProgress();

            ObjectListMessage p = new ObjectListMessage();
            p.setCommand("SETPARAMLIST");
            p.getObjectList().add(e);
            sendUpdate(p);

        });
    }

    /**
     * Returns true as soon as any stored group has SWIM, SET or SYNC equal to "ON"; with no groups
     * stored it returns false.
     */
    private boolean anyLightGroupSequenceOn() {
        for (Entity group : getDB().getAllLightGroups()) {
            if ("ON".equals(group.getParamString("SWIM")) || "ON".equals(group.getParamString("SET")) || "ON".equals(group.getParamString("SYNC")))
                return true;
        }
        return false;
    }

    /**
     * Checks every stored group, not only the chosen one, so a sequence on another group also
     * locks this screen. Locking is repeated for each running group, which has no extra effect.
     */
    private void ShowSwimProgressIfActive() {
        if (!Entity.isLightGroup(chosenLight)) return;


        List<Entity> lights = getDB().getAllLightGroups();


        for (Entity entity : lights) {

            String swim = entity.getParamString("SWIM");
            String set = entity.getParamString("SET");
            String sync = entity.getParamString("SYNC");

                // && binds tighter than ||, so this reads as three "non-null and non-empty" tests
                // joined by or; an "ON" value always passes it.
                if(swim != null && !swim.isEmpty() || sync != null && !sync.isEmpty() || set != null && !set.isEmpty()) {
                    Timber.d("swimValue = "+swim);
                    if("ON".equals(swim) || "ON".equals(set) || "ON".equals(sync)) {
                        disableButtons();
                        showProgress();
                    }
                }

        }
    }



    /**
     * Percent steps for the dimmer slider, where slider index i means dimmerValues.get(i); filled
     * only for dimmable lights in populateLightMode.
     */
    private ArrayList<Integer> dimmerValues;
    private RangeSliderView dimmerControl;
    private TextView dimmerLabel;
    private View dimmerContainer;

    private View lightModeContainer;
    private TextView lightModeLabel;

    /**
     * Shows the mode area for colour-capable lights or the dimmer for dimmable ones, never both,
     * because the colour check comes first; other lights show neither. Both areas are hidden
     * first, so each call, including the one from onResume, starts from a clean state.
     */
    private void populateLightMode() {
        if(chosenLight == null) {
            return;
        }
        updateLightData();
        lightModeContainer.setVisibility(View.GONE);
        dimmerContainer.setVisibility(View.GONE);
        if(chosenLight.hasLightColorCapabilities()) {
            String lightMode = chosenLight.getParamString("USE");
            lightModeContainer.setVisibility(View.VISIBLE);
            setLightBackground(Entity.getLightMode(lightMode));
        } else if(chosenLight.isDimmable()) {
            dimmerContainer.setVisibility(View.VISIBLE);
            if("DIMMER".equals(chosenLight.getSubType())) {
                dimmerValues = new ArrayList<>();
                // Eight steps from 30 to 100 for the DIMMER subtype; any other dimmable light gets
                // the three steps below.
                Collections.addAll(dimmerValues, 30,40, 50, 60, 70, 80, 90, 100);
                dimmerControl.setRangeCount(dimmerValues.size());
            } else {
                dimmerValues = new ArrayList<>();
                Collections.addAll(dimmerValues,50, 75, 100);
                dimmerControl.setRangeCount(dimmerValues.size());
            }
            String limit = chosenLight.getParamString("LIMIT");
            try {
                // A LIMIT of 60 on a DIMMER light gives index 3, while a value not in the list
                // gives indexOf -1. parseInt throws on a null or non-numeric LIMIT, and the catch
                // below absorbs that.
                dimmerControl.setInitialIndex(dimmerValues.indexOf(Integer.parseInt(limit)));
                dimmerLabel.setText(limit+"%");
            } catch (Exception e) {
                // Missing or non-numeric limit leaves the slider at its default
            }
        }
    }

    /**
     * Linear scan by object name over all stored lights. The last match wins, and with no match
     * the intent copy is kept.
     */
    private void updateLightData() {
        List<Entity> lights = getDB().getAllLights();
        for(Entity e : lights) {
            if(e.getObjectName().equals(chosenLight.getObjectName())) {
                chosenLight = e;
            }
        }
    }

    /**
     * Sets the label to the mode name and gives the icon a drawable for six known flags; every
     * other flag paints a plain colour. A null mode leaves the icon and label unchanged.
     */
    private void setLightBackground(LightMode lightMode) {
        if (lightMode == null) {
            return;
        }
        if(lightModeLabel != null) {
            lightModeLabel.setText(lightMode.getName());
        }
        String flag = lightMode.getFlag();

        switch (flag) {
            case ("y"):
                //This mode is party
                icon.setBackgroundResource(R.drawable.partymode);
                break;
            case ("b"):
                //This mode is caribbean
                icon.setBackgroundResource(R.drawable.caribbeanmode);
                break;
            case ("o"):
                //This mode is royal
                icon.setBackgroundResource(R.drawable.royalmode);
                break;
            case ("M"):
                //This mode is romance
                icon.setBackgroundResource(R.drawable.romancemode);
                break;
            case ("a"):
                //This mode is American
                icon.setBackgroundResource(R.drawable.americanmode);
                break;
            case ("S"):
                //This mode is Californiasunset
                icon.setBackgroundResource(R.drawable.californiasunsetmode);
                break;
            default:
                //Other modes use their first background color
                LightBackgroundColor color = lightMode.getBackgroundColor();
                // Only the first colour is used, so a gradient mode shows as a solid swatch here.
                int icoColor = color.getColors()[0];
                icon.setBackgroundColor(icoColor);
                break;
        }

    }

    /**
     * Posted to the UI thread so bus handlers can call it from any thread. Light screens that are
     * not groups never show the sequence progress.
     */
    @Override
    public void showProgress() {

        if (!Entity.isLightGroup(chosenLight)) return;


        runOnUiThread(() -> {
            if (mProgressBar == null) {
                mProgressBar = DialogFactory.DProgressBar(this);
                mProgressBar.setVisibility(View.VISIBLE);
            } else {
                mProgressBar.setVisibility(View.VISIBLE);
            }
            syncLabel.setText("Light Group Sequence in Progress...");
            syncLabel.setVisibility(View.VISIBLE);
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Pairs with the register call in onResume, so bus events reach this screen only while
            // it is in the foreground.
            BusProvider.getUInstance().unregister(this);
        } catch (Exception e) {
            // Ignore if not registered
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        BusProvider.getUInstance().register(this);
        // a change reported while another screen was on top (e.g. the colour list) shows on return
        populateLightMode();
    }

    /**
     * The progress bar may still be null if showProgress never ran, hence the check.
     */
    @Override
    public void hideProgress() {
        if (!Entity.isLightGroup(chosenLight)) return;
        runOnUiThread(() -> {
            syncLabel.setVisibility(View.GONE);
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Paints the mode area: a grey default labelled "--" for a null mode, a rounded solid fill
     * with a border for a single colour, or a diagonal gradient for several colours. The text
     * colour then comes from the same colour set.
     */
    private void setLightModeBackground(LightMode lightMode) {
        LightBackgroundColor color = new LightBackgroundColor(new int[]{0xFFBBBBBB}, new float[]{1f});
        lightModeLabel.setText("--");
        if(lightMode != null) {
            color = lightMode.getBackgroundColor();
            lightModeLabel.setText(lightMode.getName());
        }

        if(color.getColors().length == 1) {
            GradientDrawable g1 = new GradientDrawable();
            g1.setColor(color.getColors()[0]);
            g1.setCornerRadius(Utilities.getDIPvalue(this,20f));
            g1.setStroke(Utilities.getDIPvalue(this,1f), color.getBorderColor());
            lightModeContainer.setBackground(g1);
        } else {
            final LightBackgroundColor finalBackgroundColor = color;
            // resize is called with the drawable's real size, so the gradient always runs from the
            // top-left to the bottom-right corner of the container.
            ShapeDrawable.ShaderFactory backgroundShaderFactory = new ShapeDrawable.ShaderFactory() {
                @Override
                public Shader resize(int width, int height) {
                    Shader backgroundGradient = new LinearGradient(0, 0, width, height,
                            finalBackgroundColor.getColors(), finalBackgroundColor.getColorPositions(), Shader.TileMode.CLAMP);
                    return backgroundGradient;
                }
            };
            PaintDrawable backgroundShape = new PaintDrawable();
            backgroundShape.setShape(new RectShape());
            backgroundShape.setCornerRadius(Utilities.getDIPvalue(this,20f));
            backgroundShape.setShaderFactory(backgroundShaderFactory);
            lightModeContainer.setBackground(backgroundShape);
        }
        lightModeLabel.setTextColor(color.getTexColor());
    }

    /**
     * The lights container stays visible only for the CIRCGRP subtype.
     */
    private void populateGroupLights() {
        if(chosenLight == null) {
            return;
        }
        if(!"CIRCGRP".equals(chosenLight.getSubType())) {
            lightsContainer.setVisibility(View.GONE);
        }
    }

    private ArrayList<LightMode> syncSwimActions;
    private ArrayList<LightMode> lightModes;

    /**
     * A mode's flag character is what buildButtonGrid matches against the light's USAGE string;
     * only the lightModes list is placed into buttonGrid.
     */
    private void populateActionButtons() {
        syncSwimActions = new ArrayList<>();
        syncSwimActions.add(new LightMode('c', "SYNC", "Sync", false));
        syncSwimActions.add(new LightMode('s', "SWIM", "Swim", false));
        syncSwimActions.add(new LightMode('r', "SET", "Set", false));

        lightModes = new ArrayList<>();
        lightModes.add(new LightMode('u', "Thump", "Thumper", false));
        lightModes.add(new LightMode('m', "MODE", "Mode", false));
        lightModes.add(new LightMode('t', "RESET", "Reset", false));
        lightModes.add(new LightMode('h', "HOLD", "Hold", false));
        lightModes.add(new LightMode('Q', "RECALL", "Recall", false));
        lightModes.add(new LightMode('p',"STOP", "Stop", false));

        buildButtonGrid(buttonGrid, lightModes);
    }

    /**
     * Fills the grid row by row, and only modes whose flag occurs in USAGE take a cell. With two
     * columns and USAGE holding u, m and h, Thumper goes to (0,0), Mode to (0,1) and Hold to
     * (1,0). It stops when another row would exceed getRowCount.
     */
    private void buildButtonGrid(GridLayout grid, ArrayList<LightMode> list) {
        if(chosenLight == null) {
            return;
        }
        int x = 0, y = 0;
        for(LightMode lightMode : list) {
            // The wrap check runs before a mode is placed, so a full last row ends the loop only
            // when one more matching mode still needs a cell.
            if(x > grid.getColumnCount()-1) {
                y++;
                x = 0;
                if(y > grid.getRowCount()-1) {
                    return;
                }
            }
            if(chosenLight.getParamString("USAGE").contains(lightMode.getFlag())) {
                grid.addView(getButton(y,x,lightMode));
                x++;
            }
        }
    }

    /**
     * Every item is reported as handled, even ones not matched here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home/up closes this screen.
        switch (item.getItemId()) {
            case android.R.id.home:finish(); return true;
        }

        return true;
    }

    /**
     * Builds one grid cell at (row, col); a click sends ACT with the mode's code. The margins and
     * padding are raw pixel values.
     */
    private Button getButton(int row, int col, LightMode lightMode) {
        GridLayout.Spec r = GridLayout.spec(row);
        GridLayout.Spec c = GridLayout.spec(col);
        GridLayout.LayoutParams lp = new GridLayout.LayoutParams(r,c);
        lp.setMargins(0,0,16,16);
        lp.width = GridLayout.LayoutParams.WRAP_CONTENT;
        Button setButton = new Button(this);
        setButton.setLayoutParams(lp);
        setButton.setText(lightMode.getName());
        setButton.setTextSize(16f);
        setButton.setPadding(16,16,16,16);
        // On API 21 and above, removing the state list animator drops the default raised press
        // animation, so the rounded background stays flat.
        if (Build.VERSION.SDK_INT >= 21) {
            setButton.setStateListAnimator(null);
        }
        setButton.setBackground(getResources().getDrawable(R.drawable.primary_round));
        setButton.setOnClickListener(view -> {
            if(chosenLight == null) {
                return;
            }
            Entity e = new Entity(chosenLight.getObjectName());
            e.setParam("ACT", lightMode.getCode());

            ObjectListMessage p = new ObjectListMessage();
            p.setCommand("SETPARAMLIST");
            p.getObjectList().add(e);
            sendUpdate(p);

        });
        return setButton;
    }

    /**
     * Half alpha and disabling cover the three sequence buttons and the mode area, so the colour
     * list cannot be opened while a sequence runs. Generated grid buttons are not affected.
     */
    private void disableButtons() {
        if (!Entity.isLightGroup(chosenLight)) return;
        runOnUiThread(() -> {
            if(swimButton != null) {
                swimButton.setEnabled(false);
                swimButton.setAlpha(0.5f);
            }
            if(syncButton != null) {
                syncButton.setEnabled(false);
                syncButton.setAlpha(0.5f);
            }
            if(setButton!= null) {
                setButton.setEnabled(false);
                setButton.setAlpha(0.5f);
            }
            lightModeContainer.setEnabled(false);
            lightModeContainer.setAlpha(0.5f);
        });
    }

    private void enableButtons() {
        if (!Entity.isLightGroup(chosenLight)) return;
        runOnUiThread(() -> {
            if(swimButton != null) {
                swimButton.setEnabled(true);
                swimButton.setAlpha(1f);
            }

            if(syncButton != null) {
                syncButton.setEnabled(true);
                syncButton.setAlpha(1f);
            }

            if(setButton != null) {
                setButton.setEnabled(true);
                setButton.setAlpha(1f);
            }

            lightModeContainer.setEnabled(true);
            lightModeContainer.setAlpha(1f);
        });
    }

    /**
     * Entities whose object name contains "GRP" are handled as groups. An "ON" in SWIM, SET or
     * SYNC locks the controls, while non-ON values unlock them only once the database shows no
     * running sequence.
     */
    @Subscribe
    public void onNotifyListEvent(final NotifyListEvent event) {
        for(Entity entity : event.entities) {
            if (entity.getObjectName().contains("GRP")) {

            String swimValue = entity.getParamString("SWIM");
            String setValue = entity.getParamString("SET");
            String syncValue = entity.getParamString("SYNC");

                if(swimValue != null && !swimValue.isEmpty() || syncValue != null && !syncValue.isEmpty() || setValue != null && !setValue.isEmpty()) {
                    Timber.d("swimValue = "+swimValue);
                    Timber.d("syncValue = "+syncValue);
                    Timber.d("setValue = "+setValue);
                    // The first group reporting ON returns at once, so later entities in the same
                    // event are not applied, including their USE values. A group with only non-ON
                    // values unlocks the buttons once no group in the database still runs one.
                    if("ON".equals(swimValue) || "ON".equals(setValue) || "ON".equals(syncValue)) {
                        disableButtons();
                        showProgress();
                        return;
                    }else if(!anyLightGroupSequenceOn()){
                        enableButtons();
                        hideProgress();
                    }
                }

            }
            // The chosen light's entity with a known USE value repaints the mode icon.
            String lightMode = entity.getParamString("USE");
            // The mode lookup must succeed and the name must match the chosen light, so updates
            // for other lights or unknown USE codes are ignored.
            if(lightMode != null && !lightMode.isEmpty() && Entity.getLightMode(lightMode) != null
                    && entity.getObjectName().equals(chosenLight.getObjectName())) {
                runOnUiThread(() -> setLightBackground(Entity.getLightMode(lightMode)));
            }
        }
    }


    /**
     * Falls back to the application singleton if the cast of getApplication() throws.
     */
    @Override
    public NextGenDB getDB() {
        NextGenDB db;
        try {
           db = ((NextGenApplication) getApplication()).getDB();
        } catch (Exception e) {
            db = NextGenApplication.getInstance().getDB();
        }
        return db;
    }

    @Override
    public void sendUpdate(ObjectListMessage payload) {

        Intent intent = new Intent(getApplicationContext(), BackgroundService.class);
        intent.setAction("com.garvovex.nextgen.action.SEND_PARAM_UPDATE");
        intent.putExtra("com.garvovex.nextgen.extra.PARAM_LIST",payload);
        startService(intent);
    }
}
