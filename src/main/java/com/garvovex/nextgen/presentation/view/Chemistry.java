package com.garvovex.nextgen.presentation.view;

import android.app.Activity;
import android.content.Context;

import com.garvovex.nextgen.application.NextGenApplication;
import com.garvovex.nextgen.data.NextGenDB;
import com.garvovex.nextgen.data.model.Entity;

import java.util.Iterator;
import java.util.List;

/**
 * Chemistry readings are taken from the first chemistry device in the database.
 */
public class Chemistry {
	
	Context context;
	
	public Chemistry(Context context) {
		this.context = context;
	}
	
	private NextGenDB getDB() {
		NextGenDB db;  
		
		NextGenApplication app = (NextGenApplication) ((Activity) context).getApplication();
		db = app.getDB();	
		
		return db;
	}
	
	public int getChemDeviceCount(){
		List<Entity> chemDevices = getDB().getAllChemistryWithDetails();
		
		return chemDevices.size();
	}
	
	public float getPhValue(){
		float phValue = 0;
		
		// Only the first device is read. A non-numeric PHVAL throws NumberFormatException, and a
		// missing one gives 0.0.
		Iterator<Entity> it = getDB().getAllChemistryWithDetails().iterator();
		while (it.hasNext()) {
			Entity obj = it.next();
			String pH = obj.getParamString("PHVAL", "0.0");
			phValue = Float.parseFloat(pH);
			break;     // we will only look at the first array or object in this list. 	
		}
		return phValue;
	}

	public int getOrpValue(){
		int orpValue = 0;
		
		Iterator<Entity> it = getDB().getAllChemistryWithDetails().iterator();
		while (it.hasNext()) {
			
			Entity obj = it.next();
			String orp = obj.getParamString("ORPVAL", "0");
			orpValue = Integer.parseInt(orp);
			break;     // we will only look at the first array or object in this list. 	
		}
		return orpValue;
	}
	
	public int getChemistryStatusMode(){
		// IntelliChem status color  
		// - 0: no device or no readings
		// - 1: GREEN (OK)
		// - 2: YELLOW
		// - 3: RED
		
		float phValue;
		int orpValue;
		 
		// default to Red when values do not qualify for other conditions. 
		int indicatorMode = 3; // red
		
		// With no devices, the status is 0 and the readings are never parsed.
		if (getDB().getAllChemistryWithDetails().size() == 0) {
			return 0; 
		} else {
			phValue = getPhValue();
			orpValue = getOrpValue();
			
			// A pH of 0 together with an ORP of 0 is treated as no reading.
			if ( ((double) phValue ==0) && (orpValue == 0) )
				indicatorMode = 0;
			else {
				// Examples: pH 7.4 with ORP 700 gives 1; pH 7.1 with ORP 700 gives 2; pH 7.4 with
				// ORP 600 gives 2; ORP 950 always gives 3.
				if ( ((double) phValue < 7.0) || ((double) phValue > 7.8) || (orpValue < 500) || (orpValue > 900)  ) // Red 
					indicatorMode = 3; 
				else if ((((double) phValue>=7.0) && ((double) phValue < 7.2)) || (((double) phValue > 7.6) && ((double) phValue <= 7.8)))  // YELLOW
					indicatorMode = 2; 
				else if ((orpValue >= 500) && (orpValue < 650)) // YELLOW
					indicatorMode = 2;
				else if ((orpValue >800) && (orpValue <=900)) // YELLOW
					indicatorMode = 2;
				else 
					indicatorMode = 1; // GREEN
			}
		}						
		return indicatorMode;
	}

}
