/*
 * Answers questions about a body Entity for the views: whether it is a pool, which heater
 * currently applies (a running schedule's heater or the body's own HTSRC), display labels for heat
 * modes, last-temperature text, freeze protection, and the list of heater choices offered for the
 * body. Data is read from NextGenDB, reached through the Activity's NextGenApplication on each
 * call. Labels come from getHeaterNameToUse, which reads the body's MODE parameter.
 * getAvailableHeaters therefore writes each candidate mode code into the body, asks for its label,
 * and restores the saved MODE before sorting the list with getHeaterListOrder.
 */
package com.garvovex.nextgen.presentation.view;

import android.app.Activity;
import android.content.Context;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.NextGenApplication;
import com.garvovex.nextgen.data.NextGenDB;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.settings.schedules.Schedules;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Keeps no state besides the context; methods that need data fetch the database again on every
 * call and keep nothing between calls.
 */
public class Body {

	/**
	 * Used both to reach the database and to build the Schedules helpers, which receive this same
	 * context.
	 */
	Context context;

	public Body(Context context) {
		this.context = context;
	}
	
	private NextGenDB getDB() {
		NextGenDB db;  
		
		// The context must be an Activity whose application is a NextGenApplication; any other
		// context throws ClassCastException at the first database lookup.
		NextGenApplication app = (NextGenApplication) ((Activity) context).getApplication();
		db = app.getDB();	
		
		return db;
	}

	/**
	 * Exact, case-sensitive match, so a subtype of "pool" gives false; the subtype must not be
	 * null.
	 */
	public boolean isPool (Entity body) {

		boolean bPool = false;

		String sSubType = body.getSubType();

		if (sSubType.equals("POOL")) {
			bPool = true; 	
		} 
		
		return bPool;
	}

	/**
	 * Scans every schedule rather than stopping at the first hit, so the result is true when any
	 * schedule whose SNAME matches the body's SNAME is running; an empty schedule list gives
	 * false.
	 */
	public boolean isBodyUnderScheduledHeating(Entity body) {
		boolean hold = false; 
		
		List<Entity> scheduleList = getDB().getAllSchedules(); 
		for (Entity sched : scheduleList) {
			if (sched.getParamString("SNAME").equals(body.getParamString("SNAME"))) { //  SNAME - BODY_X
				// A fresh Schedules helper is built for each matching schedule, using the same
				// context.
				Schedules schedules = new Schedules(context);
				if (schedules.isScheduleRunning(sched)) {
					hold = true;
				}
			}
		}
		
		return hold;
	}

	/**
	 * Later running schedules overwrite earlier ones in list order. For example, running schedules
	 * with HEATER "H1", "" and "H2" give "H2", while "H1" and "" give "H1". With no running
	 * schedule that has a heater, the result is "00000", the same object name getAvailableHeaters
	 * uses for its Off entry.
	 */
	public String getScheduledHeaterObject (Entity body) {
		String heater="00000";  

		List<Entity> scheduleList = getDB().getAllSchedules(); 
		for (Entity sched : scheduleList) {
			if (sched.getParamString("SNAME").equals(body.getParamString("SNAME"))) { //  SNAME - BODY_X
				Schedules schedules = new Schedules(context);
				if (schedules.isScheduleRunning(sched)) {
					// the last running schedule with a heater set wins
					String scheduledHeater = sched.getParamString("HEATER", ""); 
					if (scheduledHeater.length() > 0) {
						heater = scheduledHeater; 
					}
				}
			}
		}
		
		return heater;
	}

	/**
	 * A running schedule's heater takes priority over the body's HTSRC. Otherwise the result is
	 * HTSRC, or "" when that parameter is missing.
	 */
	public String getCurrentHeaterObjectName(Entity body) {
		String heater="";  
		
		if (isBodyUnderScheduledHeating(body)) {
			heater = getScheduledHeaterObject(body); 
			// The value HOLD, in any case, means "keep the body's own source" and falls back to
			// HTSRC. A running schedule with no heater set yields "00000" here, not HTSRC.
			if (heater.equalsIgnoreCase("HOLD")) 
				heater = body.getParamString("HTSRC", ""); 
		} 
		else { 
			heater = body.getParamString("HTSRC", ""); 
		}
		
		return heater;
	}


