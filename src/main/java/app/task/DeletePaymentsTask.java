/*
 * Deletes every payment of an invoice on the server and in the local provider, then refreshes the
 * invoice's local row. Payments are listed 100 at a time and each one is deleted remotely and then
 * locally. The listing repeats while the last fetched list reported more than one page. After that
 * the invoice is refetched and written back with readFromModel and save. A failed first listing, a
 * failed deletion or a failed refresh makes the result false, which onPostExecute passes to the
 * ResultCallback as onError. Deletions already done stay done when a later step fails.
 */
package app.task;

import android.content.ContentResolver;
import android.os.AsyncTask;

import app.callback.ResultCallback;
import app.state.UnauthorizedEvent;
import com.evvivel.android.global.EvviVelApplication;
import com.evvivel.android.model.Invoice;
import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.util.FreshLog;
import com.evvivel.client.EvviVelApi;
import com.evvivel.client.models.InvoiceModel;
import com.evvivel.client.models.PagedList;
import com.evvivel.client.models.PaymentModel;
import com.evvivel.client.request.InvoicePagedRequest;
import com.evvivel.client.response.ApiException;
import com.evvivel.client.transport.ApiStatusException;

import java.net.HttpURLConnection;
import java.util.List;

/**
 * This class will handle local and network IO to delete payments of an invoice.
 */
public class DeletePaymentsTask extends AsyncTask<Integer, Void, Boolean> {
	private static final String LOG_TAG = FreshLog.tagFor(DeletePaymentsTask.class);
    /**
     * Page size sent with every listing; with more than 100 payments the first list reports
     * several pages and the loop keeps refetching page 1.
     */
    private static final Integer PAGE_SIZE = 100;
    private ResultCallback listener;
    private ContentResolver contentResolver;

    public DeletePaymentsTask(ResultCallback listener, ContentResolver contentResolver) {
        this.listener = listener;
        this.contentResolver = contentResolver;
    }

	@Override
	protected Boolean doInBackground(Integer... params) {
        if (params.length == 0) {
            // A missing invoice id throws on the worker thread instead of reaching the listener
            // through onError.
            throw new IllegalArgumentException("PaymentListParams expected");
        }

        Integer invoiceId = params[0];

        InvoicePagedRequest payReq = new InvoicePagedRequest();
        payReq.setInvoiceId(invoiceId);
        payReq.setPerPage(PAGE_SIZE);
        // Page 1 is requested every time, inside the loop too, because deleted payments drop out
        // and the remaining ones move up to the first page.
        payReq.setPage(1);

        EvviVelApi api = EvviVelApplication.getInstance().getSession().getApi();

        // get a list of payments associated with this invoice
        PagedList<PaymentModel> payments = fetchPayments(api, payReq);
        if (payments == null) {
            return false;
        }

        if (deletePayments(api, payments.getItems())) {

            // deleted payments drop out of the list, so refetch the first page while the list had
            // more than one page; a page that cannot be fetched ends the paging
            while (payments.getPageCount() > 1) {
                // Worked example: 250 payments give 3 pages; the first pass deletes 100, the
                // refetch shows 150 in 2 pages and deletes 100, the next shows 50 in 1 page and
                // deletes them, and the page count of 1 ends the loop.
                payments = fetchPayments(api, payReq);
                if (payments == null) {
                    // A failed refetch ends the loop but not the task, so the invoice is still
                    // refreshed and the result can be true.
                    break;
                }

                if(!deletePayments(api, payments.getItems())) {
                    return false;
                }
            }
        } else {
            return false;
        }


        // get the corresponding invoice and store it locally
        InvoiceModel invoiceModel = fetchInvoice(api, invoiceId);
        // fetchInvoice returns null on failure, and saveInvoice turns that into false.
        return saveInvoice(invoiceId, invoiceModel);
	}

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if (result) {
            listener.onSuccess();
        } else {
            listener.onError("Failed to delete payments");
        }
    }

    /**
     * Like fetchInvoice, returns null on any failure instead of throwing, and posts
     * UnauthorizedEvent on a 401 status.
     */
    private PagedList<PaymentModel> fetchPayments(EvviVelApi api, InvoicePagedRequest req) {
        try {
            return api.listPayment(req);
        } catch (ApiException e) {
            FreshLog.logError(LOG_TAG, "payment.list failed", e);
            return null;
        } catch (ApiStatusException e) {
            // We have an UNAUTHORIZED exception
            if (e.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                // Post bus event to notify client of incorrect session
                EvviVelApplication.getInstance().getEventBus().post(
                        new UnauthorizedEvent());
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    private InvoiceModel fetchInvoice(EvviVelApi api, Integer invoiceId) {
        try {
            return api.getInvoice(invoiceId);
        } catch (ApiException e) {
            FreshLog.logError(LOG_TAG, "Could not get invoice with id: " + Integer.toString(invoiceId), e);
            return null;
        } catch (ApiStatusException e) {
            // We have an UNAUTHORIZED exception
            if (e.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                // Post bus event to notify client of incorrect session
                EvviVelApplication.getInstance().getEventBus().post(
                        new UnauthorizedEvent());
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Updates the existing local row found by invoice id rather than inserting a new one; any
     * exception is logged and gives false.
     */
    private boolean saveInvoice(Integer invoiceId, InvoiceModel invoiceModel) {
        if (invoiceModel == null) {
            return false;
        }

        try {
            Invoice invoice = Invoice.findByInvoiceId(contentResolver, invoiceId);
            invoice.readFromModel(contentResolver, invoiceModel);
            invoice.save(contentResolver);
            return true;
        } catch (Exception e) {
            FreshLog.logError(LOG_TAG, "Exception occurred when updating invoice with id: " + Integer.toString(invoiceId), e);
            return false;
        }
    }

    /**
     * Stops at the first failure and returns false; payments deleted before it stay deleted on
     * both sides.
     */
    private boolean deletePayments(EvviVelApi api, List<PaymentModel> payments) {
        for (PaymentModel p: payments) {
            try {
                api.deletePayment(p.getPaymentId());
                // The local row is removed only after the server delete returned, so a server
                // failure leaves the local copy in place.
                contentResolver.delete(EvvivelContract.Payment.CONTENT_URI, "payment_id = ?",
                        new String[]{Integer.toString(p.getPaymentId())});
            } catch (ApiException e) {
                FreshLog.logError(LOG_TAG, "Failed to delete payment with id: " + Integer.toString(p.getPaymentId()), e);
                return false;
            } catch (ApiStatusException e) {
                // We have an UNAUTHORIZED exception
                if (e.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    // Post bus event to notify client of incorrect session
                    EvviVelApplication.getInstance().getEventBus().post(
                            new UnauthorizedEvent());
                }
                return false;
            } catch (Exception e) {
                FreshLog.logError(LOG_TAG, "Failed to delete payment with id: " + Integer.toString(p.getPaymentId()), e);
                return false;
            }
        }
        return true;
    }
}
