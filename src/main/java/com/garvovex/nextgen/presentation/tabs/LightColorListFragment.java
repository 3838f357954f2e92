/*
 * Lists the color modes a single light supports and reports a pick or a cancel to its host
 * activity through Callbacks. The light arrives as a JSON argument. Each refresh reloads the light
 * from the database by object name and keeps only color modes whose flag appears in the light's
 * USAGE parameter. A database observer, registered from attach to detach, reposts the refresh onto
 * the main thread whenever data changes, so the list follows the stored light.
 */
package com.garvovex.nextgen.presentation.tabs;

import android.app.Activity;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.model.LightMode;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.NextGenFragment;
import com.garvovex.nextgen.presentation.adapter.ColorListAdapter;

import java.util.ArrayList;
import java.util.List;

public class LightColorListFragment extends NextGenFragment {

    public ListView listView;

    private Entity chosenLight;
    private ColorListAdapter adapter;

    public ColorListAdapter getListAdapter() { return adapter; }

    public static final String FRAGMENT_TAG = "fragment_light_color_list";

    private TextView emptyText;
    private Button cancelButton;
    public static final String CHOSEN_LIGHT = "chosen_light";

    /**
     * Starting from the no-op callbacks means clicks before attach or after detach do nothing
     * instead of reaching a missing host.
     */
    private Callbacks mCallbacks = sDummyCallbacks;

    public interface Callbacks {
        void onItemSelected(LightMode lightMode);
        void cancelActivity();
    }

    private static Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onItemSelected(LightMode lightMode) {}

        @Override
        public void cancelActivity(){
            // Do nothing here...
        }
    };

    /**
     * The handler is bound to the main looper, so updateView touches the adapter on the main
     * thread whichever thread reports the change.
     */
    private DataSetObserver dataSetObserver = new DataSetObserver() {
        Handler handler = new Handler(Looper.getMainLooper());
        @Override
        public void onChanged() {
            super.onChanged();
            handler.post(() -> updateView());
        }
    };

    public LightColorListFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_light_color_list, container, false);

        // The adapter starts empty and is filled by updateView.
        adapter = new ColorListAdapter(getContext(), new ArrayList<>(), this);

        //gson to parse light from args
        chosenLight = new Gson().fromJson(getArguments().getString(CHOSEN_LIGHT), Entity.class);

        //list
        emptyText = (TextView) rootView.findViewById(R.id.empty);
        cancelButton = (Button) rootView.findViewById(R.id.cancel_btn);
        listView = (ListView) rootView.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setVisibility(View.INVISIBLE);
        listView.setEmptyView(emptyText);
        emptyText.setText("No Colors Available");
        listView.setOnItemClickListener((adapterView, view, i, l) -> {
            LightMode lightMode = adapter.getItem(i);
            mCallbacks.onItemSelected(lightMode);
        });

        cancelButton.setOnClickListener(view -> mCallbacks.cancelActivity());

        // The first fill happens here, after the adapter and views exist; later fills come from
        // the observer.
        updateView();

        return rootView;
    }

    private void updateView() {
        //reload chosen light from database
        if (chosenLight != null && getDB() != null) {
            // Reloading by object name picks up the current USAGE; if the light is no longer in
            // the database the method returns and the list keeps its last contents.
            chosenLight = getDB().getEntity(chosenLight.getObjectName());
            if (chosenLight == null) return;
            //populate list with color lightmodes for chosen light
            List<LightMode> colorModes = new ArrayList<>();
            for(LightMode lightMode : Entity.getLightModes()) {
                // USAGE defaults to an empty string, in which case no mode matches; a color mode
                // with flag "X" is kept only if USAGE contains "X" anywhere, since contains
                // matches substrings.
                String usage = chosenLight.getParamString("USAGE", "");
                if (usage == null) continue;
                if (lightMode.isColor() && usage.contains(lightMode.getFlag()))  {
                    colorModes.add(lightMode);
                }
            }
            // The adapter's list is refreshed with only the filtered modes, in the order
            // getLightModes returns them.
            adapter.refresh(colorModes);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            // The check runs before the observer is registered, so a host without callbacks fails
            // without leaving an observer behind.
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
        getDB().registerObserver(dataSetObserver);
        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregistering here pairs with the registration in onAttach, so database changes after
        // detach trigger no refresh.
        getDB().unregisterObserver(dataSetObserver);
        mCallbacks = sDummyCallbacks;
    }

    /**
     * Returns the copy from the most recent reload, or the parsed argument if no reload has
     * succeeded yet.
     */
    public Entity getChosenLight() {
        return chosenLight;
    }
}
