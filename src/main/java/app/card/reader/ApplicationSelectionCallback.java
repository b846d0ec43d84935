/*
 * Handles a pick from a list of readers. The chosen index builds a reader from the controller's
 * reader profiles. The reader is then connected with comm settings derived from the controller's
 * options, and the matching display name is recorded.
 */
package app.card.reader;

import app.terminal.config.CommSettings;
import com.valnetia.roamreaderunifiedapi.data.Device;
import app.payment.TokenService;
import app.model.PaymentError;
import java.util.ArrayList;

class ApplicationSelectionCallback implements TokenService.SelectionCallback {
    final PaymentController controller;

    final ArrayList items;

    ApplicationSelectionCallback(PaymentController controller, ArrayList items) {
        this.controller = controller;
        this.items = items;
    }


    @Override
    public void onSelect(int index) {
        // The same index addresses readerProfiles and items, so both lists must be in the same
        // order. The stored name is items[index], cast to String.
        this.controller.reader = this.controller.createReader(this.controller.readerProfiles, index);
        if (this.controller.reader != null) {

            Device profile = this.controller.readerProfiles.get(index);
            CommSettings settings = this.controller.settingsProvider.getCommSettings(this.controller.options);
            this.controller.selectedReaderName = ((String) items.get(index));
            this.controller.connectReader(this.controller.reader, settings, profile);

        }
        else
        {
            // A null reader from createReader is reported as reader-unavailable. The controller
            // disconnects only when its options ask for it on error.
            PaymentError error = PaymentError.readerUnavailable();
            this.controller.statusListener.onError(error);
            if (this.controller.options.disconnectOnError())
                this.controller.disconnect();
        }
    }
}
