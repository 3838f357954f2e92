/*
 * Builds the content of one dashboard tab from an entity bucket carried as JSON in the fragment
 * arguments. newInstance serializes the bucket; onCreateView decodes it and returns a view chosen
 * by the bucket's type, giving body views the bucket's first entity.
 */
package com.garvovex.nextgen.presentation.tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.garvovex.nextgen.R;
import com.garvovex.nextgen.presentation.NextGenFragment;
import com.garvovex.nextgen.presentation.adapter.EntityBucket;
import com.garvovex.nextgen.presentation.view.TabBodyListView;
import com.garvovex.nextgen.presentation.view.TabChemistryView;
import com.garvovex.nextgen.presentation.view.TabFeaturesView;
import com.garvovex.nextgen.presentation.view.TabHistoryView;
import com.garvovex.nextgen.presentation.view.TabLightsView;
import com.garvovex.nextgen.presentation.view.TabPumpsNewView;
import com.garvovex.nextgen.presentation.view.TabView;

/**
 *
 * Main tab view fragment
 */
public class TabFragment extends NextGenFragment {

    public static final String ARG_CHOSEN_BUCKET = "chosen_bucket";
    public static final String ARG_BUCKETS = "buckets";

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; the
     * bucket travels in the arguments instead, which are kept across recreation.
     */
    public TabFragment() {
    }

    public static TabFragment newInstance(EntityBucket chosen_bucket) {
        TabFragment fragment = new TabFragment();
        Bundle args = new Bundle();
        String chosen_bucket_json = new Gson().toJson(chosen_bucket);
        args.putString(ARG_CHOSEN_BUCKET, chosen_bucket_json);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated on every call but returned only when the bucket type matches none of the cases
        // below.
        View rootView = inflater.inflate(R.layout.tab_pumps_new, container, false);

        // The arguments must hold the JSON written by newInstance; a fragment made with the bare
        // constructor has no arguments.
        EntityBucket chosenBucket = new Gson().fromJson(getArguments().getString(ARG_CHOSEN_BUCKET), EntityBucket.class);

        switch (chosenBucket.getEntityBucketType()) {
            case BODY:
                // Bucket-specific views go here
                TabView bodyTabView = new TabBodyListView(getContext(), container);
                // Each body tab shows a single body, taken as the bucket's first entity.
                bodyTabView.setEntity(chosenBucket.getFirstEntity());

                return bodyTabView;
            case FEATURES:
                return new TabFeaturesView(getContext(), container);
            case PUMPS:
                return new TabPumpsNewView(getContext(), container);
            case LIGHTS:
                return new TabLightsView(getContext(), container);
            case CHEMISTRY:
                return new TabChemistryView(getContext(), container);
            case HISTORY:
                return new TabHistoryView(getContext(), container);
        }

        return rootView;
    }
}
