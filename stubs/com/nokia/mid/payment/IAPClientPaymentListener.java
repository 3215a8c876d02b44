/* Stand-in for the Nokia in-app purchase API (a billing service, served by no registry): it answers unpaid. */
package com.nokia.mid.payment;

public interface IAPClientPaymentListener {
    void productDataReceived(int status, IAPClientProductData productData);

    void productDataListReceived(int status, IAPClientProductData[] productDataList);

    void purchaseCompleted(int status, String purchaseTicket);

    void restorationCompleted(int status, String purchaseTicket);

    void restorableProductsReceived(int status, IAPClientProductData[] productDataList);

    void userAndDeviceDataReceived(int status, IAPClientUserAndDeviceData userAndDeviceData);
}
