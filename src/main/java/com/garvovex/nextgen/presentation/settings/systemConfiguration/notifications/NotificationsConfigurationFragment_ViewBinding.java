/*
 * Connects the fragment's seven view fields to views found by id in the inflated layout and clears
 * them again on unbind. The constructor fills all fields at once, and unbind nulls the same seven.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.notifications;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garvovex.nextgen.R;

public class NotificationsConfigurationFragment_ViewBinding implements Unbinder {
    private NotificationsConfigurationFragment target;

    /**
     * findRequiredViewAsType fails with an exception if an id is missing from the layout or has a
     * different view type, so the layout must contain all seven views.
     */
    public NotificationsConfigurationFragment_ViewBinding(NotificationsConfigurationFragment target, View source) {
        this.target = target;

        target.circuitCnt = Utils.findRequiredViewAsType(source, R.id.circuit_cnt, "field 'circuitCnt'", MultiSelectorSpinner.class);
        target.pumpsCnt = Utils.findRequiredViewAsType(source, R.id.pumps_cnt, "field 'pumpsCnt'", MultiSelectorSpinner.class);
        target.ichlorCnt = Utils.findRequiredViewAsType(source, R.id.ichlor_cnt, "field 'ichlorCnt'", MultiSelectorSpinner.class);
        target.ichemCnt = Utils.findRequiredViewAsType(source, R.id.ichem_cnt, "field 'ichemCnt'", MultiSelectorSpinner.class);
        target.heatersCnt = Utils.findRequiredViewAsType(source, R.id.heaters_cnt, "field 'heatersCnt'", MultiSelectorSpinner.class);
        target.allMessageSelect = Utils.findRequiredViewAsType(source, R.id.all_message_btn, "field 'allMessageSelect'", Button.class);
        target.noneMesegeSelect = Utils.findRequiredViewAsType(source, R.id.none_message_btn, "field 'noneMesegeSelect'", Button.class);
    }

    @Override
    public void unbind() {
        NotificationsConfigurationFragment target = this.target;
        // Clearing target first means unbind can succeed only once; a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.circuitCnt = null;
        target.pumpsCnt = null;
        target.ichlorCnt = null;
        target.ichemCnt = null;
        target.heatersCnt = null;
        target.allMessageSelect = null;
        target.noneMesegeSelect = null;
    }
}
