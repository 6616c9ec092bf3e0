/*
 * Lists premium offers as rows with a description, count, price and a buy button that starts an
 * in-app billing purchase through the helper held in PremiumActivity. The static
 * PremiumActivity.isPurchasing flag allows one purchase flow at a time: a click sets it before
 * launching, and the finish listener here clears it only when the result is a failure. On success
 * the purchase is stored in PremiumActivity.p, and if its SKU matches the product id of the last
 * clicked row, a receipt_validation task runs with that id. Prices and click handlers are set only
 * while Utils reports a connection.
 */
package com.quiz.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellevel.quiz.PrelaunchActivity;
import com.mellevel.quiz.PremiumActivity;
import com.mellevel.quiz.R;
import com.mellevel.quiz.billing.IabHelper;
import com.mellevel.quiz.billing.IabResult;
import com.mellevel.quiz.billing.Purchase;
import com.quiz.bean.premium;
import com.quiz.commons.Utils;

import java.util.List;

public class PremiumAdapter extends ArrayAdapter<premium> {

	String TAG = "premiumAdapter";
	Context context;
	int screenWidth;
	int screenHeight;

	public PremiumAdapter(Context context, int resourceId,
			List<premium> premium_) {
		super(context, resourceId, premium_);
		this.context = context;
	}

	/* private view holder class */
	private class ViewHolder {
		RelativeLayout layout;
		ImageView image_coin;
		TextView description;
		Button buyButton;
		TextView count;
		TextView price;
	}

	/**
	 * Sent as the developer payload with every purchase launched from this adapter.
	 */
	String payload = "";

	/**
	 * Shared by all rows; each click overwrites it with that row's product id, and the finish
	 * listener compares the purchase SKU against the id stored by the latest click.
	 */
	String AndroidProdID = null;

	static final int RC_REQUEST = 10001; // arbitrary request code

