package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the in-app billing library (a billing service, not rebuilt here). Nothing can be
 * bought through it: a purchase of a product that is not owned ends as the user's cancel. Only a
 * test's own call to ownForTest makes a product owned. Answers come on the main thread, after the
 * call that asked, as the real service's do.
 */
public class BillingProcessor {

	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

	private static final List<String> ownedProducts = new ArrayList<String>();

	private final IBillingHandler eventHandler;
	private final Handler mainThread = new Handler(Looper.getMainLooper());

	public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
		eventHandler = handler;
		mainThread.post(new Runnable() {
			public void run() {
				eventHandler.onBillingInitialized();
			}
		});
	}

	public List<String> listOwnedProducts() {
		return new ArrayList<String>(ownedProducts);
	}

	public List<String> listOwnedSubscriptions() {
		return new ArrayList<String>();
	}

	public boolean purchase(Activity activity, final String productId) {
		mainThread.post(new Runnable() {
			public void run() {
				if (ownedProducts.contains(productId)) {
					eventHandler.onProductPurchased(productId);
				} else {
					eventHandler.onBillingError(BILLING_RESPONSE_RESULT_USER_CANCELED, null);
				}
			}
		});
		return true;
	}

	/** For tests only: makes a product owned. */
	public static void ownForTest(String productId) {
		ownedProducts.add(productId);
	}

	/** For tests only: nothing is owned any more. */
	public static void clearForTest() {
		ownedProducts.clear();
	}

	public interface IBillingHandler {

		void onProductPurchased(String productId);

		void onPurchaseHistoryRestored();

		void onBillingError(int errorCode, Throwable error);

		void onBillingInitialized();
	}
}
