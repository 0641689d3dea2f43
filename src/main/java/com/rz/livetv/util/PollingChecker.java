package com.rz.livetv.util;

import android.content.Context;
import android.os.Handler;

import common.network.NetworkChecker;
import com.rz.livetv.config.AppConfig;

public class PollingChecker {

	private Context context;
	private NetworkChecker networkChecker = null;
	private static PollingChecker instance = null;

	public PollingChecker(Context context) {
		this.context = context;
		this.networkChecker = NetworkChecker.getInstance();
	}

	/**
	 * The context given on the first call is kept for the life of the process; later contexts are
	 * ignored.
	 */
	public static PollingChecker getInstance(Context ctx) {
		if (instance == null) {
			instance = new PollingChecker(ctx);
		}
		return instance;
	}

	private Handler handler = new Handler();
	private long intervalMs = 100;
	public interface Callback {
		public void onReady();
	}
	private Callback callback;
	// re-checks every interval until both the checker and the config flag are ready
	private Thread pollThread = new Thread (new Runnable () {

		@Override
		public void run() {
			try
			{
				// Reposts itself every intervalMs, here 100 ms, until connected and
				// AppConfig.isConfigLoaded; then calls onReady once and stops.
				boolean ready = networkChecker.isConnected (context);
				if (ready) {
					if (!AppConfig.isConfigLoaded) {
						handler.postDelayed (this, intervalMs);
					} else {
						callback.onReady ();
					}
				} else {
					handler.postDelayed (this, intervalMs);
				}
			}
			catch (Exception e) {

			}
			finally
			{
				// Removes only pending posts of the thread object; the Runnable posted itself as
				// this, so pending re-checks remain.
				handler.removeCallbacks (pollThread);
			}
		}

	});

	/**
	 * The Runnable runs on the handler's thread and is never started as a Thread.
	 */
	public void start (Callback callback) {
		this.callback = callback;
		handler.post (pollThread);
	}
}
