package com.zalnovio.app.payment.stripe;

/**
 * What becomes of a request for a card token: the token, an error, or the card field that is invalid
 */
public interface IPaymentCallback {

	public void startGettingToken();

	public void finishGettingToken();

	public void successGettingToken(String token);

	public void errorGettingToken(String error);

	public void cardNumberInvalid();

	public void cardExpirationMonthInvalid();

	public void cardExpirationYearInvalid();

	public void cardExpirationDateInvalid();

	public void cardCVVInvalid();

	public void cardDetailsAInvalid();
}
