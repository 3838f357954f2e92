/*
 * Builds the chemistry tab: it inflates a layout holding a body selector spinner and two card
 * sections, one for IntelliChem readings and setpoints and one for IntelliChlor output, then fills
 * them from database entities. populateChemistryContainers is the single rebuild path. It clears
 * both detail containers and restores the header colors, then picks by panel type (SINGLE/SHARE or
 * DUAL) which add* methods fill the sections. The build* helpers create the individual cards and
 * controls, each bound to an entity. The rebuild runs during construction, when the spinner
 * selection changes, and on the UI thread when bus events touch a CHEM-type entity.
 */
package com.garvovex.nextgen.presentation.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.bus.BusProvider;
import com.garvovex.nextgen.application.bus.events.NotifyListEvent;
import com.garvovex.nextgen.application.bus.events.ParamListChangeEvent;
import com.garvovex.nextgen.application.model.Notifications;
import com.garvovex.nextgen.data.NextGenDB;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.settings.systemConfiguration.security.Security;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * A TabView whose content is rebuilt rather than updated in place: every refresh discards the
 * detail cards and creates them again from the database.
 */
public class TabChemistryView extends TabView {

    /**
     * Parent used only when inflating, so the inflated layout gets the right layout params; the
     * layout itself is added to this view, not to container.
     */
    private ViewGroup container;
    private Spinner bodySelectorSpinner;
    private LinearLayout intelliChemContainer;
    private TextView intelliChemContainerHeader;
    /**
     * Header text colors captured once at init, so each rebuild can undo the red color set while a
     * device's communication is lost.
     */
    private ColorStateList intelliChemHeaderColors;
    private ColorStateList intelliChlorHeaderColors;
    private LinearLayout intelliChemDetailsContainer;
    private LinearLayout intelliChlorDetailsContainer;
    private LinearLayout intelliChlorContainer;
    private TextView intelliChlorContainerHeader;
    /**
     * Access and communication-loss checks used by the build helpers to decide whether steppers
     * and toggles are enabled.
     */
    private Security security = new Security(getContext());
    private Notifications notifications = new Notifications(getContext());

    /**
     * Snapshot of the selectable bodies taken during init; the spinner adapter and the DUAL branch
     * each call getUniqueBodies again, so spinner positions index a freshly computed list.
     */
    List<Entity> uniqueBodies;
    /**
     * Must be set before getUniqueBodies runs, because that method reads it to drop SPA bodies on
     * shared panels.
     */
    boolean isSharedSystem = false;
    /**
     * Set true by populateChemistryContainers once an IntelliChlor entity is found; the
     * IntelliChem loop reads it to decide whether a controller with CHLOR=ON takes over the salt
     * display.
     */
    boolean isChlorinatorExist = false; 

    /**
     * Builds no layout; only the two-argument constructor inflates and populates the tab.
     */
    public TabChemistryView(Context context) {
        super(context);
    }

    public TabChemistryView(Context context, ViewGroup container) {
        super(context);

        // Assigned before initLayout because inflation uses it as the parent.
        this.container = container;
        this.initLayout();
    }

