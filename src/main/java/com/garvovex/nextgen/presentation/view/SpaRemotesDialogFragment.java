/*
 * A confirmation dialog that toggles every spa-side remote at once. The current enabled state is
 * passed in through the fragment arguments. It picks the question and button text to offer the
 * opposite state. On confirm it saves the new ENABLE value locally for each remote, sends all of
 * them in one SETPARAMLIST message, and then requests the remotes again.
 */
package com.garvovex.nextgen.presentation.view;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.model.sockets.ObjectListMessage;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.NextGenDialogFragment;
import com.garvovex.nextgen.service.RequestBuilder;

import java.util.Collections;
import java.util.List;

public class SpaRemotesDialogFragment extends NextGenDialogFragment {

    private static final String EXTRA_REMOTES_ENABLED = "remotes_enabled";

    /**
     * The flag is stored in the fragment arguments rather than a field, so it survives the
     * fragment being recreated by the system.
     */
    public static SpaRemotesDialogFragment newInstance(boolean isRemotesEnabled) {
        SpaRemotesDialogFragment instance = new SpaRemotesDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_REMOTES_ENABLED, isRemotesEnabled);
        instance.setArguments(bundle);

        return instance;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        boolean isRemotesEnabled = getArguments().getBoolean(EXTRA_REMOTES_ENABLED);

        // The text offers the opposite of the current state: enabled remotes get the disable
        // question.
        String message = isRemotesEnabled
                ? getString(R.string.would_you_like_to_disable_all_spa_sides_remotes)
                : getString(R.string.would_you_like_to_enable_all_spa_sides_remotes);

        String positiveButton = isRemotesEnabled
                ? getString(R.string.yes_disable_all)
                : getString(R.string.yes_enable_all);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(message)
                .setPositiveButton(positiveButton, (dialog, id) -> {
                    // User clicked OK button
                    updateStatus();
                })
                .setNegativeButton(android.R.string.cancel, (dialog, id) -> {
                    // User cancelled the dialog
                    dismiss();
                });
        // Create the AlertDialog object and return it

        return builder.create();
    }

    /**
     * Reads the flag again from the arguments and inverts it. For example, a fragment created with
     * true writes "OFF" to every remote.
     */
    private void updateStatus() {
        boolean enable = !getArguments().getBoolean(EXTRA_REMOTES_ENABLED);

        String status = (enable) ? "ON" : "OFF";

        List<Entity> remotes =  getDB().getAllRemotes();

        ObjectListMessage parameterListMessage = new ObjectListMessage<Entity>();
        parameterListMessage.setCommand("SETPARAMLIST");

        for(Entity remote : remotes) {
            // Each entity carries only the name and ENABLE. It is saved locally one at a time, and
            // all are collected into a single message.
            Entity entity = new Entity(remote.getObjectName());
            entity.setParam("ENABLE", status);
            getDB().saveEntities(Collections.singletonList(entity));
            parameterListMessage.getObjectList().add(entity);
        }

        // The change is sent before the remotes request, and the message is sent even when the
        // database lists no remotes.
        sendCommand(parameterListMessage);
        sendRequest(RequestBuilder.createRemotesRequest());
    }
}
