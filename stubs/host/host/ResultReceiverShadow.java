/*
 * Host fix for Robolectric: its ResultReceiver shadow delivers send() to the receiver it is called on,
 * so a copy made through a Parcel never reaches the original. This one runs the framework's own
 * send, which forwards a copy's result to the original receiver, on its Handler.
 */
package host;

import android.os.Bundle;
import android.os.ResultReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResultReceiver;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

@Implements(ResultReceiver.class)
public class ResultReceiverShadow extends ShadowResultReceiver {
    @RealObject
    private ResultReceiver realReceiver;

    @Implementation
    @Override
    protected void send(int resultCode, Bundle resultData) {
        reflector(ResultReceiverReflector.class, realReceiver).send(resultCode, resultData);
    }

    @ForType(ResultReceiver.class)
    interface ResultReceiverReflector {
        @Direct
        void send(int resultCode, Bundle resultData);
    }
}
