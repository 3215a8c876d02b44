/* Stand-in for the Nokia in-app purchase API (a billing service, served by no registry): it answers unpaid. Every request is
   accepted (1) and, as the real service does, answered through the listener after the request has returned (on its own thread,
   ANSWER_DELAY ms later): product data is sent, but no purchase or restore succeeds and no DRM
   resource exists, so the trial stays in force. Only a test's own call to setPaid makes purchases and restores succeed. */
package com.nokia.mid.payment;

import java.io.InputStream;

public class IAPClientPaymentManager {
    public static final int SUCCESS = 1;
    public static final int FAILURE = 0;

    private static final IAPClientPaymentManager manager = new IAPClientPaymentManager();
    private static IAPClientPaymentListener listener;
    private static boolean paid;
    private static final long ANSWER_DELAY = 1000;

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

    /** Delivers a store answer later on its own thread, as the service does, never inside the request call. */
    private static void answer(final Runnable callback) {
        new Thread() {
            public void run() {
                try {
                    Thread.sleep(ANSWER_DELAY);
                } catch (InterruptedException e) {
                    return;
                }
                callback.run();
            }
        }.start();
    }

    public InputStream getDRMResourceAsStream(String path) {
        return null;
    }

    public int getProductData(final String productId) {
        final IAPClientPaymentListener to = listener;
        if (to != null) answer(new Runnable() { public void run() {
            to.productDataReceived(SUCCESS, new IAPClientProductData() {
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
        }});
        return SUCCESS;
    }

    public int purchaseProduct(final String productId, int amount) {
        final IAPClientPaymentListener to = listener;
        final int status = paid ? SUCCESS : FAILURE;
        if (to != null) answer(new Runnable() { public void run() { to.purchaseCompleted(status, productId); } });
        return SUCCESS;
    }

    public int restoreProduct(final String productId, int authenticationMode) {
        final IAPClientPaymentListener to = listener;
        final int status = paid ? SUCCESS : FAILURE;
        if (to != null) answer(new Runnable() { public void run() { to.restorationCompleted(status, productId); } });
        return SUCCESS;
    }
}
