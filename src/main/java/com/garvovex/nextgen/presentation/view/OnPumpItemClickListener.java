/*
 * Callback receiving a clicked entity and its position.
 */
package com.garvovex.nextgen.presentation.view;

import com.garvovex.nextgen.data.model.Entity;

public interface OnPumpItemClickListener {
    void onItemClicked(Entity entity, int position);
}
