package com.rz.rsvpplayer;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Reports each change of the device's orientation, as read from the sensor, to its listener.
 */
public class OrientationDetector extends OrientationEventListener {

    public enum Orientation {
        PORTRAIT, REVERSE_PORTRAIT, LANDSCAPE, REVERSE_LANDSCAPE
    }

    public interface OrientationChangeListener {
        void onOrientationChanged(int orientationChanged, Orientation orientation);
    }

    private OrientationChangeListener listener;
    private Orientation current;

    public OrientationDetector(Context context) {
        super(context);
    }

    public void setOrientationChangeListener(OrientationChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Takes the device's rotation in degrees, e.g. 90 when it is turned clockwise onto its side
     * (reverse landscape) and 270 the other way (landscape).
     */
    @Override
    public void onOrientationChanged(int degrees) {
        // The sensor gives ORIENTATION_UNKNOWN when the device lies near flat; the last
        // orientation then stands.
        if (degrees == ORIENTATION_UNKNOWN) return;
        Orientation orientation;
        // Four 90-degree bands centred on 0, 90, 180 and 270: 44 is portrait, 45 reverse
        // landscape.
        if (degrees >= 315 || degrees < 45) {
            orientation = Orientation.PORTRAIT;
        } else if (degrees < 135) {
            orientation = Orientation.REVERSE_LANDSCAPE;
        } else if (degrees < 225) {
            orientation = Orientation.REVERSE_PORTRAIT;
        } else {
            orientation = Orientation.LANDSCAPE;
        }
        // Only a change of band is reported; current starts null, so the first reading always is.
        if (orientation != current) {
            current = orientation;
            if (listener != null) listener.onOrientationChanged(degrees, orientation);
        }
    }
}
