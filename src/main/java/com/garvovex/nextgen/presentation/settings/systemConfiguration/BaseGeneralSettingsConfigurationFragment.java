/*
 * Backs settings screens that are not lists: a swipe calls refreshData and then, after 2 s,
 * setupData to rebuild the screen. dataSetObserver, registered from onStart to onStop, only stops
 * the swipe spinner on a database change. deleteEntityRole removes the entity locally and sends
 * DELETEOBJECT through BackgroundService. Subclasses must assign swipeRefreshLayout before
 * onActivityCreated.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;

import com.garvovex.nextgen.application.model.sockets.MethodCommandMessage;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.NextGenFragment;
import com.garvovex.nextgen.service.BackgroundService;

import java.util.Collections;

public abstract class BaseGeneralSettingsConfigurationFragment extends NextGenFragment {
    protected SwipeRefreshLayout swipeRefreshLayout;

    Handler handler = new Handler(Looper.getMainLooper());
    private Runnable delayRunnable;

    /**
     * Debounce: cancels any pending setupData and posts a new one 2000 ms later, so swipes less
     * than 2 s apart rebuild the screen only once.
     */
    private void updateWithDelay(){
        if(handler != null) {
            handler.removeCallbacks(delayRunnable);
        }

        delayRunnable = new Runnable() {
            @Override
            public void run() {
                setupData();
            }
        };

        handler.postDelayed(delayRunnable, 2000L);
    }

    /**
     * Unlike the list base class, this observer reloads nothing; the screen is rebuilt only by
     * setupData.
     */
    protected DataSetObserver dataSetObserver = new DataSetObserver()
    {
        @Override
        public void onChanged()
        {
            if(swipeRefreshLayout != null) {
                swipeRefreshLayout.post(() -> swipeRefreshLayout.setRefreshing(false));
            }
        }
    };

    public abstract void refreshData();

    public abstract void setupData();

    /**
     * Removes the entity locally and then sends DELETEOBJECT with its object name; it schedules no
     * refresh and leaves the screen's contents to the subclass.
     */
    public void deleteEntityRole(Entity entityRole){
        final MethodCommandMessage request = new MethodCommandMessage();
        request.setCommand("SETCOMMAND");
        request.setMethod("DELETEOBJECT");
        request.setArguments(Collections.singletonList(entityRole.getObjectName()));

        getDB().removeEntity(entityRole);

        Intent intent = new Intent(getContext(), BackgroundService.class);
        intent.setAction("com.garvovex.nextgen.action.SEND_COMMAND_MESSAGE");
        intent.putExtra("com.garvovex.nextgen.extra.COMMAND_MESSAGE", request);
        startService(intent);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        swipeRefreshLayout.setOnRefreshListener(() -> {
            refreshData();
            updateWithDelay();
        });
    }

    @Override
    public void onStart()
    {
        super.onStart();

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
        // Cancels only the pending delayed setupData, so it cannot run after the views are gone.
        handler.removeCallbacks(delayRunnable);
        super.onDestroyView();
    }
}