	/**
	 * A name with no matching entity gives "Off". Otherwise the heater's subtype and the body's
	 * MODE choose the label.
	 */
	public String getCurrentHeaterName(String heaterObjectName, Entity body) {
		String heaterName; 

		Entity heaterObj = getDB().getEntityByObjectName(heaterObjectName);
		if (heaterObj == null) {
			heaterName = "Off";  
		} else {
			String heaterSubType = heaterObj.getSubType(); 
			heaterName = getHeaterNameToUse(heaterObjectName, heaterSubType, body); 
		}
		return heaterName; 
	}

	/**
	 * An empty MODE, or the literal placeholder "MODE", selects the subtype-only labels; any other
	 * value is treated as a numeric mode code. Example: MODE "" with subtype SOLAR gives "Solar
	 * Only", while MODE "4" with subtype SOLAR gives "Solar Preferred".
	 */
	public String getHeaterNameToUse(String heaterObjectName, String heaterSubType, Entity body) {
		String heatModeName; 
		
		String heatMode= body.getParamString("MODE", "");
		if ( (heatMode.length() == 0) || (heatMode.equalsIgnoreCase("MODE")) ) {
			heatModeName = getOldHeatModeName(heaterObjectName, heaterSubType);
		} else {
			heatModeName = getNewHeatModeName(heatMode, heaterSubType, heaterObjectName); 			
		}

		return heatModeName; 
	}

	/**
	 * Labels come from the subtype alone. HCOMBO and HYBRID give "Hybrid", and unknown subtypes
	 * give "Off".
	 */
	private String getOldHeatModeName(String heaterObjectName, String heaterSubType) {
		String heatModeName = "Hybrid";  
		if (heaterSubType.equals("GENERIC")) {
			heatModeName = "Heater";  
		} else if (heaterSubType.equals("MAX")) {
			heatModeName = "Max-E-Therm";  
		} else if (heaterSubType.equals("MASTER")) {
			heatModeName = "MasterTemp";  
		} else if (heaterSubType.equals("ULTRA")) {
			heatModeName = "UltraTemp Only";  
		} else if (heaterSubType.equals("SOLAR")) {
			heatModeName = "Solar Only";  
		} else if (heaterSubType.equals("HTPMP")) {
			heatModeName = "Heat Pump Only";  
		} else if (heaterSubType.equals("HCOMBO") || (heaterSubType.equals("HYBRID"))) { 
			heatModeName = "Hybrid";  
		} else if (heaterSubType.equals("HEATER")) {
			// For the HEATER subtype the object-name prefix picks a "Preferred" label, and these
			// early returns skip the assignment below. A HEATER without one of the three prefixes
			// gives "Off".
			if (heaterObjectName.startsWith("HXSLR"))
				return "Solar Preferred";  
			else if (heaterObjectName.startsWith("HXULT"))
				return "UltraTemp Preferred";  
			else if (heaterObjectName.startsWith("HXHTP"))
				return "Heat Pump Preferred";  
			heatModeName = "Off";  
		} else {
			heatModeName = "Off";  
		}
		return heatModeName;
	}

