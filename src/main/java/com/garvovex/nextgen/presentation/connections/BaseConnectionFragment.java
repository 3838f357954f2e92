/*
 * Asks the user to confirm removing an installation in a yes/no dialog. On yes, it asks
 * BackgroundService to delete the installation and then logs the user off. Subclasses call
 * confirmDeleteProperty from a delete button, and deleteProperty does the work.
 */
package com.garvovex.nextgen.presentation.connections;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.model.Installation;
import com.garvovex.nextgen.presentation.NextGenFragment;
import com.garvovex.nextgen.service.BackgroundService;

public class BaseConnectionFragment extends NextGenFragment {
    public void confirmDeleteProperty(final Installation installation) {
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View view = layoutInflater.inflate(R.layout.dialog_confirm_cancel, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final AlertDialog dialog = builder.create();

        Button btnOK = (Button)view.findViewById(R.id.btn_yes);
        Button btnNo = (Button)view.findViewById(R.id.btn_no);

        //Events handler for buttons
        btnOK.setOnClickListener(v -> {
            // The dialog is dismissed before the delete so that it does not stay open through the
            // logoff that follows.
            dialog.dismiss();
            deleteProperty(installation);
        });
        //Events handler for no button
        btnNo.setOnClickListener(v -> dialog.dismiss());

        dialog.setView(view);
        dialog.show();
    }

    public void deleteProperty(Installation installation) {
        Intent intent = new Intent(getContext(), BackgroundService.class);
        intent.setAction("DELETE_POOL");
        intent.putExtra("com.garvovex.nextgen.extra.TOKEN", getAccount().getToken());
        intent.putExtra("com.garvovex.nextgen.extra.PROPERTY", installation.getPropertyUUID());
        // The logoff follows right after the service is started, without waiting for the delete to
        // finish.
        startService(intent);
        handleLogoff("Logged Off");
    }
}
