/*
 * Backs the home dashboard list by turning a flat list of entities into seven fixed summary rows:
 * body, features, lights, chemistry, pumps, schedules and history. Entities passed to add or
 * addAll are merged into a deduplicated list, and only addAll and the constructor re-sort that
 * list into buckets. getView draws each row into a recycled ViewHolder. Most rows read live counts
 * from the database returned by getDB rather than from the bucket contents. Pump and schedule
 * counts are cached in fields and recomputed only when addUpdatedEntityType has flagged that row's
 * type or nothing useful is cached; drawing the row clears the flag.
 */
package com.garvovex.nextgen.presentation.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.NextGenApplication;
import com.garvovex.nextgen.data.NextGenDB;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.settings.schedules.Schedules;
import com.garvovex.nextgen.presentation.view.Body;
import com.garvovex.nextgen.presentation.view.Chemistry;
import com.garvovex.nextgen.presentation.view.PumpStatus;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import timber.log.Timber;

/**
 * Each row is one EntityBucket; the adapter also acts as the database provider for its own row
 * renderers through getDB.
 */
public class HomeAdapter extends ArrayAdapter<EntityBucket> implements NextGenDB.DatabaseProvider {

    private int viewCount = 0;
    /**
     * Kept so the getContext override returns the context passed to the constructor.
     */
    private Context context;
    private final LayoutInflater inflater;
    /**
     * The same list instance is handed to the ArrayAdapter superclass, so clearing and refilling
     * it in processIntoBuckets changes the adapter's rows directly.
     */
    private List<EntityBucket> buckets;
    /**
     * Every entity received so far, with no two equal by Entity.equals; processIntoBuckets
     * rebuilds the buckets from this list.
     */
    private List<Entity> entities;
    /**
     * Kept apart from the bucketed entities; only getMiscEntity reads them, and they never appear
     * as rows.
     */
    private List<Entity> miscEntities;
    /**
     * Bucket types flagged as changed by addUpdatedEntityType; getView removes a type when it
     * draws that row, and for pumps and schedules this forces a recount.
     */
    private List<EntityBucketType> updatedEntityBucketTypes;

    /**
     * Last values computed by setPumpsView and setSchedulesView with calculate set, reused when a
     * row is redrawn without a recount.
     */
    private int cachedPumpCountOn = 0;
    private int cachedTotalPumps = 0;
    private int cachedScheduleActiveCount = 0;
    private int cachedScheduleRunningCount = 0;

    /**
     * Whatever the caller put in buckets is discarded: processIntoBuckets clears it and, since
     * entities is still empty, adds seven empty buckets.
     */
    public HomeAdapter(Context context, List<EntityBucket> buckets, final FragmentManager fragmentManager) {
        super(context, 0, buckets);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.buckets = buckets;
        this.entities = new LinkedList<>();
        this.miscEntities = new LinkedList<>();
        this.updatedEntityBucketTypes = new ArrayList<>();

        processIntoBuckets();

        notifyDataSetChanged();
    }

    /**
     * Only merges into the entity list; the buckets are not rebuilt until addAll runs again.
     */
    public void add(Entity entity) {
        addEntityIfDoesNotExist(entity);
    }

    /**
     * Merges every entity first and then rebuilds the buckets once, so a batch costs a single
     * re-sort; an empty list still rebuilds.
     */
    public void addAll(List<Entity> swgParams) {
        for (Entity entity : swgParams) {
            addEntityIfDoesNotExist(entity);
        }
        processIntoBuckets();
    }

    /**
     * A match by Entity.equals is replaced in place, so an update keeps its original position and
     * the newest copy wins.
     */
    public void addEntityIfDoesNotExist(Entity entity) {
        int index = entities.indexOf(entity);
        if (index == -1) {
            entities.add(entity);
        } else {
            entities.set(index, entity);
        }
    }

    /**
     * Same replace-or-append rule as addEntityIfDoesNotExist, applied to the misc list.
     */
    public void addMiscEntity(Entity entity) {
        int index = miscEntities.indexOf(entity);
        if (index == -1) {
            miscEntities.add(entity);
        } else {
            miscEntities.set(index, entity);
        }
    }

