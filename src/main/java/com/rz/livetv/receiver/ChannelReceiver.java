/*
 * Broadcast receiver that forwards to the listener only intents with the action given at
 * construction, along with the intent's "message" string extra, which is null when the intent has
 * none.
 */
package com.rz.livetv.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands each broadcast of its action to the listener.
 */
public class ChannelReceiver extends BroadcastReceiver {

    public interface ChannelReceiverListener {
        void onReceived(Context context, Intent intent, String action, String message);
    }

    private String action;
    private ChannelReceiverListener listener;

    public ChannelReceiver(String action, ChannelReceiverListener listener) {
        this.action = action;
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling equals on the stored action means an intent with no action is simply skipped.
        if (action.equals(intent.getAction())) {
            listener.onReceived(context, intent, action, intent.getStringExtra("message"));
        }
    }
}
