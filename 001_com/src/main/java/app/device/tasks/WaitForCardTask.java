package app.device.tasks;

import app.callback2.CardReaderListener;
import app.device.CardStatus;
import app.enums.SwipeMode;

class WaitForCardTask implements Runnable {

    WaitForCardTask(PaymentSession s, CardReaderListener c) {
        this.session = s;
        this.callback = c;
    }

    final PaymentSession session;
    final CardReaderListener callback;

    @Override
    public void run() {
        callback.onMessage(CardStatus.CommandSent, null);
        callback.onMessage(CardStatus.PleaseInsertCard, null);
        // The two prompt messages always go out. The card-detected message is skipped once the
        // session is stopped; otherwise DIP mode reports an insert and other modes report a swipe.
        if (!session.stopped) {
            if (session.swipeMode.equals( SwipeMode.DIP) ) {
                callback.onMessage(CardStatus.CardInserted, null);
            } else {
                callback.onMessage(CardStatus.SwipeDetected, null);
            }
        }
    }
}
