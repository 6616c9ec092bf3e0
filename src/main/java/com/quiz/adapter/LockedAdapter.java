/*
 * Builds list rows for subscriptions, sizing each row from the current display size and picking a
 * quiz icon by the item's title. Layout sizes are worked out only when a row is first inflated and
 * then kept in a holder on the row's tag, while the title, coin value and icon are set again on
 * every call. A title matching one of a fixed set of names uses a bundled drawable; any other
 * title loads a bitmap from a file in a hidden folder under external storage.
 */
package com.quiz.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellevel.quiz.R;
import com.quiz.bean.Subscription;

import java.io.File;
import java.util.List;

public class LockedAdapter extends ArrayAdapter<Subscription> {

	String TAG = "SubscriptionAdapter";
	Context context;
	int screenWidth;
	int screenHeight;

	public LockedAdapter(Context context, int resourceId,
			List<Subscription> items) {
		super(context, resourceId, items);
		this.context = context;
	}

	/* private view holder class */
	private class ViewHolder {
		RelativeLayout layout;
		ImageView image;
		ImageView quiz_icon;
		TextView name;
		TextView description;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		Subscription rowItem = getItem(position);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// The display size is read again on each call. Only newly inflated rows use it, because
		// layout params are set only in the convertView == null branch, so recycled rows keep the
		// size they were built with.
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.subscription_item, null);
			holder = new ViewHolder();

			holder.layout = (RelativeLayout) convertView
					.findViewById(R.id.subscribtion_item_layout);
			// The row is 93.75% of the screen width and about 8% of its height; for example, a
			// 1080x1920 display gives 1012 x 153 pixels (1012.5 and 153.6 truncated by the int
			// casts).
			RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
					(int) (screenWidth * 0.9375),
					(int) (screenHeight * 0.08002));
			holder.layout.setLayoutParams(lp1);

			holder.image = (ImageView) convertView.findViewById(R.id.image);

			RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) holder.image
					.getLayoutParams();
			// setting width of image to maintain height of aspect layout
			lp2.width = lp1.height - lp2.topMargin - lp2.bottomMargin;
			// With a 153-pixel row and 10-pixel top and bottom margins, the image becomes 133
			// pixels wide.
			holder.image.setLayoutParams(lp2);
			holder.image.setVisibility(View.VISIBLE);

			holder.quiz_icon = (ImageView) convertView
					.findViewById(R.id.quiz_icon);

			RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) holder.quiz_icon
					.getLayoutParams();
			lp3.width = lp1.height;// setting width of image to maintain height
									// of aspect layout
			holder.quiz_icon.setLayoutParams(lp3);
			holder.quiz_icon.setVisibility(View.VISIBLE);

			holder.name = (TextView) convertView.findViewById(R.id.title_text);
			RelativeLayout.LayoutParams lp4 = (RelativeLayout.LayoutParams) holder.name
					.getLayoutParams();
			// The title starts 15 pixels to the right of the icon square, whose width is the row
			// height, and 15 pixels down; a 153-pixel row gives a left margin of 168.
			lp4.setMargins(lp1.height + 15, 15, 0, 0);
			holder.name.setLayoutParams(lp4);

			holder.description = (TextView) convertView
					.findViewById(R.id.level_text);
			// The description gets the image's own LayoutParams object, so both share one width
			// and set of margins and sit in the same spot. bringToFront then draws the text above
			// the image, and any later change to lp2 moves both views.
			holder.description.setLayoutParams(lp2);
			holder.description.setTextColor(Color.parseColor("#1FA245"));
			holder.description.bringToFront();
			convertView.setTag(holder);

		} else
			holder = (ViewHolder) convertView.getTag();

		// Customize the View

		String str = rowItem.getTitle();
		holder.name.setText(str);
		// Joining the value with an empty string turns it into text, so a number is shown as its
		// digits and not looked up as a resource id.
		holder.description.setText("" + rowItem.getCoin_value());
		// Titles match without regard to case and the first match wins; the two antonym titles
		// share one icon, as do the two synonym titles. Every branch sets the icon, so a recycled
		// row never keeps the icon of its previous item.
		if ("Confuse Me!".equalsIgnoreCase(str)) {
			holder.quiz_icon.setImageResource(R.drawable.confuseme);
		} else if ("Texting Lingo".equalsIgnoreCase(str)) {
			holder.quiz_icon.setImageResource(R.drawable.textinglingo);
		} else if ("Love Bites".equalsIgnoreCase(str)) {
			holder.quiz_icon.setImageResource(R.drawable.lovebites);
		} else if ("Anagrams".equalsIgnoreCase(str)) {
			holder.quiz_icon.setImageResource(R.drawable.anagrams);
		} else if ("Unscramble Me!".equalsIgnoreCase(str)) {
			holder.quiz_icon.setImageResource(R.drawable.unscramble);
		} else if ("Spelling".equalsIgnoreCase(str)) {
			holder.quiz_icon.setImageResource(R.drawable.spelling);
		} else if ("Antonyms 1".equalsIgnoreCase(str)) {
			holder.quiz_icon.setImageResource(R.drawable.antonyms);
		} else if ("Antonyms 2".equalsIgnoreCase(str)) {
			holder.quiz_icon.setImageResource(R.drawable.antonyms);
		} else if ("Synonyms 1".equalsIgnoreCase(str)) {
			holder.quiz_icon.setImageResource(R.drawable.synonyms);
		} else if ("Synonyms 2".equalsIgnoreCase(str)) {
			holder.quiz_icon.setImageResource(R.drawable.synonyms);
		} else if ("Two Meanings".equalsIgnoreCase(str)) {
			holder.quiz_icon.setImageResource(R.drawable.doublemeanings);
		} else if ("Foreign Words".equalsIgnoreCase(str)) {
			holder.quiz_icon.setImageResource(R.drawable.foreign);
		} else if ("Collocations".equalsIgnoreCase(str)) {
			holder.quiz_icon.setImageResource(R.drawable.collocations);
		} else {
			// no bundled icon: load the downloaded image from external storage
			String path = Environment.getExternalStorageDirectory()
					+ "/.com.mellevel.quiz/quiz/" + str;
			File imgFile = new File(path);
			Log.i("Imagepath", imgFile.exists() + " " + path);
			File newfile = new File(imgFile, str + ".png");
			imgFile.renameTo(newfile);

			Log.i("Imagepath rename", imgFile.exists() + " "
					+ imgFile.getAbsolutePath());
			// decodeFile returns null when the file is missing or cannot be decoded, and in that
			// case setImageBitmap(null) leaves the icon empty.
			Bitmap myBitmap = BitmapFactory.decodeFile(imgFile
					.getAbsolutePath());
			holder.quiz_icon.setImageBitmap(myBitmap);
		}

		return convertView;
	}
}
