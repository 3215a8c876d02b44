/* Stand-in for the Nokia in-app purchase API (a billing service, served by no registry): it answers unpaid. */
package com.nokia.mid.payment;

public class IAPClientPaymentException extends Exception {
    public IAPClientPaymentException(String message) {
        super(message);
    }
}