	/**
	 * A subtype of "00000" or GENERIC overrides the mode code. Every other subtype is labelled
	 * from the code, and unknown codes fall to "Heater". The codes match those getAvailableHeaters
	 * writes into MODE.
	 */
	private String getNewHeatModeName(String heatMode, String heaterSubType, String heaterObjectName) {
		String heatModeName;
		if (heaterSubType.equals("00000")) {
			// since there is no heater selected... just set this to off. 
			heatModeName = "OFF";
		} else if (heaterSubType.equals("GENERIC")) {
			heatModeName = "Heater";  
		} else {
			switch (heatMode)
			{
			case "0":
				heatModeName = "Don't Change";
				break;
			case "1":
				heatModeName = "OFF";
				break;
			case "2":
				heatModeName = "Heater";
				break;
			case "3":
				heatModeName = "Solar Only"; 
				break;
			case "4":
				heatModeName = "Solar Preferred";  
				break;
			// Code 5 depends on the heater: ULTRA gives "UltraTemp Only" and HTPMP gives "Heat
			// Pump Only". HEATER uses the object-name prefix, so subtype HEATER named HXHTP gives
			// "Heat Pump Only". Anything else gives "Hybrid-Gas Only Mode".
			case "5":    
				if (heaterSubType.equalsIgnoreCase("ULTRA")) {
					heatModeName = "UltraTemp Only";  
				} else if (heaterSubType.equalsIgnoreCase("HTPMP")) {
					heatModeName = "Heat Pump Only";  
				} else if (heaterSubType.equalsIgnoreCase("HEATER")) {
					if (heaterObjectName.startsWith("HXULT"))
						heatModeName = "UltraTemp Only";  
					else if (heaterObjectName.startsWith("HXHTP"))
						heatModeName = "Heat Pump Only";  
					else 
						heatModeName = "Hybrid-Gas Only Mode";  
				} else 
					heatModeName = "Hybrid-Gas Only Mode";  
				break;
			// Code 6 mirrors code 5 with "Preferred" labels, keeping the same "Hybrid-Gas Only
			// Mode" fallback.
			case "6":
				if (heaterSubType.equalsIgnoreCase("ULTRA")) {
					heatModeName = "UltraTemp Preferred";  
				} else if (heaterSubType.equalsIgnoreCase("HTPMP")) {
					heatModeName = "Heat Pump Preferred";  
				} else if (heaterSubType.equalsIgnoreCase("HEATER")) {
					if (heaterObjectName.startsWith("HXULT"))
						heatModeName = "UltraTemp Preferred";  
					else if (heaterObjectName.startsWith("HXHTP"))
						heatModeName = "Heat Pump Preferred";  
					else 
						heatModeName = "Hybrid-Gas Only Mode";  
				} else 
					heatModeName = "Hybrid-Gas Only Mode";  
				break;
			case "7":
				heatModeName = "Hybrid-Gas Only Mode"; 
				break;
			case "8":
				heatModeName = "Hybrid-Heat Pump Only Mode";  
				break;
			case "9":
				heatModeName = "Hybrid-Hybrid Mode";  
				break;
			case "10":
				heatModeName = "Hybrid-Dual Mode";  
				break;
			case "11":
				heatModeName = "MasterTemp";  
				break;
			case "12": 
				heatModeName = "Max-E-Therm";  
				break;
			default:
				heatModeName = "Heater";  
			}
		}
		return heatModeName;
	}

	/**
	 * Reads HTMODE, a different parameter from the MODE used for labels. The default "OFF" matches
	 * no branch, so callers must handle -1 before using the result as a drawable id.
	 */
	public int getHeatingModeImageResource(Entity body) {
		int resId = -1;

		String heatMode = body.getParamString("HTMODE", "OFF");
		if (heatMode.equals("2")) {
			resId = R.drawable.sun; 
		} else if (heatMode.equals("1") || heatMode.equals("3")) {
			resId = R.drawable.flame; 
		}
		else if (heatMode.equals("10") || heatMode.equals("11")) {
			resId = R.drawable.snowflake; 
		}
		// any other mode returns -1 (no image)
		return resId;
	}

	/**
	 * Returns "" for a null entity, a missing database or a missing system entity. Otherwise it
	 * returns LSTTMP followed by a degree sign, e.g. "82" becomes "82°". An empty LSTTMP gives
	 * just "°".
	 */
	public String getBodyTempValueString(Entity entity) {
		String bodyTempValue;
	
		if (entity == null)
			return "";
		
		String lastTemp = entity.getParamString("LSTTMP", "");

		NextGenDB db;  
		db = getDB();
		
		if(db == null)
			return "";

		Entity system = db.getSystem();
		 
		if(system == null)
			return "";

		String valueTempUnits = system.getParamString("MODE", "ENGLISH"); 
		if (valueTempUnits.equals("METRIC")) 
			bodyTempValue = lastTemp + "°" ;
		else
			bodyTempValue = lastTemp + "°"; 
		
		return bodyTempValue;
	}