    /**
     * Linear scan by object name that returns the first match, or null when no misc entity has
     * that name.
     */
    public Entity getMiscEntity(String objectName) {
        for (Entity entity : miscEntities) {
            if (entity.getObjectName().equals(objectName)) {
                return entity;
            }
        }

        // didn't find matching entity
        return null;
    }

    /**
     * Row order is fixed by the add sequence at the end: body at position 0 through history at 6.
     * The history bucket never receives entities.
     */
    private void processIntoBuckets() {
        boolean hasBodyEntity = false;

        // Clearing first keeps repeated calls from stacking duplicate rows.
        buckets.clear();

        // create new buckets
        EntityBucket bodyBucket = new EntityBucket(EntityBucketType.BODY);
        EntityBucket featureBucket = new EntityBucket(EntityBucketType.FEATURES);
        EntityBucket lightsBucket = new EntityBucket(EntityBucketType.LIGHTS);
        EntityBucket chemistryBucket = new EntityBucket(EntityBucketType.CHEMISTRY);
        EntityBucket pumpsBucket = new EntityBucket(EntityBucketType.PUMPS);
        EntityBucket schedulesBucket = new EntityBucket(EntityBucketType.SCHEDULES);
        EntityBucket historyBucket = new EntityBucket(EntityBucketType.HISTORY);

        // fill buckets
        for (Entity entity : entities) {
            // Only the first body entity in list order enters the body bucket. The checks are
            // separate ifs, so one entity can land in several buckets.
            if (Entity.isBody(entity) && !hasBodyEntity) {
                bodyBucket.addEntity(entity);
                hasBodyEntity = true;
            }
            if (Entity.isFeature(entity)) {
                featureBucket.addEntity(entity);
            }
            if (Entity.isLight(entity)) {
                lightsBucket.addEntity(entity);
            }
            if (Entity.isChemistry(entity)) {
                chemistryBucket.addEntity(entity);
            }
            if (Entity.isPump(entity)) {
                pumpsBucket.addEntity(entity);
            }
            if (Entity.isSchedule(entity)) {
                schedulesBucket.addEntity(entity);
            }
        }

        // add buckets to list
        buckets.add(bodyBucket);
        buckets.add(featureBucket);
        buckets.add(lightsBucket);
        buckets.add(chemistryBucket);
        buckets.add(pumpsBucket);
        buckets.add(schedulesBucket);
        buckets.add(historyBucket);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Position maps straight into buckets, so position 4 is always the pumps bucket.
        final EntityBucket bucket = getItem(position);

        // init view holder pattern
        final ViewHolder holder;
        // A new row is inflated and its views looked up only when there is no recycled view; a
        // recycled row reuses the holder stored in its tag.
        if (convertView == null) {
            holder = new ViewHolder();

            // inflate the specific layout
            LayoutInflater vi = LayoutInflater.from(getContext());
            convertView = vi.inflate(R.layout.row_home_default, parent, false);

            holder.rowIconLabel = (TextView) convertView.findViewById(R.id.row_icon);
            holder.rowIconLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pool_icon, 0, 0, 0);
            // Tints the left drawable that was just set with the purple app colour; SRC_ATOP keeps
            // the icon's shape and replaces its colour.
            holder.rowIconLabel.getCompoundDrawables()[0].setColorFilter(
                    context.getResources().getColor(R.color.appcolor_purple),
                    PorterDuff.Mode.SRC_ATOP);

            holder.rowTitleLabel = (TextView) convertView.findViewById(R.id.row_title);
            holder.heatModeIcon = (ImageView) convertView.findViewById(R.id.heat_mode_icon);
            holder.topRowValueLabel = (TextView) convertView.findViewById(R.id.top_row_value);
            holder.bottomRowRightLabel = (TextView) convertView.findViewById(R.id.bottom_row_right_label);
            holder.bottomRowLeftLabel = (TextView) convertView.findViewById(R.id.bottom_row_left_label);

            // Stores the holder so later recycled rows skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        long startTime = System.currentTimeMillis();    // debug code

        // set up the row view
        if (EntityBucketType.isBody(bucket.getEntityBucketType())) {
            // For body, features, lights and chemistry both branches draw identically from the
            // database; the check only serves to clear the flag.
            if (doesEntityTypeExistInUpdatedList(EntityBucketType.BODY)) {
                removeUpdatedEntityType(EntityBucketType.BODY);
                setBodyView(holder, getDB());
            } else {
                setBodyView(holder, getDB());
            }
        } else if (EntityBucketType.isFeature(bucket.getEntityBucketType())) {
            if (doesEntityTypeExistInUpdatedList(EntityBucketType.FEATURES)) {
                removeUpdatedEntityType(EntityBucketType.FEATURES);
                setFeaturesView(bucket, holder, getDB());
            } else {
                setFeaturesView(bucket, holder, getDB());
            }
        } else if (EntityBucketType.isLight(bucket.getEntityBucketType())) {

            if (doesEntityTypeExistInUpdatedList(EntityBucketType.LIGHTS)) {
                removeUpdatedEntityType(EntityBucketType.LIGHTS);
                setLightsView(bucket, holder, getDB());
            } else {
                setLightsView(bucket, holder, getDB());
            }
        } else if (EntityBucketType.isChemistry(bucket.getEntityBucketType())) {

            if (doesEntityTypeExistInUpdatedList(EntityBucketType.CHEMISTRY)) {
                removeUpdatedEntityType(EntityBucketType.CHEMISTRY);
                setChemistryView(bucket, holder, getDB());
            } else {
                setChemistryView(bucket, holder, getDB());
            }
        } else if (EntityBucketType.isPumps(bucket.getEntityBucketType())) {

            // The pump count is recomputed when the row is flagged or when no total is cached yet.
            // Example: on the first draw cachedTotalPumps is 0, so it counts; if 3 pumps are
            // found, later unflagged draws reuse the cache. With 0 pumps in the database, every
            // draw recounts.
            if (doesEntityTypeExistInUpdatedList(EntityBucketType.PUMPS)) {
                removeUpdatedEntityType(EntityBucketType.PUMPS);
                setPumpsView(true, holder, getDB());
            } else if (cachedTotalPumps > 0) {
                setPumpsView(false, holder, getDB());
            } else {
                setPumpsView(true, holder, getDB());
            }
        } else if (EntityBucketType.isSchedules(bucket.getEntityBucketType())) {

            // Same rule as pumps, keyed on the cached active-schedule count; with 0 active
            // schedules, every draw recounts.
            if (doesEntityTypeExistInUpdatedList(EntityBucketType.SCHEDULES)) {
                removeUpdatedEntityType(EntityBucketType.SCHEDULES);
                setSchedulesView(true, holder);
            } else if (cachedScheduleActiveCount > 0) {
                setSchedulesView(false, holder);
            } else {
                setSchedulesView(true, holder);
            }
        } else if (EntityBucketType.isHistory(bucket.getEntityBucketType())) {
            // History has no update flag and is always drawn the same way.
            setHistoryView(bucket, holder, getDB());
        } else {
            // TODO - need to have a pool image for this default
            holder.rowIconLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pool_icon, 0, 0, 0);
            // Reached only for a bucket type matched by none of the checks above; the row keeps
            // whatever labels the recycled view already had.
            Timber.d("HomeAdapter.getView .. " + " Unknown bucket: " + bucket.getEntityBucketType());
        }