	/**
	 * Receives the end of a purchase flow. It stops early if PremiumActivity's helper has been set
	 * to null, and it leaves isPurchasing unchanged on that path.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.i(TAG, "Error purchasing. Authenticity verification failed.");

			if (PremiumActivity.mHelper == null)
				return;

			// Clearing the flag on failure lets a later click start a new flow; without it, every
			// click would show the busy dialog.
			if (result.isFailure()) {
				PremiumActivity.isPurchasing = false;
				return;
			} else if (!verifyDeveloperPayload(purchase)) {
				Log.i(TAG, "Error purchasing. Authenticity verification failed.");
				return;
			} else {
				PremiumActivity.p = purchase;
				Log.d(TAG, "Purchase successful");
				// A purchase whose SKU differs from AndroidProdID is still stored in
				// PremiumActivity.p but does not start receipt validation.
				if (purchase.getSku().equals(AndroidProdID)) {
					// bought the premium payment.
					new receipt_validation().execute(AndroidProdID);

				}
			}
		}
	};

	@SuppressWarnings("static-access")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final premium rowItem = getItem(position);

		WindowManager wm = (WindowManager) context
				.getSystemService(context.WINDOW_SERVICE);

		Display display = wm.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.premium_item, null);
			holder = new ViewHolder();

			// Margin is 3% of the screen width; at 1080 pixels that is 32, giving the row 32-pixel
			// side and bottom margins and a 64-pixel top margin.
			int margin = (int) ((double) screenWidth * 0.03);

			holder.layout = (RelativeLayout) convertView
					.findViewById(R.id.premium_item_layout);
			RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) holder.layout
					.getLayoutParams();
			// The row height is 18% of the screen height, so a 1920-pixel screen gives 345.
			lp1.height = (int) ((double) screenHeight * 0.18);

			lp1.setMargins(margin, 2 * margin, margin, margin);
			holder.layout.setLayoutParams(lp1);

			holder.description = (TextView) convertView
					.findViewById(R.id.description_text);

			holder.buyButton = (Button) convertView
					.findViewById(R.id.buy_button);

			holder.count = (TextView) convertView.findViewById(R.id.count_text);

			holder.price = (TextView) convertView.findViewById(R.id.price_text);

			holder.image_coin = (ImageView) convertView
					.findViewById(R.id.image_coins);

			holder.buyButton.setClickable(true);

			// The coin image is a square 28% of the screen width across (302 at 1080 pixels) with
			// 1% margins (10 pixels).
			int imageheight = (int) ((double) screenWidth * 0.28);
			int lr_margin = (int) ((double) screenWidth * 0.01);

			RelativeLayout.LayoutParams rl_imagecoin = (RelativeLayout.LayoutParams) holder.image_coin
					.getLayoutParams();
			rl_imagecoin.height = imageheight;
			rl_imagecoin.width = imageheight;
			rl_imagecoin.setMargins(lr_margin, lr_margin, lr_margin, lr_margin);
			holder.image_coin.setLayoutParams(rl_imagecoin);
			// The count view gets the same LayoutParams object as the coin image, so it takes the
			// same size and position and is laid over the coin.
			holder.count.setLayoutParams(rl_imagecoin);

			int textwid = (int) ((double) screenWidth * 0.4);

			RelativeLayout.LayoutParams lr_text = (RelativeLayout.LayoutParams) holder.description
					.getLayoutParams();
			lr_text.width = textwid;
			// The description is 40% of the width (432 at 1080 pixels) and is pushed down by a
			// third of the image height (100 pixels).
			lr_text.setMargins(0, imageheight / 3, lr_margin, 0);
			holder.description.setLayoutParams(lr_text);

			// The price box is 22% by 18% of the screen width (237 x 194 at 1080 pixels), and the
			// buy button below takes the same width at 10% height (108).
			int pricewidth = (int) ((double) screenWidth * 0.22);
			int priceheight = (int) ((double) screenWidth * 0.18);

			RelativeLayout.LayoutParams lr_price = (RelativeLayout.LayoutParams) holder.price
					.getLayoutParams();
			lr_price.width = pricewidth;
			lr_price.height = priceheight;
			lr_price.setMargins(0, lr_margin, lr_margin / 2, lr_margin);
			holder.price.setLayoutParams(lr_price);

			int priceheigh = (int) ((double) screenWidth * 0.10);

			RelativeLayout.LayoutParams lr_buy = (RelativeLayout.LayoutParams) holder.buyButton
					.getLayoutParams();
			lr_buy.width = pricewidth;
			lr_buy.height = priceheigh;
			lr_buy.setMargins(0, 0, lr_margin / 2, lr_margin);
			holder.buyButton.setLayoutParams(lr_buy);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.description.setText(rowItem.get_desc());
		holder.count.setText("" + rowItem.getCount());

		// A price and a click handler are set only when a connection is reported and the item has
		// a price; otherwise the price text is cleared.
		if (Utils.isConnected(PrelaunchActivity.QuizContext)) {
			if (rowItem.get_price() != null) {
				holder.price.setText("" + rowItem.get_price());

				holder.buyButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View arg0) {
						AndroidProdID = rowItem.get_product_id();

						// Checking and then setting the shared flag stops a second purchase flow
						// from opening while one is running; a click during that time gets a
						// dialog instead.
						if (!PremiumActivity.isPurchasing) {
							PremiumActivity.isPurchasing = true;
							PremiumActivity.mHelper.launchPurchaseFlow(
									(Activity) arg0.getContext(),
									AndroidProdID, RC_REQUEST,
									mPurchaseFinishedListener, payload);
						} else {
							AlertDialog.Builder alertDialog = new AlertDialog.Builder(
									(Activity) arg0.getContext());
							// The OK handler is empty, because pressing the button is enough to
							// dismiss the dialog.
							alertDialog.setNegativeButton("OK",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									});
							alertDialog.setTitle("Premium Purchase");
							alertDialog
									.setMessage("A previous premium purchase is being processed. Please try after some time.");
							alertDialog.show();
							alertDialog.setCancelable(false);
							Log.i(TAG, AndroidProdID);
						}
					}
				});
			} else {
				holder.price.setText("");
			}
		} else {
			holder.price.setText("");
		}

		return convertView;
	}

	boolean verifyDeveloperPayload(Purchase p) {
		p.getDeveloperPayload();
		return true;
	}

}
