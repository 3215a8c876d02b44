/**
 * Keeps in-app purchase state in static fields and talks to the store through the payment manager
 * of the PurchaseListener that init creates. Callers register product ids, then request product
 * data, restores or purchases. Each request sets status, and the store's answer arrives later
 * through PurchaseListener callbacks that move status on. A product's position in productIds is
 * the key for its title, price, description and purchase count.
 */
public final class Billing {
	/**
	 * Starts as not ready, and only later requests and store callbacks change it.
	 */
	private static int status = Billing.STATUS_UNINITIALIZED;
	private static PurchaseListener listener;

	private static ObjectList productIds = new ObjectList();
	private static SparseArray productPrices = new SparseArray();
	private static SparseArray productDescriptions = new SparseArray();
	private static SparseArray productTitles = new SparseArray();
	private static IntIntMap purchaseCounts = new IntIntMap();
	/**
	 * Product of the last restore or purchase request; recordPurchase credits pendingCount to it
	 * when the store reports success.
	 */
	private static String pendingProductId;
	private static int pendingCount;

	/**
	 * Set by init; while it is false, most methods return at once with false, null or nothing.
	 */
	private static boolean available;

	// A store request is pending, or a purchase request was accepted.
	private static final int STATUS_PURCHASED = 3;

	// Product data is known and purchases can be requested.
	private static final int STATUS_PRODUCTS_READY = 2;

	// Not ready, or the last store request failed.
	private static final int STATUS_UNINITIALIZED = 1;

	public static void init() {
		try {
			// If the payment classes cannot be loaded, creating the listener throws
			// NoClassDefFoundError and billing stays unavailable.
			listener = new PurchaseListener();
			available = true;
		} catch (NoClassDefFoundError e) {
			available = false;
			return;
		}
	}

	public static boolean isProductsLoaded() {
		return (available ? status : STATUS_UNINITIALIZED) == STATUS_PRODUCTS_READY;
	}

	public static boolean isPurchased() {
		return (available ? status : STATUS_UNINITIALIZED) == STATUS_PURCHASED;
	}

	public static void addProductId(String productId) {
		if (!available) return;

		productIds.add(productId);
	}

	/**
	 * Requests product data from the store for every registered product id.
	 */
	public static boolean verifyRestoredProducts() {
		if (!available) return false;

		// With no registered ids there is nothing to ask for, so products count as ready at once.
		if (productIds.size() > 0) {
			for (int productIndex = 0; productIndex < productIds.size(); productIndex++) {
				status = STATUS_PURCHASED;
				int result = listener.getPaymentManager().getProductData((String) productIds.get(productIndex));
				// The first request the manager does not answer with 1 ends the loop, and later
				// ids are not requested.
				if (result != 1) {
					status = 0;
					return false;
				}
			}
		} else {
			status = STATUS_PRODUCTS_READY;
		}
		return true;
	}

	/**
	 * Asks the store to restore a previously purchased product.
	 */
	public static boolean restoreProduct2(String productId) {
		if (!available) return false;

		if (status == STATUS_PURCHASED) return false;

		pendingProductId = productId;
		pendingCount=1;
		final int result = listener.getPaymentManager().restoreProduct(productId, 0);
		if (result != 1) {
			status = STATUS_UNINITIALIZED;
			return false;
		}
		return true;
	}

	public static void storeProductData(String productId, String title, String price, String description) {
		if (!available) return;

		final int productIndex = productIds.indexOf(productId);
		if (productIndex < 0) {
			status = STATUS_UNINITIALIZED;
			return;
		}
		productTitles.put(productIndex,title);
		productPrices.put(productIndex, price);
		productDescriptions.put(productIndex, description);
		status = STATUS_PRODUCTS_READY;

		// Each stored product answer then asks the store to restore every registered id, so
		// pendingProductId ends as the last id: b for ids [a, b].
		if (available && productIds.size() > 0) {
			for (int productIndex2 = 0; productIndex2 < productIds.size(); productIndex2++) {

				pendingProductId = (String) productIds.get(productIndex2);
				pendingCount=1;
				status = STATUS_PURCHASED;
				final int result = listener.getPaymentManager().restoreProduct((String) productIds.get(productIndex2), 1);
				if (result != 1) {
					status = STATUS_UNINITIALIZED;
					return;
				}
			}
		}
	}

	public static String getProductPrice(String productId) {
		if (!available) return null;

		// Looks up the price by the id's position in productIds, and returns null when no price
		// has been stored for it.
		final int i = productIds.indexOf(productId);
		if (productPrices.get(i) != null) {
			return (String) productPrices.get(i);
		}
		return null;
	}

	public static boolean purchaseProduct2(String productId) {
		if (!available) return false;

		// Purchases start only from the ready state, and an accepted request holds status at
		// purchased until a callback moves it.
		if (status != STATUS_PRODUCTS_READY) return false;

		pendingProductId = productId;
		pendingCount=1;
		final int result = listener.getPaymentManager().purchaseProduct(productId, 1);
		if (result != 1) {
			status = STATUS_UNINITIALIZED;
			return false;
		}
		status = STATUS_PURCHASED;
		return true;
	}

	public static void recordPurchase() {
		// A pending id that is not found in productIds sets the failure status and credits
		// nothing.
		final int productIndex = productIds.indexOf(pendingProductId);
		if (productIndex >= 0) {
			purchaseCounts.increment(productIndex, pendingCount);
			status = STATUS_PRODUCTS_READY;
		} else {
			status = STATUS_UNINITIALIZED;
		}
	}

	public static void setProductsLoaded() {
		status = STATUS_PRODUCTS_READY;
	}

	public static void setStatusFailed() {
		status = STATUS_UNINITIALIZED;
	}
}