    /**
     * Binds the views from tab_chemistry, computes the shared-system flag before the body list
     * that depends on it, and wires the spinner so a selection rebuilds the cards. It then adds
     * the layout and runs a first rebuild.
     */
    private void initLayout() {
        ScrollView chemistryLayout = (ScrollView) LayoutInflater.from(getContext()).inflate(R.layout.tab_chemistry, container, false);

        bodySelectorSpinner = (Spinner) chemistryLayout.findViewById(R.id.body_selector_spinner);
        intelliChemContainer = (LinearLayout) chemistryLayout.findViewById(R.id.intellichem_container);
        intelliChemContainerHeader = (TextView) chemistryLayout.findViewById(R.id.intellichem_container_header);
        // getTextColors returns the whole ColorStateList, so restoring it brings back every state
        // color, not just the default one.
        intelliChemHeaderColors = intelliChemContainerHeader.getTextColors();
        intelliChemDetailsContainer = (LinearLayout) chemistryLayout.findViewById(R.id.intellichem_details_container);
        intelliChlorDetailsContainer = (LinearLayout) chemistryLayout.findViewById(R.id.intellichlor_details_container);
        intelliChlorContainer = (LinearLayout) chemistryLayout.findViewById(R.id.intellichlor_container);
        intelliChlorContainerHeader = (TextView) chemistryLayout.findViewById(R.id.intellichlor_container_header);
        intelliChlorHeaderColors = intelliChlorContainerHeader.getTextColors();

        isSharedSystem = isSharedSystem();
        uniqueBodies = getUniqueBodies();
        // Registered before the adapter is set, so the selection applied by setAdapter and
        // setSelection may also reach populateChemistryContainers through this listener, besides
        // the explicit call at the end.
        bodySelectorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                populateChemistryContainers();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The adapter holds Entity objects, so each spinner row shows what Entity.toString
        // returns.
        ArrayAdapter bodyAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, getUniqueBodies());
        bodySelectorSpinner.setAdapter(bodyAdapter);
        bodySelectorSpinner.setSelection(0);
        addView(chemistryLayout);
        // Hides the spinner when fewer than two bodies qualify, since there is nothing to choose
        // between.
        populateDropDownList();
        populateChemistryContainers();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on attach and unregistering on detach means the bus reaches this tab only
        // while it is on screen.
        BusProvider.getUInstance().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BusProvider.getUInstance().unregister(this);
    }

    @Subscribe
    public void onParamListChangeEvent(ParamListChangeEvent paramListChangeEvent) {
        // Only CHEM-type changes trigger a rebuild. The rebuild is posted to the UI thread because
        // an Otto handler runs on whichever thread posted the event, and
        // populateChemistryContainers touches views.
        if (getActivity() != null && paramListChangeEvent.entity.getObjectType().equals("CHEM")) {
            try {
                getActivity().runOnUiThread(() -> populateChemistryContainers());
            } catch (Exception e) {

            }
        }
    }

    /**
     * Left empty; this tab refreshes through the bus handlers and the spinner listener instead.
     */
    @Override
    public void updateView() {

    }

    @Subscribe
    public void onNotifyListEvent(NotifyListEvent notifyListEvent) {
        boolean shouldRefresh = false;

        // Only each notified entity's name is used: the current copy is looked up in the database,
        // names it doesn't know are skipped, and one CHEM match is enough for a single rebuild.
        for (Entity entity : notifyListEvent.entities) {
            Entity dbEntity = getDB().getEntity(entity.getObjectName());

            if (dbEntity != null && dbEntity.getObjectType().equals("CHEM")) {
                shouldRefresh = true;
            }
        }

        if (getActivity() != null && shouldRefresh) {
            try {
                getActivity().runOnUiThread(() -> populateChemistryContainers());
            } catch (Exception e) {

            }
        }
    }

    private void populateDropDownList() {
        bodySelectorSpinner.setVisibility(VISIBLE);
        // Example: with one qualifying body the size is 1, which is below 2, so the spinner is
        // GONE; with a pool and a spa that both have chemistry it stays VISIBLE.
        if (getUniqueBodies().size() < 2) {
            bodySelectorSpinner.setVisibility(GONE);
        }
    }

    private boolean isSharedSystem() {
        // Only the first panel's type is checked; SHARE gives true and every other value gives
        // false.
        String panelType = getDB().getFirstPanelType();

        if (panelType.equals("SHARE")) {
            return true;
        }

        return false;
    }

    /**
     * Keeps each body that has an IntelliChem or an IntelliChlor assigned, except that SPA-subtype
     * bodies are always dropped on shared panels. Example: on a SHARE panel whose pool and spa
     * both have chemistry, the result holds only the pool, so the spinner hides.
     */
    private List<Entity> getUniqueBodies() {
        List<Entity> bodies = getDB().getAllBodies();
        List<Entity> uniqueBodies = new ArrayList<>();

        for (Entity body : bodies) {
            if (isSharedSystem == true &&
                    body.getSubType().equals("SPA")) {
                // the spa shares the pool's chemistry on shared systems
            } else if (getDB().getChemistryChemByBody(body.getObjectName()) != null ||
                    getDB().getChemistryChlorByBody(body.getObjectName()) != null) {
                uniqueBodies.add(body);
            }


        }

        return uniqueBodies;
    }

    private void populateChemistryContainers() {

        List<Entity> ichems;
        List<Entity> ichlors;
        Entity intelliChlorEntity = null;
        Entity intelliChlorBody = null;

        // Resets both sections to hidden and empty before rebuilding, so repeated calls never
        // stack duplicate cards and a header left red by an earlier communication loss returns to
        // its saved colors.
        intelliChemContainer.setVisibility(GONE);
        intelliChlorContainer.setVisibility(GONE);
        intelliChemDetailsContainer.removeAllViews();
        intelliChlorDetailsContainer.removeAllViews();
        intelliChemContainerHeader.setTextColor(intelliChemHeaderColors);
        intelliChlorContainerHeader.setTextColor(intelliChlorHeaderColors);

        // Only the first IntelliChlor is used. Its BODY parameter picks the body entity: any value
        // containing B1101 (such as "B1101 B1202") resolves to B1101, only an exact "B1202"
        // resolves to B1202, and anything else leaves intelliChlorBody null.
        ichlors = getDB().getAllChemistryIChlor();
        if (!ichlors.isEmpty()) {
            isChlorinatorExist = true;
            intelliChlorEntity = ichlors.get(0);

            String body = intelliChlorEntity.getParamString("BODY");

            if (body.contains("B1101")) {
                intelliChlorBody = getDB().getEntity("B1101");

            } else if (body.equals("B1202")) {
                intelliChlorBody = getDB().getEntity("B1202");

            }
        }

        // Scans every IntelliChem. A controller whose BODY contains B1101 replaces any earlier
        // choice, while an exact-B1202 controller is used only if nothing was picked before it.
        // isBodyToggle turns true when a chlorinator exists and any matched controller has
        // CHLOR=ON; the IntelliChem then shows the chlorinator's salt and the IntelliChlor cards
        // are not added.
        ichems = getDB().getAllChemistryIChem();
        String panelType = getDB().getFirstPanelType();
        Entity intelliChemBody = null;
        Entity intelliChemEntity = null;
        boolean isBodyToggle = false;

        for(int i=0; i < ichems.size(); i++) {
            String body = ichems.get(i).getParamString("BODY");
            if (body.contains("B1101")) {
                intelliChemBody = getDB().getEntity("B1101");
                intelliChemEntity = ichems.get(i);

                if (isChlorinatorExist && intelliChemEntity.getParamString("CHLOR").equals("ON")){
                    isBodyToggle = true;
                }

            } else if (body.equals("B1202")) {
                Entity spaChemEntity = ichems.get(i);
                if (intelliChemEntity == null) {
                    intelliChemBody = getDB().getEntity(body);
                    intelliChemEntity = spaChemEntity;
                }

                if (isChlorinatorExist && spaChemEntity.getParamString("CHLOR").equals("ON")){
                    isBodyToggle = true;
                }
            }

        }


        // SINGLE and SHARE show the controllers chosen above; DUAL follows the spinner selection
        // instead. Any other panel type leaves both sections hidden after the reset.
        switch (panelType) {
            case "SINGLE":
            case "SHARE":

                // The break stops the rest of this case from running with a null IntelliChem
                // entity.
                if (intelliChemEntity == null) {
                    // no IntelliChem: show the IntelliChlor only
                    if (intelliChlorEntity != null) {
                        intelliChemContainer.setVisibility(View.GONE);
                        intelliChlorContainer.setVisibility(View.VISIBLE);
                        // MATCH_PARENT width with a 20px bottom margin spaces the stacked cards;
                        // the same params object is reused for each card added in this pass.
                        LinearLayout.LayoutParams layoutParams = (new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                        layoutParams.bottomMargin = 20;
                        addIntelliChlor(layoutParams, null, intelliChlorEntity, intelliChlorBody);
                    }
                    break;
                }

                if (intelliChemBody != null) {
                    String sName = intelliChemBody.getParamString("SNAME");

                    LinearLayout.LayoutParams layoutParams = (new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    layoutParams.bottomMargin = 20;
                    intelliChemContainer.setVisibility(View.VISIBLE);
                    String headerText = sName + " IntelliChem";

                    // addIntelliChem replaces this SNAME-based header with a label derived from
                    // the controller's BODY value.
                    intelliChemContainerHeader.setText(headerText);

                    addIntelliChem(layoutParams, intelliChemBody, intelliChlorEntity, isBodyToggle, intelliChemEntity.getParamString("BODY"));

                    // INVISIBLE, unlike GONE, keeps the chlorinator section's space in the layout
                    // while its content is not drawn.
                    if (!isBodyToggle) {
                        intelliChlorContainer.setVisibility(View.VISIBLE);
                        addIntelliChlor(layoutParams, intelliChemBody, intelliChlorEntity, intelliChlorBody);
                    } else {
                        intelliChlorContainer.setVisibility(View.INVISIBLE);
                    }
                }

                break;
            case "DUAL":

                // The spinner position indexes a freshly computed body list; -1 (no selection) or
                // an index past the end leaves selectedBody null.
                int focusedIdx = bodySelectorSpinner.getSelectedItemPosition();
                List<Entity> bodies = getUniqueBodies();
                Entity selectedBody = null;

                if (focusedIdx > -1 && bodies.size() > focusedIdx) {
                    selectedBody = bodies.get(focusedIdx);
                }

                if (selectedBody != null) {

                    LinearLayout.LayoutParams layoutParams = (new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    layoutParams.bottomMargin = 20;
                    // The body is fetched again by name, and that single entity is the lookup key
                    // for both the IntelliChem and the IntelliChlor of the selected body.
                    Entity dbEntity = getDB().getEntity(selectedBody.getObjectName());
                    addIntelliChemForDual(layoutParams, dbEntity);

                    addIntelliChlorForDual(layoutParams, dbEntity, dbEntity);

                } else {
                    // With no valid selection the IntelliChem section stays GONE from the reset,
                    // while the chlorinator section becomes INVISIBLE.
                    intelliChlorContainer.setVisibility(View.INVISIBLE);
                }

                break;
        }
    }


    /**
     * Shows the selected body's IntelliChem, or hides the section and stops if the body has none.
     * Salt comes from the body's chlorinator only when the controller reports CHLOR=ON; otherwise
     * "--" is passed. Cards are added as pH, ORP, salt/alkalinity, hardness/cyanuric acid, then
     * water balance.
     */
    private void addIntelliChemForDual(LinearLayout.LayoutParams layoutParams, Entity dbEntity) {

        Entity getChemistry = getDB().getChemistryChemByBody(dbEntity.getObjectName());
        if (getChemistry != null){
            intelliChemContainer.setVisibility(View.VISIBLE);
        } else {
            intelliChemContainer.setVisibility(View.GONE);
            return;
        }

        Entity getChlorinator = getDB().getChemistryChlorByBody(dbEntity.getObjectName());
        // True only for an exact "ON" value.
        boolean hasChemSalt = (getChemistry.getParamString("CHLOR").equals("ON")) ? true : false;
        String headerText = dbEntity.getParamString("SNAME") + " IntelliChem";

        View saltContainer;
        View alkalinityContainer;
        View calciumHardnessContainer;
        View cyanuricAcidContainer;
        View ph;
        View orp;

        if (getChlorinator != null) {
            if (hasChemSalt) {
                saltContainer = buildSalt(getChemistry, true, getChlorinator.getParamString("SALT"));
            } else {
                saltContainer = buildSalt(getChemistry, true, "--");
            }
        } else {
            saltContainer = buildSalt(getChemistry, true, "--");
        }

        // Alkalinity and calcium hardness step by 1 between 25 and 800, cyanuric acid by 1 between
        // 0 and 201; each stepper is bound to the named parameter of the IntelliChem entity.
        alkalinityContainer  = buildTitleAndStepper("Alkalinity", "Manually Input", "ALK", getChemistry, 1.0, 25.0, 800.0);
        calciumHardnessContainer  = buildTitleAndStepper("Calcium Hardness", "Manually Input", "CALC", getChemistry, 1.0, 25.0, 800.0);
        cyanuricAcidContainer  = buildTitleAndStepper("Cyanuric Acid", "Manually Input", "CYACID", getChemistry, 1.0, 0.0, 201.0);

        LinearLayout SaltAndAlkContainer
                = buildIntelliChemContainer(saltContainer, 1.0f, alkalinityContainer, 1.0f);

        LinearLayout CalcAndCyaContainer
                = buildIntelliChemContainer(calciumHardnessContainer, 1.0f, cyanuricAcidContainer, 1.0f);

        // The pH setpoint steps by 0.1 between 7.0 and 7.6, and its gradient spans 6.0 to 8.6
        // because the value name is PHVAL. With weights 2:1 the tank gauge gets one third of the
        // row.
        ph = buildStepperAndGradientView("pH Set Level", "PHSET", "PHVAL", getChemistry, 0.1, 7.0, 7.6);
        ControlTankLevel phTank = new ControlTankLevel(getContext(), "PHTNK", getChemistry);
        phTank.setMinimumHeight(ph.getMeasuredHeight());
        LinearLayout pHContainer = buildIntelliChemContainer(ph, 2.0f, phTank, 1.0f);

        // The ORP setpoint steps by 10 between 400 and 800 and is shown against a 400 to 1000
        // gradient.
        orp = buildStepperAndGradientView("ORP Set level", "ORPSET", "ORPVAL", getChemistry, 10.0, 400.0, 800.0);
        ControlTankLevel orpTank = new ControlTankLevel(getContext(), "ORPTNK", getChemistry);
        orpTank.setMinimumHeight(orp.getMeasuredHeight());
        LinearLayout ORPContainer = buildIntelliChemContainer(orp, 2.0f, orpTank, 1.0f);


        // Communication loss is checked on the controller's own object name; the red header color
        // lasts until the next rebuild restores the saved colors.
        if (notifications.isDeviceCommunicationLost(getChemistry.getObjectName())){
            headerText = headerText + " Communication Lost";
            intelliChemContainerHeader.setTextColor(Color.RED);
        }

        intelliChemContainerHeader.setText(headerText);
        intelliChemDetailsContainer.addView(pHContainer, layoutParams);
        intelliChemDetailsContainer.addView(ORPContainer, layoutParams);
        intelliChemDetailsContainer.addView(SaltAndAlkContainer, layoutParams);
        intelliChemDetailsContainer.addView(CalcAndCyaContainer, layoutParams);
        intelliChemDetailsContainer.addView(buildWaterBalance(getChemistry), layoutParams);

    }

    /**
     * Used for SINGLE and SHARE panels. hasChemSalt receives isBodyToggle, so chlorinator salt
     * appears here only when a chlorinator exists and a controller has CHLOR=ON. selectedBody is
     * the controller's raw BODY value and only sets the header name. Water balance is placed third
     * here, before the salt and hardness rows.
     */
    private void addIntelliChem(LinearLayout.LayoutParams layoutParams, Entity intelliChemBody,  Entity intelliChlorEntity, boolean hasChemSalt, String selectedBody) {
        Entity getChemistry = getDB().getChemistryChemByBody(intelliChemBody.getObjectName());
        if (getChemistry == null) {
            intelliChemContainer.setVisibility(View.GONE);
            return;
        }

        Entity getChlorinator = intelliChlorEntity;
        String sName;

        View saltContainer;
        View alkalinityContainer;
        View calciumHardnessContainer;
        View cyanuricAcidContainer;
        View ph;
        View orp;


        alkalinityContainer  = buildTitleAndStepper("Alkalinity", "Manually Input", "ALK", getChemistry, 1.0, 25.0, 800.0);
        calciumHardnessContainer  = buildTitleAndStepper("Calcium Hardness", "Manually Input", "CALC", getChemistry, 1.0, 25.0, 800.0);
        cyanuricAcidContainer  = buildTitleAndStepper("Cyanuric Acid", "Manually Input", "CYACID", getChemistry, 1.0, 0.0, 201.0);

        if (getChlorinator != null) {
            if (hasChemSalt) {
                saltContainer = buildSalt(getChemistry, true, getChlorinator.getParamString("SALT"));
            } else {
                saltContainer = buildSalt(getChemistry, true, "--");
            }
        } else {
            saltContainer = buildSalt(getChemistry, true, "--");
        }

        LinearLayout SaltAndAlkContainer
                = buildIntelliChemContainer(saltContainer, 1.0f, alkalinityContainer, 1.0f);

        LinearLayout CalcAndCyaContainer
                = buildIntelliChemContainer(calciumHardnessContainer, 1.0f, cyanuricAcidContainer, 1.0f);

        ph = buildStepperAndGradientView("pH Set Level", "PHSET", "PHVAL", getChemistry, 0.1, 7.0, 7.6);
        ControlTankLevel phTank = new ControlTankLevel(getContext(), "PHTNK", getChemistry);
        phTank.setMinimumHeight(ph.getMeasuredHeight());
        LinearLayout pHContainer = buildIntelliChemContainer(ph, 2.0f, phTank, 1.0f);

        orp = buildStepperAndGradientView("ORP Set Level", "ORPSET", "ORPVAL", getChemistry, 10.0, 400.0, 800.0);
        ControlTankLevel orpTank = new ControlTankLevel(getContext(), "ORPTNK", getChemistry);
        orpTank.setMinimumHeight(orp.getMeasuredHeight());
        LinearLayout ORPContainer = buildIntelliChemContainer(orp, 2.0f, orpTank, 1.0f);

        // Exact matches only: "B1101 B1202" gives "Pool/Spa IntelliChem", "B1101" gives "Pool
        // IntelliChem", and any other value gives " IntelliChem" with a leading space.
        if (selectedBody.equals("B1101 B1202")) {
            sName = "Pool/Spa";
        } else if (selectedBody.equals("B1101")){
            sName = "Pool";
        } else if (selectedBody.equals("B1202")){
            sName = "Spa";
        } else {
            sName = "";
        }

        String headerText = sName + " IntelliChem";

        if (notifications.isDeviceCommunicationLost(getChemistry.getObjectName())){
            headerText = headerText + " Communication Lost";
            intelliChemContainerHeader.setTextColor(Color.RED);
        }

        intelliChemContainerHeader.setText(headerText);
        intelliChemDetailsContainer.addView(pHContainer, layoutParams);
        intelliChemDetailsContainer.addView(ORPContainer, layoutParams);
        intelliChemDetailsContainer.addView(buildWaterBalance(getChemistry), layoutParams);
        intelliChemDetailsContainer.addView(SaltAndAlkContainer, layoutParams);
        intelliChemDetailsContainer.addView(CalcAndCyaContainer, layoutParams);
    }

    /**
     * Fills the IntelliChlor section for SINGLE and SHARE panels; intelliChemBody is not read. The
     * chlorinator's BODY and the panel type choose the output cards: pool and spa (PRIM and SEC)
     * for a "B1101 B1202" body or any SHARE panel, otherwise one card for an exact B1101 or B1202.
     * Each output card finds its stepper's entity through intelliChlorBody, and when that is null
     * the stepper stays without an entity.
     */
    private void addIntelliChlor(LinearLayout.LayoutParams layoutParams, Entity intelliChemBody, Entity intelliChlorEntity, Entity intelliChlorBody) {
        if (intelliChlorEntity == null) {
            intelliChlorContainer.setVisibility(GONE);
            return;
        }
        View saltContainer;
        String headerText;
        String panelType = getDB().getFirstPanelType();
        String body = intelliChlorEntity.getParamString("BODY");
        // Starts as the raw BODY text, so the header shows that text when no branch below renames
        // it.
        String sName = body;

        if(body.equals("B1101 B1202") || panelType.equals("SHARE")) {
            intelliChlorDetailsContainer.addView(buildIntelliChlorForShared(intelliChlorBody,  "PRIM", "Pool"), layoutParams);
            intelliChlorDetailsContainer.addView(buildIntelliChlorForShared(intelliChlorBody,  "SEC", "Spa"), layoutParams);
            sName = "Pool/Spa";

        } else if (body.equals("B1101")) {
            intelliChlorDetailsContainer.addView(buildIntelliChlorForShared(intelliChlorBody,  "PRIM", "Pool"), layoutParams);
            sName = "Pool";

        } else if (body.equals("B1202")) {
            intelliChlorDetailsContainer.addView(buildIntelliChlorForShared(intelliChlorBody,  "SEC", "Spa"), layoutParams);
            sName = "Spa";

        } else if (panelType.equals("DUAL") || panelType.equals("SINGLE")){

            if (body.equals("B1101")) {
                intelliChlorDetailsContainer.addView(buildIntelliChlorForShared(intelliChlorBody,  "PRIM", "Pool"), layoutParams);
                sName = "Pool";

            } else if (body.equals("B1202")) {
                intelliChlorDetailsContainer.addView(buildIntelliChlorForShared(intelliChlorBody,  "SEC", "Spa"), layoutParams);
                sName = "Spa";

            }
        }

        headerText = sName + " IntelliChlor";

        if (notifications.isDeviceCommunicationLost(intelliChlorEntity.getObjectName())){
            headerText = headerText + " Communication Lost";
            intelliChlorContainerHeader.setTextColor(Color.RED);
        }

        intelliChlorContainerHeader.setText(headerText);
        // The super-chlorinate and salt cards come after the output cards, and both bind to the
        // chlorinator entity itself.
        intelliChlorDetailsContainer.addView(buildSuperChlor(intelliChlorEntity), layoutParams);
        saltContainer  = buildSalt(intelliChlorEntity, false, intelliChlorEntity.getParamString("SALT"));
        intelliChlorDetailsContainer.addView(saltContainer, layoutParams);
    }


    /**
     * Looks up the chlorinator and IntelliChem for the selected body. The section is hidden when
     * the body has no chlorinator, or when its IntelliChem has CHLOR=ON, which is the case where
     * addIntelliChemForDual shows the chlorinator's salt. Otherwise it adds one PRIM output card
     * found through the body, then super-chlorinate and salt cards bound to the chlorinator.
     */
    private void addIntelliChlorForDual(LinearLayout.LayoutParams layoutParams, Entity intelliChemBody, Entity intelliChlorEntity) {
        Entity getChlorinator = getDB().getChemistryChlorByBody(intelliChlorEntity.getObjectName());
        Entity getChemistry = getDB().getChemistryChemByBody(intelliChemBody.getObjectName());
        View saltContainer;
        String headerText;

        if (getChlorinator != null) {
        } else {
            intelliChlorContainer.setVisibility(GONE);
            return;
        }

        if (getChemistry != null) {
            if (getChemistry.getParamString("CHLOR").equals("ON")) {
                intelliChlorContainer.setVisibility(View.GONE);
                return;
            }
        }

        // The header uses the body's SNAME, while communication loss is checked on the
        // chlorinator's name.
        headerText = intelliChlorEntity.getParamString("SNAME") + " IntelliChlor";

        if (notifications.isDeviceCommunicationLost(getChlorinator.getObjectName())){
            headerText = headerText + " Communication Lost";
            intelliChlorContainerHeader.setTextColor(Color.RED);
        }

        intelliChlorContainerHeader.setText(headerText);

        intelliChlorContainer.setVisibility(View.VISIBLE);
        intelliChlorDetailsContainer.addView(buildIntelliChlor(intelliChlorEntity,  "PRIM"), layoutParams);
        intelliChlorDetailsContainer.addView(buildSuperChlor(getChlorinator), layoutParams);

        saltContainer  = buildSalt(getChlorinator, false, getChlorinator.getParamString("SALT"));
        intelliChlorDetailsContainer.addView(saltContainer, layoutParams);
    }

    /**
     * Builds a rounded card with a title above a row split into 5 parts: a TIMOUT stepper (1 to
     * 96, step 1) takes 3 parts and a SUPER toggle takes 2. Both controls are enabled only when
     * the user has chemistry access and the chlorinator has not lost communication.
     */
    private View buildSuperChlor(Entity intelliChlorEntity) {
        View superChlorContainer = LayoutInflater.from(getContext()).inflate(R.layout.container_white_rounded_corners, null);
        LinearLayout container = new LinearLayout(getContext());

        container.setOrientation(LinearLayout.VERTICAL);

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setWeightSum(5f);

        LinearLayout.LayoutParams layoutParams
                = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                3f);

        layoutParams.gravity = Gravity.CENTER_VERTICAL;

        LinearLayout.LayoutParams layoutParams2
                = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        layoutParams2.gravity = Gravity.CENTER_HORIZONTAL;


        TextView title = new TextView(getContext());
        title.setTextColor(getResources().getColor(R.color.default_text));
        title.setText("Super Chlorinate:");
        title.setGravity(Gravity.CENTER_HORIZONTAL);

        // Argument order is step, parameter name, minimum, maximum, as in the other steppers in
        // this file.
        ControlNumberStepper numberStepper = new ControlNumberStepper(getContext(), 1.0, "TIMOUT", 1.0, 96.0);
        numberStepper.setEntity(intelliChlorEntity);

        ControlGenericCircuit controlGenericCircuit = new ControlGenericCircuit(getContext(), "SUPER");
        controlGenericCircuit.setEntity(intelliChlorEntity);
        controlGenericCircuit.showToggleLabels();
        controlGenericCircuit.hideTitle();
        if (security.hasChemistryAccess() && !notifications.isDeviceCommunicationLost(intelliChlorEntity.getObjectName())) {
            numberStepper.setEnabled(true);
            controlGenericCircuit.setEnabled(true);
        } else {
            numberStepper.setEnabled(false);
            controlGenericCircuit.setEnabled(false);
        }


        LinearLayout.LayoutParams layoutParams3
                = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                2f);

        layoutParams3.gravity = Gravity.CENTER_HORIZONTAL;
        layout.addView(numberStepper, layoutParams);
        layout.addView(controlGenericCircuit, layoutParams3);

        container.addView(title, layoutParams2);
        container.addView(layout, layoutParams2);

        // The card template supplies the RelativeLayout with id container that receives the
        // content; the outer inflated card is what gets returned.
        RelativeLayout rl = (RelativeLayout) superChlorContainer.findViewById(R.id.container);
        rl.addView(container, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        return superChlorContainer;
    }

    /**
     * Builds one output card for a body: icon, "Output: <name>" label and a stepper for the given
     * parameter, capped at 100 for a pool and 20 for a spa. A body that is neither keeps the 100
     * cap and gets no icon.
     */
    private View buildIntelliChlor(Entity entity, String body) {
        View intelliChlorContainer = LayoutInflater.from(getContext()).inflate(R.layout.container_white_rounded_corners, null);
        LinearLayout layout = new LinearLayout(getContext());
        ImageView imageView = new ImageView(getContext());
        LinearLayout textContainer = new LinearLayout(getContext());
        TextView label;
        double maxOutput = 100.0;

        if (Entity.isPool(entity)) {
            maxOutput = 100.0;
            imageView.setImageResource(R.drawable.ic_pool_icon);
            imageView.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);
        } else if (Entity.isSpa(entity)) {
            maxOutput = 20.0;
            imageView.setImageResource(R.drawable.ic_spa_icon);
            imageView.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);
        }


        textContainer.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams textContainerParams
                = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        textContainerParams.gravity = Gravity.TOP;

        LinearLayout.LayoutParams layoutParams1
                = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        layoutParams1.gravity = Gravity.CENTER_VERTICAL;

        label = new TextView(getContext());
        label.setText("Output: " + entity.getName());
        label.setId(R.id.label);
        label.setGravity(Gravity.CENTER_HORIZONTAL);

        ControlNumberStepper numberStepper = new ControlNumberStepper(getContext(), 1.0, body, 1.0, maxOutput);
        // The stepper binds to the chlorinator assigned to this body, and if there is none, to the
        // one found under the body's SHARE parameter.
        Entity getDbEntity = getDB().getChemistryChlorByBody(entity.getObjectName());
        if (getDbEntity == null) {
            getDbEntity = getDB().getChemistryChlorByBody(entity.getParamString("SHARE"));
        }

        numberStepper.setEntity(getDbEntity);
        // Disabled when the user lacks chemistry access or the chlorinator has lost communication.
        if (security.hasChemistryAccess() && !notifications.isDeviceCommunicationLost(getDbEntity.getObjectName())) {
            numberStepper.setEnabled(true);
        } else {
            numberStepper.setEnabled(false);
        }

        textContainer.addView(label, textContainerParams);
        textContainer.addView(numberStepper, layoutParams1);

        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setWeightSum(3f);

        /**
         *  ImageView  [1:3]
         *  Text Container [2:3]
         *  **/
        LinearLayout.LayoutParams layoutParams
                = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                2f);

        // Zero widths make the row divide its space by weight alone: the icon takes 1 of 3 parts.
        LinearLayout.LayoutParams layoutParams2
                = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1f);

        layoutParams2.gravity = Gravity.CENTER_VERTICAL;

        layout.addView(imageView, layoutParams2);
        layout.addView(textContainer, layoutParams);

        RelativeLayout rl = (RelativeLayout) intelliChlorContainer.findViewById(R.id.container);
        rl.addView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        return intelliChlorContainer;
    }

    /**
     * Same card as buildIntelliChlor, but the icon, label and cap come from fullName ("Pool" gives
     * 100, "Spa" gives 20, case-insensitive). One body entity can therefore yield both a pool card
     * with PRIM and a spa card with SEC. When the database or entity is null, the stepper is built
     * but never bound, enabled or disabled.
     */
    private View buildIntelliChlorForShared(Entity entity, String body, String fullName) {
        View intelliChlorContainer = LayoutInflater.from(getContext()).inflate(R.layout.container_white_rounded_corners, null);
        LinearLayout layout = new LinearLayout(getContext());
        ImageView imageView = new ImageView(getContext());
        LinearLayout textContainer = new LinearLayout(getContext());
        TextView label;
        double maxOutput = 100.0;


        if (fullName.equalsIgnoreCase("Pool")) {
            maxOutput = 100.0;
            imageView.setImageResource(R.drawable.ic_pool_icon);
            imageView.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);
        } else if (fullName.equalsIgnoreCase("Spa")) {
            maxOutput = 20.0;
            imageView.setImageResource(R.drawable.ic_spa_icon);
            imageView.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);
        }

        textContainer.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams textContainerParams
                = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        textContainerParams.gravity = Gravity.TOP;

        LinearLayout.LayoutParams layoutParams1
                = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        layoutParams1.gravity = Gravity.CENTER_VERTICAL;

        label = new TextView(getContext());
        label.setText("Output: " + fullName);
        label.setId(R.id.label);
        label.setGravity(Gravity.CENTER_HORIZONTAL);

        ControlNumberStepper numberStepper = new ControlNumberStepper(getContext(), 1.0, body, 1.0, maxOutput);
        NextGenDB db = getDB();

        if (db != null && entity != null) {
            Entity getDbEntity = db.getChemistryChlorByBody(entity.getObjectName());
            if (getDbEntity == null) {
                getDbEntity = db.getChemistryChlorByBody(entity.getParamString("SHARE"));
            }

            numberStepper.setEntity(getDbEntity);
            if (security.hasChemistryAccess() && !notifications.isDeviceCommunicationLost(getDbEntity.getObjectName())) {
                numberStepper.setEnabled(true);
            } else {
                numberStepper.setEnabled(false);
            }
        }

        textContainer.addView(label, textContainerParams);
        textContainer.addView(numberStepper, layoutParams1);

        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setWeightSum(3f);

        /**
         *  ImageView  [1:3]
         *  Text Container [2:3]
         *  **/
        LinearLayout.LayoutParams layoutParams
                = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                2f);

        LinearLayout.LayoutParams layoutParams2
                = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1f);

        layoutParams2.gravity = Gravity.CENTER_VERTICAL;

        layout.addView(imageView, layoutParams2);
        layout.addView(textContainer, layoutParams);

        RelativeLayout rl = (RelativeLayout) intelliChlorContainer.findViewById(R.id.container);
        rl.addView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        return intelliChlorContainer;
    }


    /**
     * isResizable picks the arrangement: true centers the label at the top with the gauge below
     * it, as in the IntelliChem rows; false puts the label at the left and the gauge at the right,
     * as in the IntelliChlor section. saltValue goes straight to the gauge and is "--" where no
     * chlorinator salt applies.
     */
    private View buildSalt(Entity entity, boolean isResizable, String saltValue) {
        View saltContainer = LayoutInflater.from(getContext()).inflate(R.layout.container_white_rounded_corners, null);
        TextView saltLabel;
        ControlSaltLevel controlSaltLevel;
        RelativeLayout.LayoutParams layoutParams0
                = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        RelativeLayout.LayoutParams layoutParams
                = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        if (isResizable == true) {
            layoutParams0.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams0.addRule(RelativeLayout.CENTER_HORIZONTAL);

            layoutParams.addRule(RelativeLayout.BELOW, R.id.label);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        } else {
            layoutParams0.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams0.addRule(RelativeLayout.CENTER_VERTICAL);

            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        }

        RelativeLayout rl = (RelativeLayout) saltContainer.findViewById(R.id.container);
        saltLabel = new TextView(getContext());
        saltLabel.setTextColor(getResources().getColor(R.color.default_text));
        saltLabel.setText("Salt Level");
        // The BELOW rule refers to R.id.label, so this id is what keeps the gauge under the label
        // in the resizable arrangement.
        saltLabel.setId(R.id.label);
        rl.addView(saltLabel, layoutParams0);

        controlSaltLevel = new ControlSaltLevel(getContext(), "SALT", entity, saltValue);
        // Alert text is shown for salt gauges, while buildWaterBalance hides it for its gauge.
        controlSaltLevel.setAlertTextVisibility(true);
        rl.addView(controlSaltLevel, layoutParams);
        return saltContainer;
    }

    /**
     * Centers a QUALTY chem-level gauge with a "Water Balance" label at the left, and returns the
     * inner container layout rather than the inflated card view.
     */
    private RelativeLayout buildWaterBalance(Entity entity) {
        View waterBalanceContainer = LayoutInflater.from(getContext()).inflate(R.layout.container_white_rounded_corners, null);
        TextView waterBalanceLabel;
        ControlChemLevel chemLevel;
        RelativeLayout.LayoutParams layoutParams0
                = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        RelativeLayout.LayoutParams layoutParams1
                = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        layoutParams0.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams0.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);


        RelativeLayout rl = (RelativeLayout) waterBalanceContainer.findViewById(R.id.container);
        waterBalanceLabel = new TextView(getContext());
        waterBalanceLabel.setTextColor(getResources().getColor(R.color.default_text));
        waterBalanceLabel.setText("Water Balance");
        waterBalanceLabel.setId(R.id.label);
        rl.addView(waterBalanceLabel, layoutParams0);

        chemLevel = new ControlChemLevel(getContext(), "QUALTY", entity);
        chemLevel.setAlertTextVisibility(false);
        rl.addView(chemLevel, layoutParams1);
        return rl;
    }


    /**
     * Inflates container_chemistry, sets its title and second label, and adds a stepper bound to
     * paramName on the entity. The stepper is disabled without chemistry access or when the entity
     * has lost communication.
     */
    public View buildTitleAndStepper(String s0, String s1, String paramName, Entity entity, Double steps, Double minValue, Double maxValue) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.container_chemistry, null);

        TextView title = (TextView) view.findViewById(R.id.label);
        TextView secondLabel = (TextView) view.findViewById(R.id.label_second);
        LinearLayout controlContainer = (LinearLayout) view.findViewById(R.id.control_container);

        title.setText(s0);
        secondLabel.setText(s1);

        ControlNumberStepper controlNumberStepper = new ControlNumberStepper(getContext(), steps, paramName, minValue, maxValue);
        controlNumberStepper.setEntity(entity);
        if (security.hasChemistryAccess() && !notifications.isDeviceCommunicationLost(entity.getObjectName())) {
            controlNumberStepper.setEnabled(true);
        } else {
            controlNumberStepper.setEnabled(false);
        }
        controlContainer.addView(controlNumberStepper);
        return view;
    }

    /**
     * Pairs a setpoint stepper for paramName0 with a gradient gauge of the measured value
     * paramName1. The gauge spans 6.0 to 8.6 for PHVAL and 400 to 1000 for any other name.
     */
    public View buildStepperAndGradientView(String title0, String paramName0, String paramName1, Entity entity, Double steps, Double minValue, Double maxValue) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.container_gradient_chem, null);

        LinearLayout stepperControlContainer = (LinearLayout) view.findViewById(R.id.stepper_control_container);
        TextView title = (TextView) view.findViewById(R.id.label);
        LinearLayout controlContainer = (LinearLayout) view.findViewById(R.id.control_container);

        title.setText(title0);

        ControlNumberStepper controlNumberStepper = new ControlNumberStepper(getContext(), steps, paramName0, minValue, maxValue);

        if (security.hasChemistryAccess() && !notifications.isDeviceCommunicationLost(entity.getObjectName())) {
            controlNumberStepper.setEnabled(true);
        } else {
            controlNumberStepper.setEnabled(false);
        }

        ControlGradientLevel controlGradientLevel;
        if (paramName1.equals("PHVAL")) {
            controlGradientLevel = new ControlGradientLevel(title0, getContext(), paramName1, 6.0, 8.6);
        } else {
            controlGradientLevel = new ControlGradientLevel(title0, getContext(), paramName1, 400.0, 1000.0);
        }
        stepperControlContainer.addView(controlNumberStepper);
        controlContainer.addView(controlGradientLevel);
        // Both controls are placed in their containers before their entities are set.
        controlGradientLevel.setEntity(entity);
        controlNumberStepper.setEntity(entity);
        return view;
    }


    /**
     * Example: weights 2.0 and 1.0 give the first view two thirds of the row width and the second
     * one third; the 20px right margin on the first view separates them.
     */
    private LinearLayout buildIntelliChemContainer(View view, float v, View view1, float v1) {
        final LinearLayout.LayoutParams layoutParams0 = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT,
                v);

        final LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT,
                v1);

        layoutParams0.rightMargin = 20;
        return buildTwoHorizontalContainers(view, layoutParams0, view1, layoutParams1);
    }

    /**
     * The first cell is a fixed 300px tall and vertically centered; the second is twice as wide
     * with wrapped height.
     */
    private LinearLayout buildIntelliChlorContainer(View view, View view1) {
        final LinearLayout.LayoutParams layoutParams0 = new LinearLayout.LayoutParams(
                0,
                300,
                1f);

        final LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                2f);

        layoutParams0.gravity = Gravity.CENTER_VERTICAL;

        return buildTwoHorizontalContainers(view, layoutParams0, view1, layoutParams1);
    }

    private LinearLayout buildTwoHorizontalContainers(View view, LinearLayout.LayoutParams layoutParams0, View view1, LinearLayout.LayoutParams layoutParams1) {
        LinearLayout horizontalContainer = new LinearLayout(getContext());
        horizontalContainer.setOrientation(LinearLayout.HORIZONTAL);
        // The weight sum equals the two weights added together, so the children fill the row in
        // exact proportion; for example, 1.0 and 1.0 give halves.
        horizontalContainer.setWeightSum(layoutParams0.weight + layoutParams1.weight);
        horizontalContainer.addView(view, layoutParams0);
        horizontalContainer.addView(view1, layoutParams1);
        return horizontalContainer;
    }

}
