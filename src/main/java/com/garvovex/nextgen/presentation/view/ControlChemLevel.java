/*
 * A tab row that shows one parameter of an entity as text, using "--" when there is no entity or
 * the parameter is absent. The parameter key is fixed at construction. The layout is built and
 * drawn once before the entity is assigned.
 */
package com.garvovex.nextgen.presentation.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.data.model.Entity;

public class ControlChemLevel extends TabView {
	private TextView value; 
	private ImageView icon;
	private TextView alertText;
	private boolean showAlertText;
	
	private String param;

	public ControlChemLevel(Context context, String param, Entity entity) {
		super(context);
		
		this.param = param;
		
		// initLayout runs updateView while no entity is set yet, so the first draw shows "--".
		initLayout();
		
		setEntity(entity);
	}

	public void initLayout() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.control_chem_level, null);
		
		value = (TextView) view.findViewById(R.id.value);
		icon = (ImageView) view.findViewById(R.id.icon);
		alertText = (TextView) view.findViewById(R.id.alert_text);
		
		addView(view);
		
		updateView();
	}
	
	/**
	 * The flag is read only in updateView, so it takes effect at the next update.
	 */
	public void setAlertTextVisibility(boolean visible){
		if(visible) showAlertText = true;
		else showAlertText = false;
	}

	@Override
	public void updateView() {
		String paramString = null; 
		// This local shadows the field: the field holds the parameter key, and the local holds the
		// text to show.
		String param = "--";
		
		Entity entity = getEntity(); 
		
		if(entity == null){
			icon.setVisibility(View.INVISIBLE);
			alertText.setVisibility(View.INVISIBLE);
		} else {
			paramString = getEntity().getParamString(this.param);		
			
			if(paramString == null){
				icon.setVisibility(View.INVISIBLE);
				alertText.setVisibility(View.INVISIBLE);
			} else {
				param = paramString;
				icon.setVisibility(View.VISIBLE);
				alertText.setVisibility(View.VISIBLE);
				alertText.setTextColor(getResources().getColor(R.color.red));
				alertText.setText("Very\nLow");
			}
			
		}
		
		// The last two calls in this method hide the icon and the alert text after every branch,
		// so on screen only the value text reflects the entity.
		if(showAlertText) {
			alertText.setVisibility(View.VISIBLE);
		} else {
			alertText.setVisibility(View.GONE);
		}
		
		value.setText(param);
		icon.setVisibility(View.GONE);
		alertText.setVisibility(View.GONE);
	}
}