	/**
	 * Unlike getBodyTempValueString, a missing or empty LSTTMP gives "" rather than a bare degree
	 * sign, and the database is consulted only when a reading exists. The body must not be null.
	 */
	public String getLastTempValueString(Entity body) {
		String lastTemp; 
		String bodyTempValue;
		
		lastTemp = body.getParamString("LSTTMP", ""); 
		if (lastTemp.length() == 0) {
			bodyTempValue = ""; 
		} else {
			NextGenDB db;  
			db = getDB();
			
			if(db == null)
				return "";
			
			Entity system = db.getSystem();
			 
			if(system == null)
				return "";
		
			String valueTempUnits = system.getParamString("MODE", "ENGLISH"); 
			if (valueTempUnits.equals("METRIC")) 
				bodyTempValue = lastTemp + "°" ;
			else
				bodyTempValue = lastTemp + "°"; 
		}
		return bodyTempValue;
	}

	/**
	 * Checks whether the entity is powered on and the first freeze circuit is on.
	 */
	public boolean isFreezeProtectOn(Entity system) {
		// Only the first FRZ circuit is consulted, and its STATUS must be exactly "ON"; any other
		// status, such as "DLYON", counts as off.
		boolean freezeProtectionIsOn = false; 

		String freezeCircuitStatus;

		List<Entity> freezeCircuitObjects = getDB().getCircuitsBySubType("FRZ");
		// The short-circuit order means get(0) is reached only when the system is powered on and
		// the list is non-empty.
		if (system.isPoweredOn()&&freezeCircuitObjects.size()>0&&(freezeCircuitObjects.get(0)!=null)) {
			freezeCircuitStatus = freezeCircuitObjects.get(0).getParamString("STATUS");
			if (freezeCircuitStatus.equals("ON"))
				freezeProtectionIsOn = true;
		}


		return freezeProtectionIsOn;
	}

	
	/**
	 * The body passed in is modified during the call: its MODE is overwritten for each candidate
	 * and restored only after the loop. Each entry carries the mode code it stands for in its own
	 * MODE parameter.
	 */
	public List<Entity> getAvailableHeaters(Entity body) {
		String savedMode = body.getParamString("MODE", "");
		List<Entity> heaterList = new ArrayList<Entity>(); 
		
		// setup 'off' option. 
		Entity value = new Entity("00000","HEATER","00000","OFF");
		value.setParam("MODE", "1");
		heaterList.add(0, value);
	    
		// test for heaters plumbed into body under control. 
		boolean solarIsPlumbed = false; 
		boolean heatPumpIsPlumbed = false; 
		boolean ultraIsPlumbed = false;
		boolean generic = false; 
		// The first pass only sets flags recording which device types are plumbed to this body.
		// Membership is a substring test of the heater's BODY string against the body's object
		// name.
		List<Entity> heaters = getDB().getAllHeatersWithDetail();
		for (Entity heaterObj : heaters ) {
			String heaterBodies = heaterObj.getParamString("BODY", "");
			String heaterType = heaterObj.getSubType();
			if (heaterBodies.contains(body.getObjectName())) {			
				if (!heaterType.equals("HEATER")) {
					if ((heaterType.equals("GENERIC")) || (heaterType.equals("MASTER")) || (heaterType.equals("MAX")) )
						generic = true; // GENERIC
					else if (heaterType.equals("SOLAR"))
						solarIsPlumbed = true; // SOLAR
					else if (heaterType.equals("ULTRA"))
						ultraIsPlumbed = true; // ULTRA
					else if (heaterType.equals("HTPMP"))
						heatPumpIsPlumbed = true; // HEAT PUMP
				}				
			} 
		} 
		
		// now test associations with body object
		for (Entity heaterObj : heaters ) {
			String heaterType = heaterObj.getSubType(); 

			// Heaters of subtype HEATER are considered for every body; all other subtypes must
			// list this body in BODY.
			if (!heaterType.equals("HEATER") && !heaterObj.getParamString("BODY", "").contains(body.getObjectName()))
				continue;

			// A combo heater yields four entries, with codes 7 to 10 labelled "Hybrid-Gas Only
			// Mode", "Hybrid-Heat Pump Only Mode", "Hybrid-Hybrid Mode" and "Hybrid-Dual Mode".
			if (heaterObj.getSubType().equals("HCOMBO")) {
				body.setParam("MODE", "7" );
				value = new Entity(heaterObj.getObjectName(),"HEATER", heaterObj.getSubType(), getHeaterNameToUse(heaterObj.getObjectName(), heaterType, body));
				value.setParam("MODE", "7");
				heaterList.add(value);
				
				body.setParam("MODE", "8" );
				value = new Entity(heaterObj.getObjectName(),"HEATER", heaterObj.getSubType(), getHeaterNameToUse(heaterObj.getObjectName(), heaterType, body));
				value.setParam("MODE", "8");
				heaterList.add(value);
				
				body.setParam("MODE", "9" );
				value = new Entity(heaterObj.getObjectName(),"HEATER", heaterObj.getSubType(), getHeaterNameToUse(heaterObj.getObjectName(), heaterType, body));
				value.setParam("MODE", "9");
				heaterList.add(value);

				body.setParam("MODE", "10" );
				value = new Entity(heaterObj.getObjectName(),"HEATER", heaterObj.getSubType(), getHeaterNameToUse(heaterObj.getObjectName(), heaterType, body));
				value.setParam("MODE", "10");
				heaterList.add(value);
			} else if (heaterObj.getSubType().equals("GENERIC")) {
				// GENERIC gives code 2, and getNewHeatModeName labels GENERIC "Heater" whatever
				// the code.
				body.setParam("MODE", "2" );
				value = new Entity(heaterObj.getObjectName(),"HEATER", heaterObj.getSubType(), getHeaterNameToUse(heaterObj.getObjectName(), heaterType, body));
				value.setParam("MODE", "2");
				heaterList.add(value);
			} else if (!heaterObj.getObjectName().startsWith("HX") && heaterObj.getSubType().equals("SOLAR")) {

				// Stand-alone solar (object name not starting with HX) gives code 3, "Solar Only".
				body.setParam("MODE", "3" );
				value = new Entity(heaterObj.getObjectName(),"HEATER", heaterObj.getSubType(), getHeaterNameToUse(heaterObj.getObjectName(), heaterType, body));
				value.setParam("MODE", "3");
				heaterList.add(value);
			}  else if (!heaterObj.getObjectName().startsWith("HX") && ((heaterObj.getSubType().equals("ULTRA") || (heaterObj.getSubType().equals("HTPMP")) ) )  ) {
				// Stand-alone ULTRA or HTPMP gives code 5, labelled "UltraTemp Only" or "Heat Pump
				// Only".
				body.setParam("MODE", "5" );
				value = new Entity(heaterObj.getObjectName(),"HEATER", heaterObj.getSubType(), getHeaterNameToUse(heaterObj.getObjectName(), heaterType, body));
				value.setParam("MODE", "5");
				heaterList.add(value);
			} else {
				// HX-named heaters add a "Preferred" option only when a GENERIC, MASTER or MAX
				// heater and the matching device are both plumbed to this body. For example, HXSLR
				// with generic and solar plumbed gives code 4, "Solar Preferred". HXHTP and HXULT
				// both use code 6. HEATER-subtype objects without the HX prefix add nothing here.
				if (heaterObj.getObjectName().startsWith("HX")) {
					// only add option if generic is set up. 
					if (generic == true) {
						if ( (heaterObj.getObjectName().equals("HXSLR")) && (solarIsPlumbed == true)) {
							body.setParam("MODE", "4" );
							value = new Entity(heaterObj.getObjectName(),"HEATER", heaterObj.getSubType(), getHeaterNameToUse(heaterObj.getObjectName(), heaterType, body));
							value.setParam("MODE", "4");
							heaterList.add(value);
						}
						else if ( (heaterObj.getObjectName().equals("HXHTP")) && (heatPumpIsPlumbed == true)) {
							body.setParam("MODE", "6" );
							value = new Entity(heaterObj.getObjectName(),"HEATER", heaterObj.getSubType(), getHeaterNameToUse(heaterObj.getObjectName(), heaterType, body));
							value.setParam("MODE", "6");
							heaterList.add(value);
						}
						else if ( (heaterObj.getObjectName().equals("HXULT")) && (ultraIsPlumbed == true)) {
							body.setParam("MODE", "6" );
							value = new Entity(heaterObj.getObjectName(),"HEATER", heaterObj.getSubType(), getHeaterNameToUse(heaterObj.getObjectName(), heaterType, body));
							value.setParam("MODE", "6");
							heaterList.add(value);
						}
					} // endif test for generic heater
				} // endif object name starts with HX  
				else if (heaterObj.getSubType().equals("MASTER")) {
					// MASTER gives code 11, "MasterTemp", and MAX below gives code 12,
					// "Max-E-Therm".
					body.setParam("MODE", "11" );
					value = new Entity(heaterObj.getObjectName(),"HEATER", heaterObj.getSubType(), getHeaterNameToUse(heaterObj.getObjectName(), heaterType, body));
					value.setParam("MODE", "11");
					heaterList.add(value);
				} else if (heaterObj.getSubType().equals("MAX")) {
					body.setParam("MODE", "12" );
					value = new Entity(heaterObj.getObjectName(),"HEATER", heaterObj.getSubType(), getHeaterNameToUse(heaterObj.getObjectName(), heaterType, body));
					value.setParam("MODE", "12");
					heaterList.add(value);
				}
			} 
		} // end loop
		// Restores the MODE read before the loop so the caller's body keeps its original mode.
		body.setParam("MODE", savedMode);
		
		// Collections.sort is stable, so entries with equal order keep insertion order. For
		// example, the four HCOMBO entries stay in code order 7 to 10 and, since HCOMBO maps to
		// 100, sort after every listed subtype.
		Collections.sort(heaterList, new Comparator<Entity>() {

			@Override
			public int compare(Entity lhs, Entity rhs) {
				return getHeaterListOrder(lhs.getSubType(), lhs.getObjectName()) - getHeaterListOrder(rhs.getSubType(), rhs.getObjectName());
			}
			
		});
		
		return heaterList;
	}
	
