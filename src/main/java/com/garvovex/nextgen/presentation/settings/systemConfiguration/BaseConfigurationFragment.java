/*
 * Backs settings screens that list entities from the local database in a RecyclerView and swap in
 * an empty view when there are none. Subclasses supply the entities, the row binder, the click
 * listener and refreshData, and must assign recyclerView, emptyView and swipeRefreshLayout before
 * onActivityCreated, which uses them without null checks. The list reloads in three ways: on a
 * swipe, whenever the database notifies dataSetObserver between onStart and onStop, and after a
 * delete. A delete removes the entity locally, sends a command through BackgroundService, then
 * calls refreshData after 3 s and reloads 2 s after that.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garvovex.nextgen.application.model.sockets.ArgumentsMessage;
import com.garvovex.nextgen.application.model.sockets.MethodCommandMessage;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.NextGenFragment;
import com.garvovex.nextgen.presentation.settings.EntityAdapterBinder;
import com.garvovex.nextgen.presentation.settings.EntityConfigurationAdapter;
import com.garvovex.nextgen.service.BackgroundService;
import com.garvovex.nextgen.util.DefaultItemDecorator;
import com.garvovex.nextgen.util.FABItemDecorator;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseConfigurationFragment extends NextGenFragment
{
    /**
     * Null until onActivityCreated builds it; dataSetObserver skips its reload while it is still
     * null.
     */
    protected EntityConfigurationAdapter adapter;
    protected RecyclerView recyclerView;

    protected TextView emptyView;
    public SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Bound to the main looper so the delayed runnables can touch views directly.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    private Runnable delayRunnable;

    private Runnable dataRunnable;
    Handler handData = new Handler(Looper.getMainLooper());

    /**
     * Debounces reloads: any pending reload is cancelled and a new one is posted 2000 ms out, so
     * only the last of several quick calls runs. Calls at t=0 s and t=1.5 s give a single reload
     * at t=3.5 s.
     */
    public void updateWithDelay(){
        if(handler != null) {
            handler.removeCallbacks(delayRunnable);
        }

        delayRunnable = new Runnable() {
            @Override
            public void run() {
                EntityConfigurationAdapter a = (EntityConfigurationAdapter) recyclerView.getAdapter();
                a.setData(getEntitiesFromDB());
                checkIsListEmpty();
            }
        };

        handler.postDelayed(delayRunnable, 2000L);
    }

    /**
     * Debounces on its own handler: 3000 ms after the last call it runs refreshData and then
     * updateWithDelay, so the list reloads about 5 s after the last call. Two deletes 1 s apart
     * give one refresh at t=4 s and one reload at t=6 s.
     */
    public void updateData(){
        if(dataRunnable != null){
            handData.removeCallbacks(dataRunnable);
        }

        dataRunnable = new Runnable() {
            @Override
            public void run() {
                refreshData();
                updateWithDelay();
            }
        };

        handData.postDelayed(dataRunnable, 3000L);
    }



    /**
     * Runs on any database change; it reloads the adapter, updates the empty view and stops the
     * swipe spinner.
     */
    protected DataSetObserver dataSetObserver = new DataSetObserver()
    {
        @Override
        public void onChanged()
        {
            if(adapter != null)
            {
                // The reload is sent through runOnUiThread so the views change on the main thread
                // whichever thread sends the notification. Any exception is swallowed so the
                // spinner is still reset below.
                try
                {
                    getParentActivity().runOnUiThread(() -> {
                        adapter.setData(getEntitiesFromDB());
                        checkIsListEmpty();
                    });
                }
                catch(Exception e){
                }
                if(swipeRefreshLayout != null) {
                    // Posting to the layout makes setRefreshing(false) run on its UI thread.
                    swipeRefreshLayout.post(() -> swipeRefreshLayout.setRefreshing(false));
                }
            }
        }
    };

    /**
     * Hook run on each swipe and by updateData, ahead of the delayed reload from
     * getEntitiesFromDB.
     */
    public abstract void refreshData();

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        final Context context = getParentActivity();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // The adapter takes the subclass's binder and click listener; the FAB decorator below is
        // handed this same adapter.
        adapter = new EntityConfigurationAdapter(context, getAdapterBinder(), getOnItemClickListener());
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DefaultItemDecorator(context));
        recyclerView.addItemDecoration(new FABItemDecorator(adapter, context));


        adapter.setData(getEntitiesFromDB());

        checkIsListEmpty();

        // A swipe asks for fresh data and reloads 2 s later; the spinner is cleared only by
        // dataSetObserver.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            refreshData();
            updateWithDelay();
        });
    }

    /**
     * Queries getEntitiesFromDB again rather than the adapter's count, and leaves exactly one of
     * the list and the empty view visible.
     */
    private void checkIsListEmpty(){
        if(getEntitiesFromDB().isEmpty()){
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    public abstract EntityConfigurationAdapter.OnItemClickListener getOnItemClickListener();

    public abstract EntityAdapterBinder getAdapterBinder();

    /**
     * Called twice on every reload, once for the adapter and once for the empty check.
     */
    public abstract List<Entity> getEntitiesFromDB();

    /**
     * The local removal and the empty check come first, so the row goes away before the
     * DELETEOBJECT command is sent. The command carries the entity's object name as its only
     * argument, and updateData then schedules the follow-up refresh.
     */
    public void deleteEntity(Entity entity){
        final MethodCommandMessage request = new MethodCommandMessage();
        request.setCommand("SETCOMMAND");
        request.setMethod("DELETEOBJECT");
        request.setArguments(Collections.singletonList(entity.getObjectName()));

        getDB().removeEntity(entity);

        checkIsListEmpty();

        Intent intent = new Intent(getContext(), BackgroundService.class);
        intent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
        intent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", request);
        startService(intent);

        updateData();
    }

    /**
     * Same order as deleteEntity, but sends DELETEREMOTE with a one-element list holding a map
     * from "objnam" to the entity's object name.
     */
    public void deleteRemoteEntity(Entity entity){
        final ArgumentsMessage request = new ArgumentsMessage<>();
        request.setCommand("SETCOMMAND");
        request.setMethod("DELETEREMOTE");
        Map<String,String> parameters = new HashMap<>();
        parameters.put("objnam", entity.getObjectName());
        request.setArgument(Collections.singletonList(parameters));

        getDB().removeEntity(entity);
        checkIsListEmpty();

        Intent intent = new Intent(getContext(), BackgroundService.class);
        intent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
        intent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", request);
        startService(intent);

        updateData();
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // The observer is registered only between onStart and onStop, so a stopped fragment does
        // not reload its list.
        getDB().registerObserver(dataSetObserver);
    }

    @Override
    public void onStop()
    {
        super.onStop();

        getDB().unregisterObserver(dataSetObserver);
    }

    @Override
    public void onDestroyView()
    {
        // Drops every pending delayed reload on this handler before the views are torn down.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }
}
