/*
 * Has no layout: it runs the purchase in onCreate, sets the result and finishes; setResult must
 * come before finish for MainActivity.onActivityResult to receive it.
 */
package com.dalrolio.simpleinappbillingv3;

import android.app.Activity;
import android.os.Bundle;

import com.android.vending.billing.BillingService;
import com.dalrolio.simpleinappbillingv3.domain.items.FullAppVersion;

/**
 * Buys the full version, then answers RESULT_OK when the purchase completed and RESULT_CANCELED
 * otherwise.
 */
public class PurchaseAppActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BillingService billing = new BillingService(this, AppProperties.BASE_64_KEY);
		setResult(billing.purchase(FullAppVersion.SKU) ? RESULT_OK : RESULT_CANCELED);
		finish();
	}
}