	// Sort order is 
	// - 00000=Off (and HEATER objects other than HXSLR/HXHTP/HXULT)
	// - GENERIC 
	// - HEATER-HXSLR
	// - SOLAR
	// - HEATER-HXHTP
	// - HTPMP
	// - HEATER-HXULT
	// - ULTRA
	// - MASTER 
	// - MAX 
	// - HYBRID
	// - everything else
	private int getHeaterListOrder(String subType, String objectName) {

		int order = 100;
		// Upper-casing makes the match case-insensitive. For example, subtype "heater" named HXHTP
		// gets 4, which places it between SOLAR (3) and HTPMP (5).
		switch (subType.toUpperCase())
		{
			case "00000":
				order = 0;
				break;
			case "GENERIC":
				order = 1;
				break;
			case "HEATER":
				if (objectName.equals("HXSLR"))
					order = 2;
				else if (objectName.equals("HXHTP"))
					order = 4;
				else if (objectName.equals("HXULT"))
					order = 6;
				else 
					order = 0;
				break;
			case "SOLAR":
				order = 3;
				break;
			case "HTPMP": 
				order = 5;
				break;
			case "ULTRA":
				order = 7;
				break;
			case "MASTER":
				order = 8;
				break;
			case "MAX":
				order = 9;
				break;
			case "HYBRID":
				order = 10;
				break;
			default:
				order = 100;
				break;
		}			
		
		return order;
	}

}
