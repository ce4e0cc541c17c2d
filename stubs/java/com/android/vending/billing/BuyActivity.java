/*
 * Stand-in for Google Play's purchase screen, started by the buy intent of InAppBillingService
 * (the stand-in store): it shows nothing and finishes at once with the store's answer.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class BuyActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = InAppBillingService.getInstance().buy(getIntent());
		setResult(data.getIntExtra("RESPONSE_CODE", 6) == 1 ? RESULT_CANCELED : RESULT_OK, data);
		finish();
	}
}