        long endTime = System.currentTimeMillis();      // debug code

        return convertView;
    }

    @Override
    public Context getContext() {
        return this.context;
    }

    public LayoutInflater getInflater() {
        return this.inflater;
    }

    public List<EntityBucket> getAllBuckets() {
        return this.buckets;
    }

    @Override
    public synchronized NextGenDB getDB() {
        try {
            return ((NextGenApplication) getContext().getApplicationContext()).getDB();
        } catch (Exception e) {
            // something went wrong, fall back to the application instance
            return NextGenApplication.getInstance().getDB();
        }
    }

    /**
     * Set up the body view.
     *
     * @param holder
     * @param db
     */
    private void setBodyView(ViewHolder holder, NextGenDB db) {
        // default values
        holder.rowTitleLabel.setText("Pool(s)");
        // Resets every field the loop may set, so a recycled row shows no stale values if no body
        // qualifies.
        holder.topRowValueLabel.setText("");
        holder.topRowValueLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        holder.topRowValueLabel.setVisibility(View.VISIBLE);
        holder.bottomRowRightLabel.setText("");
        holder.bottomRowLeftLabel.setText("");
        holder.bottomRowLeftLabel.setVisibility(View.VISIBLE);
        holder.heatModeIcon.setVisibility(View.INVISIBLE);
        holder.rowIconLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pool_icon, 0, 0, 0);

        // Body answers the pool, heater, freeze and temperature questions for each body entity.
        Body bodyModel = new Body(context);

        boolean poweredOnFound = false;

        // Each powered-on body overwrites the labels, so the last powered-on body in the list is
        // the one shown. A powered-off pool is shown only while no powered-on body has been seen,
        // and a later powered-on body replaces it.
        for (Entity entity : db.getAllBodies()) {
            if (entity.isPoweredOn()) {
                if (bodyModel.isPool(entity)) {
                    // The body's SNAME parameter is used as the title, falling back to "Pool" or
                    // "Spa".
                    holder.rowTitleLabel.setText(entity.getParamString("SNAME", "Pool"));
                    holder.rowIconLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pool_icon, 0, 0, 0);
                } else {
                    holder.rowTitleLabel.setText(entity.getParamString("SNAME", "Spa"));
                    holder.rowIconLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_spa_icon, 0, 0, 0);
                }

                // show correct icon for current heating mode
                int iconToShowResId = bodyModel.getHeatingModeImageResource(entity);
                // -1 from getHeatingModeImageResource means there is no icon for this mode, so the
                // icon is hidden rather than left showing an old image.
                if (iconToShowResId == -1) {
                    holder.heatModeIcon.setVisibility(View.INVISIBLE);
                } else {
                    holder.heatModeIcon.setImageResource(iconToShowResId);
                    holder.heatModeIcon.setVisibility(View.VISIBLE);
                }

                // set the current heating mode display
                String currentHeater = bodyModel.getCurrentHeaterObjectName(entity);
                // Resolves the heater object name to a display name and shortens "Preferred" to
                // "Pref"; an empty result means no heater, which is shown as Off.
                currentHeater = bodyModel.getCurrentHeaterName(currentHeater, entity);
                currentHeater = currentHeater.replace("Preferred", "Pref");
                if (currentHeater.length() == 0) {
                    // showing "Off" because no heater running
                    holder.bottomRowLeftLabel.setText("Heat mode: Off");
                } else {
                    // showing currently chosen heater (for poweredOn body)
                    holder.bottomRowLeftLabel.setText("Heat mode: " + currentHeater);
                }

                // show if freeze protect is on
                if (bodyModel.isFreezeProtectOn(entity)) {
                    // The right label shows freeze protection when it is on, otherwise "Water" as
                    // the caption for the temperature above.
                    holder.bottomRowRightLabel.setText("Freeze Prot");
                } else {
                    holder.bottomRowRightLabel.setText("Water");
                }

                // set the temp value display
                holder.topRowValueLabel.setText(bodyModel.getBodyTempValueString(entity));

                poweredOnFound = true;
            } else if (poweredOnFound == false) {
                // show the last temperature if no bodies currently running
                // and the body in question has a temperature
                if (bodyModel.isPool(entity)) {
                    // Only a pool with a non-empty last temperature qualifies, so a powered-off
                    // spa, or a pool with no reading, leaves the defaults in place.
                    String lastTemp = bodyModel.getLastTempValueString(entity);
                    if ((lastTemp.length() > 0)) {

                        holder.rowTitleLabel.setText(entity.getParamString("SNAME", "Pool"));
                        holder.rowIconLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pool_icon, 0, 0, 0);

                        // set the current heating mode display
                        String currentHeater = bodyModel.getCurrentHeaterObjectName(entity);
                        currentHeater = bodyModel.getCurrentHeaterName(currentHeater, entity);
                        currentHeater = currentHeater.replace("Preferred", "Pref");
                        if (currentHeater.length() == 0) {
                            holder.bottomRowLeftLabel.setText("Heat mode: Off");
                        } else {
                            holder.bottomRowLeftLabel.setText("Heat mode: " + currentHeater);
                        }

                        // show if freeze protect is on
                        if (bodyModel.isFreezeProtectOn(entity)) {
                            holder.bottomRowRightLabel.setText("Freeze Prot");
                        } else {
                            // Marks the value as a stored reading instead of a live water
                            // temperature.
                            holder.bottomRowRightLabel.setText("Last Temp");
                        }

                        // set the temp value display
                        holder.topRowValueLabel.setText(lastTemp);
                    }
                }
            }
        }
    }

    /**
     * Set up the feature view.
     *
     * @param bucket
     * @param holder
     * @param db
     */
    private void setFeaturesView(EntityBucket bucket, ViewHolder holder, NextGenDB db) {
        // Starts from a placeholder title and blank count, and the real title appears only for a
        // bucket of the FEATURES type. Resetting colour and details matters because the row view
        // may be recycled.
        holder.rowTitleLabel.setText(R.string.value_missing);
        holder.topRowValueLabel.setText("");
        holder.topRowValueLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
        holder.rowIconLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_features_icon, 0, 0, 0);
        clearBodyDetails(holder);

        // set count if any features are on
        if (bucket != null && bucket.getEntities() != null) {
            EntityBucketType entityType = bucket.getEntityBucketType();

            if (EntityBucketType.FEATURES.equals(entityType)) {
                holder.rowTitleLabel.setText(getContext().getString(R.string.dashboard_features));

                // set value count
                int numFeaturesCurrentlyOn = 0;
                // A null database leaves the count at 0, and a zero count leaves the value blank
                // instead of showing "0".
                if (db != null) {
                    // accommodate both features and circuitgroups, in case are on at the same time
                    numFeaturesCurrentlyOn = db.getFeaturesOn().size() + db.getCircuitGroupsOn().size();
                }
                if (numFeaturesCurrentlyOn > 0) {
                    holder.topRowValueLabel.setText(Integer.toString(numFeaturesCurrentlyOn));
                }

            }

        }
    }

    /**
     * Set up the light view.
     *
     * @param bucket
     * @param holder
     * @param db
     */
    private void setLightsView(EntityBucket bucket, ViewHolder holder, NextGenDB db) {
        holder.rowTitleLabel.setText(R.string.value_missing);
        holder.topRowValueLabel.setText("");
        holder.topRowValueLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
        holder.rowIconLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_lights_icon, 0, 0, 0);
        // The lights row follows the same steps as the features row, but counts lights on plus
        // light groups on.
        clearBodyDetails(holder);

        // set count if any lights are on
        if (bucket != null && bucket.getEntities() != null) {
            EntityBucketType entityType = bucket.getEntityBucketType();

            if (EntityBucketType.LIGHTS.equals(entityType)) {
                holder.rowTitleLabel.setText(getContext().getString(R.string.dashboard_lights));

                // set value count
                int numLightsCurrentlyOn = 0;
                if (db != null) {
                    // accommodate both lights and lightgroups, in case are on at the same time
                    numLightsCurrentlyOn = db.getLightsOn().size() + db.getLightGroupsOn().size();
                }
                if (numLightsCurrentlyOn > 0) {
                    holder.topRowValueLabel.setText(Integer.toString(numLightsCurrentlyOn));
                }
            }

        }
    }

    /**
     * Set up the chemistry view.
     *
     * @param bucket
     * @param holder
     * @param db
     */
    private void setChemistryView(EntityBucket bucket, ViewHolder holder, NextGenDB db) {
        holder.rowTitleLabel.setText(R.string.value_missing);
        holder.topRowValueLabel.setText("");
        holder.topRowValueLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
        holder.rowIconLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chemistry_icon, 0, 0, 0);
        clearBodyDetails(holder);

        // Chemistry readings come from the Chemistry model, not from the bucket's entities; the
        // bucket is only checked for null.
        if (bucket != null && bucket.getEntities() != null) {
            holder.rowTitleLabel.setText(getContext().getString(R.string.dashboard_chemistry));
            // don't show the heat mode icon
            holder.heatModeIcon.setVisibility(View.INVISIBLE);

            // set the count of any chemistry device
            // pH / ORP
            Chemistry chemistry = new Chemistry(context);
            float chempH = chemistry.getPhValue();
            int chemORP = chemistry.getOrpValue();
            int chemStatus = chemistry.getChemistryStatusMode();
            int numTotalChemDevices = chemistry.getChemDeviceCount();

            // Example: with 2 devices, pH 7.4 and ORP 650 the text becomes "7.4 pH / 650 ORP".
            // With pH 0 it stays "2 Total" and ORP is left out, because ORP is appended only when
            // a pH value is present.
            String paramText = Integer.toString(numTotalChemDevices) + " Total";
            if (chempH != 0) {
                // show pH
                paramText = Float.toString(chempH) + " pH";
            }
            if (chemORP != 0 && chempH != 0) {
                // show separator and ORP
                // only showing ORP value if there is a pH value
                paramText = paramText + " / " + Integer.toString(chemORP) + " ORP";
            }
            // With no chemistry devices the summary line is hidden entirely rather than showing "0
            // Total".
            if (numTotalChemDevices > 0) {
                holder.bottomRowLeftLabel.setText(paramText);
                holder.bottomRowLeftLabel.setVisibility(View.VISIBLE);
            } else {
                holder.bottomRowLeftLabel.setVisibility(View.INVISIBLE);
            }

            // show an icon for the current status
            holder.topRowValueLabel.setVisibility(View.VISIBLE);
            // Status 1, 2 and 3 pick the check, warning and error icons drawn at the right of the
            // value label; any other status hides the label.
            if (chemStatus == 1) {
                holder.topRowValueLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check_24, 0);
            } else if (chemStatus == 2) {
                holder.topRowValueLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.warning_24, 0);
            } else if (chemStatus == 3) {
                holder.topRowValueLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.error_24, 0);
            } else {
                // any other status, so don't show an icon
                holder.topRowValueLabel.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Set up the pumps view.
     *
     * @param calculate
     * @param holder
     * @param db
     */
    private void setPumpsView(boolean calculate, ViewHolder holder, NextGenDB db) {
        // Reset first because the row may be recycled from another row type.
        holder.rowTitleLabel.setText(R.string.value_missing);
        holder.topRowValueLabel.setText("");
        holder.topRowValueLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));

        holder.rowTitleLabel.setText(getContext().getString(R.string.dashboard_body_pump));
        holder.rowIconLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pumps_icon, 0, 0, 0);
        clearBodyDetails(holder);
        // Made visible again because the chemistry row can leave this label hidden on a recycled
        // view.
        holder.bottomRowLeftLabel.setVisibility(View.VISIBLE);
        // Clears any status icon the chemistry row drew on a recycled view.
        holder.topRowValueLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        holder.topRowValueLabel.setVisibility(View.VISIBLE);

        if (db != null) {
            // Counting walks every pump through PumpStatus and stores both results in the caches
            // for later unflagged draws. Example: with 4 pumps and 1 running, the value shows "1"
            // and the line shows "4 Total".
            if (calculate) {
                List<Entity> allPumps = db.getAllPumps();

                // set the count of any pumps running
                int numPumpsUp = 0;

                Entity entity = null;
                PumpStatus pumpStatus = new PumpStatus(context);

                for (int index = 0; index < allPumps.size(); index++) {
                    entity = allPumps.get(index);
                    if (pumpStatus.isPumpPoweredOn(entity)) {
                        numPumpsUp += 1;
                    }
                }

                cachedPumpCountOn = numPumpsUp;
                cachedTotalPumps = allPumps.size();

                if (numPumpsUp > 0) {
                    holder.topRowValueLabel.setText(Integer.toString(numPumpsUp));
                }
                // set total count if any pumps exist in db
                if (allPumps.size() > 0) {
                    holder.bottomRowLeftLabel.setText(Integer.toString(allPumps.size()) + " Total");
                }
            } else {
                // Cached path: shows the last counted values without touching the database; zero
                // values leave the labels blank.
                if (cachedPumpCountOn > 0) {
                    holder.topRowValueLabel.setText(Integer.toString(cachedPumpCountOn));
                }
                if (cachedTotalPumps > 0) {
                    holder.bottomRowLeftLabel.setText(Integer.toString(cachedTotalPumps) + " Total");
                }
            }
        }
    }

    /**
     * Set up the schedules view.
     *
     * @param calculate
     * @param holder
     */
    private void setSchedulesView(boolean calculate, ViewHolder holder) {
        // Mirrors setPumpsView, but the counts come from the Schedules model and no database is
        // needed.
        holder.rowTitleLabel.setText(R.string.value_missing);
        holder.topRowValueLabel.setText("");
        holder.topRowValueLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));

        holder.rowTitleLabel.setText(getContext().getString(R.string.schedules));
        holder.rowIconLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_schedules_icon, 0, 0, 0);
        clearBodyDetails(holder);
        holder.bottomRowLeftLabel.setVisibility(View.VISIBLE);
        holder.topRowValueLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        holder.topRowValueLabel.setVisibility(View.VISIBLE);

        if (calculate) {
            // Running schedules feed the value label and active schedules feed the "Active" line;
            // both are cached even when they are zero.
            Schedules scheduleModel = new Schedules(context);

            int scheduleRunningCount = scheduleModel.getRunningSchedules();
            cachedScheduleRunningCount = scheduleRunningCount;

            int scheduleActiveCount = scheduleModel.getActiveSchedules();
            cachedScheduleActiveCount = scheduleActiveCount;

            if (scheduleRunningCount > 0) {
                holder.topRowValueLabel.setText(Integer.toString(scheduleRunningCount));
            }
            if (scheduleActiveCount > 0) {
                holder.bottomRowLeftLabel.setText(Integer.toString(scheduleActiveCount) + " Active");
            }
        } else {
            // Reuses the counts from the last calculated draw; zero counts leave the labels blank.
            if (cachedScheduleRunningCount > 0) {
                holder.topRowValueLabel.setText(Integer.toString(cachedScheduleRunningCount));
            }
            if (cachedScheduleActiveCount > 0) {
                holder.bottomRowLeftLabel.setText(Integer.toString(cachedScheduleActiveCount) + " Active");
            }
        }
    }

    /**
     * Set up the history view.
     *
     * @param bucket
     * @param holder
     * @param db
     */
    private void setHistoryView(EntityBucket bucket, ViewHolder holder, NextGenDB db) {
        // History shows only a title and icon; the bucket is empty, so nothing is counted.
        holder.rowTitleLabel.setText(R.string.value_missing);
        holder.topRowValueLabel.setText("");
        holder.topRowValueLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
        holder.rowIconLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chart, 0, 0, 0);
        clearBodyDetails(holder);

        if (bucket != null && bucket.getEntities() != null) {
            EntityBucketType entityType = bucket.getEntityBucketType();

            if (EntityBucketType.HISTORY.equals(entityType)) {
                holder.rowTitleLabel.setText(getContext().getString(R.string.dashboard_history));
            }
        }
    }

    /**
     * Clears the heat-mode icon and body caption text that setBodyView fills, so a recycled body
     * row does not leak them into another row type.
     */
    private void clearBodyDetails(ViewHolder holder) {
        holder.heatModeIcon.setVisibility(View.INVISIBLE);
        holder.bottomRowLeftLabel.setText("");
        holder.bottomRowRightLabel.setText("");
    }

    /**
     * Adds a type at most once, so repeated updates before a redraw leave a single entry. The flag
     * takes effect only when getView next draws that row.
     */
    public void addUpdatedEntityType(EntityBucketType type) {
        if (!doesEntityTypeExistInUpdatedList(type)) {
            updatedEntityBucketTypes.add(type);
        }
    }

    private void removeUpdatedEntityType(EntityBucketType type) {
        updatedEntityBucketTypes.remove(type);
    }

    /**
     * Linear equality scan over the small list of flagged types.
     */
    private boolean doesEntityTypeExistInUpdatedList(EntityBucketType type) {
        for (EntityBucketType listItem : updatedEntityBucketTypes) {
            if (listItem.equals(type)) {
                return true;
            }
        }

        return false;
    }

    // ---------------------------
    // view holder pattern
    // ---------------------------
    private static class ViewHolder {
        /**
         * View references looked up once at inflation and reused on every redraw of a recycled
         * row.
         */
        private TextView rowIconLabel;
        private TextView rowTitleLabel;
        private ImageView heatModeIcon;
        private TextView topRowValueLabel;
        private TextView bottomRowRightLabel;
        private TextView bottomRowLeftLabel;
    }
}
