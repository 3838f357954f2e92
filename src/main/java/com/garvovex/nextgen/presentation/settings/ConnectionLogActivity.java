package com.garvovex.nextgen.presentation.settings;

import android.os.Bundle;
import android.widget.TextView;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.bus.BusProvider;
import com.garvovex.nextgen.presentation.NextGenActivity;

import java.util.ConcurrentModificationException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * View for displaying the connection log.
 */
public class ConnectionLogActivity extends NextGenActivity {

	private TextView logView;
	private Timer timer = new Timer();
	private TimerTask timerTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connection_log);
		this.logView = (TextView) findViewById(R.id.connection_log);
		this.updateLog();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs immediately, then every 15000 ms (15 s), on the timer's background thread.
		timerTask = new TimerTask() {
			@Override
			public void run() {
				ConnectionLogActivity.this.updateLog();
			}
		};
		timer.schedule(timerTask, 0, 15000);
		BusProvider.getUInstance().register(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Each resume schedules a new task, so the one of this resume stops here.
		timerTask.cancel();
		try {
			BusProvider.getUInstance().unregister(this);
		} catch (Exception e) {
			// Do nothing
		}
	}

	@Override
	protected void onDestroy() {
		// Ends the timer's thread with the screen.
		timer.cancel();
		super.onDestroy();
	}

	/**
	 * Build the text of the connection log and show it on the UI main thread (via runOnUiThread).
	 * Also called from the timer thread.
	 */
	private void updateLog() {
		// A one-element array lets the Runnable below read text built here, since captured locals
		// must be effectively final.
		final String[] logWording = { "" };

		try {
			for (String message : ConnectionLog.getInstance().getConnectionLog()) {
				logWording[0] = logWording[0].concat(message);
				logWording[0] = logWording[0].concat("\n");
			}
			if (logWording[0].length() == 0)
				logWording[0] = logWording[0].concat("No connection issues detected so far.");
		} catch (ConcurrentModificationException e) {
			// Do nothing
		}
		// updateLog also runs on the timer thread, and the TextView may only be touched on the
		// main thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ConnectionLogActivity.this.logView.setText(logWording[0]);
			}
		});
	}

}
