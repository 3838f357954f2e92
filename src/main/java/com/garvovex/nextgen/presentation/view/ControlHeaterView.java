/*
 * Shows a heater's name in a single label, falling back to the missing-value string resource when
 * there is no entity or the entity has no name. The layout is inflated once and updateView is
 * called straight away, so the label is filled as soon as the view is built.
 */
package com.garvovex.nextgen.presentation.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.data.model.Entity;

public class ControlHeaterView extends TabView {

    private TextView label;

    public ControlHeaterView(Context context) {
        super(context);
        initLayout();
    }

    public void initLayout() {

        // Passing this as parent with attachToRoot false lets the item's layout params be resolved
        // against this view before addView attaches it.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_heater_view, this, false);

        label = (TextView) view.findViewById(R.id.label);

        addView(view);

        updateView();
    }

    @Override
    public void updateView() {

        Entity entity = getEntity();
        String displayName = getName(entity);
        label.setText(displayName);
    }

    /**
     * Determines the name to display for a heater.
     *
     * @param entity The entity representing a heater.
     * @return The display name of the heater.
     */
    public String getName(Entity entity) {

        if (entity == null) {
            return getContext().getString(R.string.value_missing);
        }

        String name = entity.getName();

        // A name that is present but empty is returned as is; only null triggers the fallback
        // text.
        if (name == null)
            return getContext().getString(R.string.value_missing);
        else

        return name;
    }

    /**
     * Gives callers direct access to the label view.
     */
    public TextView getLabel() {
        return label;
    }
}
