/* Stand-in for the Nokia in-app purchase API (a billing service, served by no registry): it answers unpaid. Every request is
   accepted (1) and answered at once through the listener: product data is sent, but no purchase or restore succeeds and no DRM
   resource exists, so the trial stays in force. Only a test's own call to setPaid makes purchases and restores succeed. */
package com.nokia.mid.payment;

import java.io.InputStream;

public class IAPClientPaymentManager {
    public static final int SUCCESS = 1;
    public static final int FAILURE = 0;

    private static final IAPClientPaymentManager manager = new IAPClientPaymentManager();
    private static IAPClientPaymentListener listener;
    private static boolean paid;

    public static IAPClientPaymentManager getIAPClientPaymentManager() throws IAPClientPaymentException {
        return manager;
    }

    public static void setIAPClientPaymentListener(IAPClientPaymentListener paymentListener) {
        listener = paymentListener;
    }

    /** For tests only: whether purchases and restores succeed. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public InputStream getDRMResourceAsStream(String path) {
        return null;
    }

    public int getProductData(final String productId) {
        if (listener != null)
            listener.productDataReceived(SUCCESS, new IAPClientProductData() {
                public String getProductId() {
                    return productId;
                }

                public String getTitle() {
                    return productId;
                }

                public String getPrice() {
                    return "-";
                }

                public String getShortDescription() {
                    return "";
                }
            });
        return SUCCESS;
    }

    public int purchaseProduct(String productId, int amount) {
        if (listener != null)
            listener.purchaseCompleted(paid ? SUCCESS : FAILURE, productId);
        return SUCCESS;
    }

    public int restoreProduct(String productId, int authenticationMode) {
        if (listener != null)
            listener.restorationCompleted(paid ? SUCCESS : FAILURE, productId);
        return SUCCESS;
    }
}
