/*
 * Plays the card-wait sequence for a PaymentSession. It always sends CommandSent and
 * PleaseInsertCard. Then, unless the session is stopped, it reports CardInserted when the
 * session's swipe mode equals DIP and SwipeDetected for any other mode. The swipe mode must be
 * non-null once the stopped check passes.
 */
package app.device.tasks;

import app.callback2.CardReaderListener;
import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;
import app.reader.core.types.SwipeMode;

class WaitForCardTask implements Runnable {

    WaitForCardTask(PaymentSession s, CardReaderListener c) {
        this.session = s;
        this.callback = c;
    }

    final PaymentSession session;
    final CardReaderListener callback;

    @Override
    public void run() {
        callback.onMessage(ProgressMessage.CommandSent, null);
        callback.onMessage(ProgressMessage.PleaseInsertCard, null);
        if (!session.stopped) {
            if (session.swipeMode.equals( SwipeMode.DIP) ) {
                callback.onMessage(ProgressMessage.CardInserted, null);
            } else {
                callback.onMessage(ProgressMessage.SwipeDetected, null);
            }
        }
    }
}
