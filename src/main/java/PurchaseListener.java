/*
 * Receives the store's answers for Billing. It fetches the payment manager, registers itself as
 * the listener, and hands each callback's result to Billing's static methods. In the callbacks
 * that act, an error code of 1 is the one taken as success: it stores product data, records the
 * pending purchase or marks products ready. Other codes mostly set Billing's failure status.
 */
import com.nokia.mid.payment.IAPClientPaymentException;
import com.nokia.mid.payment.IAPClientPaymentListener;
import com.nokia.mid.payment.IAPClientPaymentManager;
import com.nokia.mid.payment.IAPClientProductData;
import com.nokia.mid.payment.IAPClientUserAndDeviceData;

public final class PurchaseListener implements IAPClientPaymentListener {

	private IAPClientPaymentManager paymentManager;

	public PurchaseListener() {
		super();

		try {
			paymentManager = IAPClientPaymentManager.getIAPClientPaymentManager();
			IAPClientPaymentManager.setIAPClientPaymentListener(this);
		} catch (IAPClientPaymentException iapException) {

		}
	}

	public IAPClientPaymentManager getPaymentManager() {
		return paymentManager;
	}

	/**
	 * Invoked when product data is received from the store.
	 */
	public void productDataReceived(int errorCode, IAPClientProductData productData) {

		if (errorCode == 1) {

            Billing.storeProductData(productData.getProductId(),
					productData.getTitle(),
					productData.getPrice(),
					productData.getShortDescription());

		} else {
			Billing.setStatusFailed();

		}
	}


	public void productDataListReceived(int errorCode, IAPClientProductData[] productDataArray){

		if (errorCode == 1) {

			// Each stored entry also makes Billing send its own round of restore requests.
			for (int it = 0; it < productDataArray.length; it++) {
				Billing.storeProductData(productDataArray[it].getProductId(),
						productDataArray[it].getTitle(),
						productDataArray[it].getPrice(),
						productDataArray[it].getShortDescription());

			}
		} else {
			Billing.setStatusFailed();

		}
	}

	/**
	 * Invoked when a purchase request is completed.
	 */
	public void purchaseCompleted(int errorCode, String productId) {

		if (errorCode == 1) {

			Billing.recordPurchase();

		} else {
			Billing.setStatusFailed();

		}
	}

	public void userAndDeviceDataReceived(int errorCode, IAPClientUserAndDeviceData userAndDeviceData){

	}

	public void restorableProductsReceived(int errorCode, IAPClientProductData[] catalogueProductDataArray) {

		// A successful restorable-products answer only marks products ready, and the catalogue
		// array is not read.
		if (errorCode == 1) {

			Billing.setProductsLoaded();
		} else {
			Billing.setStatusFailed();
		}
	}

	public void restorationCompleted(int errorCode, String productId) {

		new StringBuffer().append("restorationCompleted: ").append(errorCode).toString();
		Platform.onDestroy();

		// A failed restore returns status to ready rather than failed, so purchases can still be
		// requested.
		if (errorCode == 1)
			 {

			Billing.recordPurchase();

		} else Billing.setProductsLoaded();
	}

}
