/*
 * Declares the Retrofit endpoints for the card gateway: listing connections, getting a KYC
 * redirect URI, sending receipts, taking invoice payments and listing or updating card reader
 * orders. Most calls come in pairs: the form returning a value blocks the calling thread, while
 * the void form taking a Callback runs asynchronously and hands the result to it. Nested classes
 * are the Gson bodies; request fields are protected and set through constructors, and response
 * fields are read after parsing.
 */
package com.evvivel.services.http;

import com.google.gson.annotations.SerializedName;

import com.evvivel.services.entities.cardapp.CardReaderOrder;
import com.evvivel.services.entities.cardapp.Fbpay;
import com.evvivel.services.entities.cardapp.GatewayConnection;
import com.evvivel.services.entities.cardapp.Transaction;

import java.math.BigDecimal;

import retrofit.Callback;

public interface CardAppHttp {
	@retrofit.http.GET("/gateway/fbpay")
	public GetConnectionsResponse getConnections();
	@retrofit.http.GET("/gateway/fbpay")
	public void getConnections(retrofit.Callback<GetConnectionsResponse> callback);

	@retrofit.http.POST("/gateway/fbpay/confirmation-email")
	public ConfirmationEmailResponse sendKYCConfirmationEmail (@retrofit.http.Body Fbpay fbpay);
	/**
	 * Unlike the blocking form, this one sends no body.
	 */
	@retrofit.http.POST("/gateway/fbpay/confirmation-email")
	public void sendKYCConfirmationEmail (retrofit.Callback<ConfirmationEmailResponse> callback);

	/**
	 * Sends a RedirectURIRequest and gets back the KYC URIs; RedirectURIResponse.getRedirectURI
	 * picks the first.
	 */
	@retrofit.http.POST("/gateway/fbpay/{gatewayid}/kyc-uri")
	public RedirectURIResponse getGatewayKYCURI(@retrofit.http.Path("gatewayid") String gateway_id,
											 @retrofit.http.Body RedirectURIRequest uriRequest);
	@retrofit.http.POST("/gateway/fbpay/{gatewayid}/kyc-uri")
	public void getGatewayKYCURI(@retrofit.http.Path("gatewayid") String gateway_id,
											 @retrofit.http.Body RedirectURIRequest uriRequest, retrofit.Callback<RedirectURIResponse> cb);

	/**
	 * Asks the server to email a receipt for one transaction on one invoice to the given address.
	 */
	@retrofit.http.POST("/gateway/fbpay/{gatewayid}/send-receipt")
	public String sendReceipt(@retrofit.http.Path("gatewayid") String gateway_id,
							  @retrofit.http.Body SendReceiptRequest request);

	@retrofit.http.POST("/gateway/fbpay/{gatewayid}/send-receipt")
	public void sendReceipt(@retrofit.http.Path("gatewayid") String gateway_id,
							  @retrofit.http.Body SendReceiptRequest request, retrofit.Callback<String> cb);

	/**
	 * Dip and swipe payments post to the same invoice-payment path and differ only in their
	 * bodies: transaction_token and token_id for a dip, cc_token for a swipe.
	 */
	@retrofit.http.POST("/gateway/fbpay/{gatewayid}/invoice-payment")
	public PaymentResponse dipPayment(@retrofit.http.Path("gatewayid") String gateway_id,
									  @retrofit.http.Body DipPaymentRequest request);

	@retrofit.http.POST("/gateway/fbpay/{gatewayid}/invoice-payment")
	public void dipPayment(@retrofit.http.Path("gatewayid") String gateway_id,
						   @retrofit.http.Body DipPaymentRequest request, Callback<PaymentResponse> cb);

	@retrofit.http.POST("/gateway/fbpay/{gatewayid}/invoice-payment")
	public PaymentResponse swipePayment(@retrofit.http.Path("gatewayid") String gateway_id,
									  @retrofit.http.Body SwipePaymentRequest request);

	@retrofit.http.POST("/gateway/fbpay/{gatewayid}/invoice-payment")
	public void swipePayment(@retrofit.http.Path("gatewayid") String gateway_id,
						   @retrofit.http.Body SwipePaymentRequest request, Callback<PaymentResponse> cb);

