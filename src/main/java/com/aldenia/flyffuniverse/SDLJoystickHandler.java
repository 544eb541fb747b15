/*
 * Joystick input stub: motion events always go unhandled and device polling does nothing.
 */
package com.aldenia.flyffuniverse;

import android.view.MotionEvent;

class SDLJoystickHandler {

    public boolean handleMotionEvent(MotionEvent event) {
        return false;
    }

    public void pollInputDevices() {

    }
}
