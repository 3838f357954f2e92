package com.garvovex.nextgen.presentation.settings;

import android.content.Context;

import com.garvovex.nextgen.service.ConnectionStatus;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Date;

/**
 * Singleton holding the connection log messages.
 */
public class ConnectionLog {
	
	private Context context;
	private static ConnectionLog instance;
	/**
	 * Static, and created only together with the instance, so any instance method sees a non-null
	 * list.
	 */
	private static ArrayList<String> connectionLogList;
	
	private ConnectionLog() {
	}

	/**
	 * Get singleton instance of the connection log.
	 */
	public static ConnectionLog getInstance() {
		// Created lazily on the first call.
		if (ConnectionLog.instance == null) {
			ConnectionLog.connectionLogList = new ArrayList<String>();
			ConnectionLog.instance = new ConnectionLog();
		}
		return ConnectionLog.instance;
	}
	
	/**
	 * Set the context of the activity for this class.
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Removes the 20 oldest entries once the log holds more than 120.
	 */
	private void trimLog() {
		try {
			// At 121 entries, 20 are removed, leaving 101. Trimming runs after every successful
			// add, so the size exceeds 120 by at most one.
			if (ConnectionLog.connectionLogList.size() > 120) {
				for (int i=0; i<20; i++) {
					ConnectionLog.connectionLogList.remove(0);
				}
			}
		} catch (ConcurrentModificationException e) {
			// Do nothing since we simply won't delete log messages right now if this happens.
		}
	}

	/**
	 * Log a message to the log.  
	 * 
	 * <P>NOTE: There is no need to check if the message is a duplicate before appending to the log.
	 * appendToLog() checks for this and will not add a duplicated message.
	 */
	public void logMessage(String message) {
		// Timestamps have one-second resolution. The same message repeated within one second is
		// dropped, while one from a later second is kept.
		this.appendToLog(getTimestamp() + " - " + message);
	}
	
	/**
	 * Append the current status to the log.  If the status is empty, don't log anything.
	 * 
	 * <P>NOTE: Duplicates are checked including the timestamp, so an identical entry
	 * already in the log will not be added again.
	 */
	public void appendStatus() {
		String connectionsStatus = this.getConnectionsStatus();
		if (connectionsStatus.length() == 0)
			return;

		this.appendToLog(getTimestamp() + " - " + connectionsStatus);
	}
	
	/**
	 * Append the message to the log as long as it is not a duplicate of any message already in it.
	 */
	private void appendToLog(String message) {
		try {
			// If the list is changed elsewhere during this scan, the message is dropped.
			for (String existingMessage : ConnectionLog.connectionLogList) {
				if (existingMessage.equals(message))
					return;
			}
			ConnectionLog.connectionLogList.add(message);
			this.trimLog();
		} catch (ConcurrentModificationException e) {
			// Do nothing since we simply won't append the message right now if this happens.
		}
	}	
	
	/**
	 * Get the current connection status message based on the state of the connectivity variables.
	 */
	private String getConnectionsStatus() {
		// The result always has at least three parts, e.g. "THW up. Server up. Network up. " with
		// a trailing space.
		String statusMessage = "";
		ConnectionStatus connectionStatus = ConnectionStatus.getInstance();
		
		if (connectionStatus.isControlPanelResponding()) {
			statusMessage = statusMessage + "THW up. ";
		} else {
			statusMessage = statusMessage + "Not connected to THW. ";
		}
		
		if (connectionStatus.isGarvovexServerUp()) {
			statusMessage = statusMessage + "Server up. ";
		} else {
			statusMessage = statusMessage + "Not connected to server. ";
		}		
				
		if (connectionStatus.isConnectedToInternet()) {
			statusMessage = statusMessage + "Network up. ";
		} else {
			statusMessage = statusMessage + "Network down. ";
		}

		if (connectionStatus.isInactivityTimeout()) {
			statusMessage = statusMessage + "Inactivity Timeout. ";
		}

		if (connectionStatus.isAppInBackground()) {
			statusMessage = statusMessage + "App moved to background. ";
		}

		return statusMessage;
	}
	
	/**
	 * Returns the live list, not a copy, so a caller iterating it can hit
	 * ConcurrentModificationException while entries are appended.
	 */
	ArrayList<String> getConnectionLog() {
		return ConnectionLog.connectionLogList;
	}

	/**
	 * Get the current time in MEDIUM format.
	 */
	private String getTimestamp() {
		// Time only, no date, in the device locale's MEDIUM style.
		DateFormat df = DateFormat.getTimeInstance(DateFormat.MEDIUM);
		Date currentTime = new Date();
		String currentTimeString = df.format(currentTime);
		return currentTimeString;
	}

}