	/**
	 * Blocking only; it has no Callback form.
	 */
	@retrofit.http.GET("/gateway/fbpay/card-reader-order")
	public GetCardReaderOrdersResponse getCardReaderOrders();

	/**
	 * Asynchronous only; the status is sent by enum constant name and the response carries no
	 * fields.
	 */
	@retrofit.http.PATCH("/gateway/fbpay/card-reader-order/{orderid}")
	public void updateCardReaderOrderStatus(
			@retrofit.http.Path("orderid") long orderid,
			@retrofit.http.Body UpdateCardReaderOrderRequest request,
			Callback<UpdateCardReaderOrderResponse> cb);

	/**
	 * Gson fills the array from gateway_connections; it stays null if the key is absent.
	 */
	static class GetConnectionsResponse {
		@SerializedName("gateway_connections")
		public GatewayConnection[] gatewayConnections;
	}

	/**
	 * Shared fields of both payment bodies; amount is a BigDecimal so the decimal value is written
	 * without binary rounding, and the invoice id goes out under the key invoiceid.
	 */
	static class PaymentRequest {
		protected BigDecimal amount;
		protected String currency;
		@SerializedName("invoiceid")
		protected long invoiceId;
	}

	static class SwipePaymentRequest extends PaymentRequest {
		@SerializedName("cc_token")
		protected String cardToken;

		public SwipePaymentRequest(BigDecimal amount, String currency, long invoiceId, String cardToken) {
			this.amount = amount;
			this.currency = currency;
			this.invoiceId = invoiceId;
			this.cardToken = cardToken;
		}
	}

	/**
	 * Carries transaction_token and token_id where a swipe sends cc_token.
	 */
	static class DipPaymentRequest extends PaymentRequest {
		@SerializedName("transaction_token")
		protected String transactionToken;
		@SerializedName("token_id")
		protected String tokenId;

		public DipPaymentRequest(BigDecimal amount, String currency, long invoiceId, String transactionToken, String tokenId) {
			this.amount = amount;
			this.currency = currency;
			this.invoiceId = invoiceId;
			this.transactionToken = transactionToken;
			this.tokenId = tokenId;
		}
	}

	static class PaymentResponse {
		public Transaction[] transactions;
	}

	static class SendReceiptRequest {
		@SerializedName("transaction_id")
		protected long transactionId;
		@SerializedName("invoice_id")
		protected long invoiceId;
		protected String email;

		public SendReceiptRequest(long transactionId, long invoiceId, String email) {
			this.transactionId = transactionId;
			this.invoiceId = invoiceId;
			this.email = email;
		}
	}

	/**
	 * Empty: only the HTTP outcome matters, and Gson ignores any JSON fields in the reply.
	 */
	static class ConfirmationEmailResponse {
	}

	static class RedirectURIRequest {
		protected String mode;
		@SerializedName("redirect_uri")
		protected String redirectURI;

		/**
		 * The constructor fixes mode to regular; only the redirect URI varies between calls.
		 */
		public RedirectURIRequest(String redirectURI_) {
			redirectURI = redirectURI_;
			mode = "regular";
		}
	}

	static class KYCUri {
		public String uri;
	}
	static class RedirectURIResponse {
		/**
		 * This key is hyphenated, kyc-uris, unlike the snake_case keys elsewhere.
		 */
		@SerializedName("kyc-uris")
		protected KYCUri[] kycURIs;

		/**
		 * Returns the first URI, or null when the array is null or empty; for example kyc-uris
		 * holding two entries yields the first entry's uri and ignores the second.
		 */
		public String getRedirectURI() {
			if (kycURIs != null && kycURIs.length > 0)
				return kycURIs[0].uri;
			else
				return null;
		}
	}

	static class GetCardReaderOrdersResponse {
		@SerializedName("card-reader-orders")
		public CardReaderOrder[] cardReaderOrders;
	}

	static class UpdateCardReaderOrderRequest {
		protected CardReaderOrderStatus status;

		public UpdateCardReaderOrderRequest(CardReaderOrderStatus status) {
			this.status = status;
		}
	}

	static class UpdateCardReaderOrderResponse {
	}
}
