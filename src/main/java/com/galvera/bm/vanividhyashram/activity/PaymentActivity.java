/*
 * Shows the payment screen for one message, whose id arrives in the "MSGID" intent extra. The
 * make-payment button and back navigation each write an outcome to shared StaticValues fields
 * (paymentUpdated, and paymentStatus as "P" or "C"), pass the same code to
 * Util.updatePaymentMessages, and then open a dialog. The Up arrow is routed through
 * onBackPressed, so it records the same outcome as the back key.
 */
package com.galvera.bm.vanividhyashram.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvera.bm.vanividhyashram.R;
import com.galvera.bm.vanividhyashram.utils.StaticValues;
import com.galvera.bm.vanividhyashram.utils.Util;

public class PaymentActivity extends AppCompatActivity{
	private Activity activity;

	private LinearLayout makePaymentLayout;
	private TextView makePaymentButton;

	private String msgId;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		activity = this;

		// The id is also copied into StaticValues.msgID so code outside this activity can read
		// which message is being paid.
		msgId = getIntent().getStringExtra("MSGID");
		StaticValues.msgID = msgId;

		makePaymentLayout = (LinearLayout) findViewById(R.id.makePayment);
		makePaymentButton = (TextView) findViewById(R.id.make_payment_button);

		makePaymentButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The static flags are set before the update call, so anything reading
				// StaticValues already sees "P" when the dialog opens.
				StaticValues.paymentUpdated = true;
				StaticValues.paymentStatus = "P";
				Util.updatePaymentMessages(activity, msgId, "P");
				Util.paymentConfirmationAlertDialog(PaymentActivity.this);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Up is handled by onBackPressed rather than finish(), so leaving through the arrow
			// also records status "C".
			case android.R.id.home:
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed() is not called, so pressing back does not itself finish the
		// activity.
		StaticValues.paymentUpdated = true;
		StaticValues.paymentStatus = "C";
		Util.updatePaymentMessages(activity, msgId, "C");
		Util.cancelPaymentAlertDialog(PaymentActivity.this, "Are you sure about cancelling the current payment?",true);

	}
}
