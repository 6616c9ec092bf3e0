/*
 * Shows subscribed quizzes as rows with an icon, a title, and a download marker, a level label or
 * a completion bar. The screen size is read once in the constructor and used only when a row is
 * first inflated; the holder on the row's tag carries the sized views to later calls. On each call
 * the title picks a bundled icon or a file from external storage. The downloaded flag and
 * Utils.isDownloading then decide which of the image, description and progress bar are visible,
 * with level and progress read from QuizDatabaseController using the subscription's ID.
 */
package com.quiz.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellevel.quiz.PrelaunchActivity;
import com.mellevel.quiz.R;
import com.mellevel.quiz.database.QuizDatabaseController;
import com.quiz.bean.Subscription;
import com.quiz.commons.Utils;

import java.io.File;
import java.util.List;

public class SubscribedAdapter extends ArrayAdapter<Subscription> {

	Context context;
	String TAG = "SubscriptionAdapter";
	QuizDatabaseController dbHelper;

	int screenWidth;
	int screenHeight;

	/**
	 * The display size is captured once here, so rows inflated after a rotation still use the size
	 * measured when the adapter was built.
	 */
	public SubscribedAdapter(Context context, int resourceId,
			List<Subscription> items) {
		super(context, resourceId, items);
		this.context = context;
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

	}

	/* private view holder class */
	private static class ViewHolder {
		RelativeLayout layout;
		ImageView image;
		ImageView quiz_icon;
		TextView name;
		TextView description;
		ProgressBar pb_completed;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ViewHolder holder = null;
		Subscription rowItem = null;
		// If getItem throws, the exception is swallowed and rowItem stays null, so the binding
		// block below is skipped and the row is returned with whatever content it already had.
		try {
			rowItem = getItem(position);
		} catch (Exception e) {

		}
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.subscription_item, null);
			holder = new ViewHolder();

			holder.layout = (RelativeLayout) convertView
					.findViewById(R.id.subscribtion_item_layout);
			// With a 1080x1920 display this gives a 1012 x 153 pixel row.
			RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
					(int) (screenWidth * 0.9375),
					(int) (screenHeight * 0.08002));
			holder.layout.setLayoutParams(lp1);

			holder.image = (ImageView) convertView.findViewById(R.id.image);

			RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) holder.image
					.getLayoutParams();
			// The image width equals the row height, making a square image 153 pixels wide in the
			// example.
			lp2.width = lp1.height;
			holder.image.setLayoutParams(lp2);
			holder.image.setVisibility(View.VISIBLE);

			holder.quiz_icon = (ImageView) convertView
					.findViewById(R.id.quiz_icon);
			RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) holder.quiz_icon
					.getLayoutParams();
			lp3.width = lp1.height;
			holder.quiz_icon.setLayoutParams(lp3);
			holder.quiz_icon.setVisibility(View.VISIBLE);

			holder.name = (TextView) convertView.findViewById(R.id.title_text);
			RelativeLayout.LayoutParams lp4 = (RelativeLayout.LayoutParams) holder.name
					.getLayoutParams();
			// The title starts 15 pixels past the icon square, at 168 in the example, with no top
			// margin.
			lp4.setMargins(lp1.height + 15, 0, 0, 0);
			holder.name.setLayoutParams(lp4);

			holder.pb_completed = (ProgressBar) convertView
					.findViewById(R.id.pb_completed);
			RelativeLayout.LayoutParams lp5 = (RelativeLayout.LayoutParams) holder.pb_completed
					.getLayoutParams();
			// The progress bar sits 50 pixels below the top under the title, with a left margin of
			// 168 and a right margin of 178 in the example.
			lp5.setMargins(lp1.height + 15, 50, lp1.height + 25, 0);
			holder.pb_completed.setLayoutParams(lp5);

			holder.description = (TextView) convertView
					.findViewById(R.id.level_text);
			// The description shares the image's LayoutParams object, so it takes the same square
			// slot; bringToFront keeps the text drawn above the image.
			holder.description.setLayoutParams(lp2);

			holder.description.bringToFront();
			convertView.setTag(holder);

		} else
			holder = (ViewHolder) convertView.getTag();

		if (rowItem != null) {
			Log.i("dev_downloaded_check", rowItem.getDownloaded() + "");
			String str = rowItem.getTitle();
			holder.name.setText(str);
			Log.d("quiz_name_database", str + "");

			// Only the first four titles are chained with else-if. Any other title goes to the
			// file load first, and then the separate ifs below replace that bitmap with a bundled
			// drawable for nine more titles.
			if ("Confuse Me!".equalsIgnoreCase(str)) {
				holder.quiz_icon.setImageResource(R.drawable.confuseme);
			} else if ("Texting Lingo".equalsIgnoreCase(str)) {
				holder.quiz_icon.setImageResource(R.drawable.textinglingo);
			} else if ("Love Bites".equalsIgnoreCase(str)) {
				holder.quiz_icon.setImageResource(R.drawable.lovebites);
			} else if ("Anagrams".equalsIgnoreCase(str)) {
				holder.quiz_icon.setImageResource(R.drawable.anagrams);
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
				// decodeFile returns null for a missing or undecodable file, and the icon is then
				// left empty.
				Bitmap myBitmap = BitmapFactory.decodeFile(imgFile
						.getAbsolutePath());
				holder.quiz_icon.setImageBitmap(myBitmap);
			}
			if ("Unscramble Me!".equalsIgnoreCase(str)) {
				holder.quiz_icon.setImageResource(R.drawable.unscramble);
			}
			if ("Spelling".equalsIgnoreCase(str)) {
				holder.quiz_icon.setImageResource(R.drawable.spelling);
			}
			if ("Antonyms 1".equalsIgnoreCase(str)) {
				holder.quiz_icon.setImageResource(R.drawable.antonyms);
			}
			if ("Antonyms 2".equalsIgnoreCase(str)) {
				holder.quiz_icon.setImageResource(R.drawable.antonyms);
			}
			if ("Synonyms 1".equalsIgnoreCase(str)) {
				holder.quiz_icon.setImageResource(R.drawable.synonyms);
			}
			if ("Synonyms 2".equalsIgnoreCase(str)) {
				holder.quiz_icon.setImageResource(R.drawable.synonyms);
			}
			if ("Two Meanings".equalsIgnoreCase(str)) {
				holder.quiz_icon.setImageResource(R.drawable.doublemeanings);
			}
			if ("Foreign Words".equalsIgnoreCase(str)) {
				holder.quiz_icon.setImageResource(R.drawable.foreign);
			}
			if ("Collocations".equalsIgnoreCase(str)) {
				holder.quiz_icon.setImageResource(R.drawable.collocations);
			}
			// Any exception from the download check or the database calls is swallowed, leaving
			// the row in whatever state it reached.
			try {
				// A value of 1 shows the download icon while a download is in progress, hiding the
				// level and the bar; otherwise only the description is shown. Any other value
				// shows the level and the completion bar.
				if (rowItem.getDownloaded() == 1) {
					if (Utils.isDownloading(context)) {
						holder.image.setImageResource(R.drawable.download_icon);
						holder.description.setVisibility(View.GONE);
						holder.image.setVisibility(View.VISIBLE);
						holder.pb_completed.setVisibility(View.GONE);

					} else {
						holder.description.setVisibility(View.VISIBLE);
						holder.image.setVisibility(View.GONE);
					}

				} else {
					holder.image.setVisibility(View.GONE);
					// The level query uses PrelaunchActivity's base context, while the progress
					// and total queries use the adapter's context, and a new controller is made
					// for each query.
					dbHelper = new QuizDatabaseController(
							PrelaunchActivity.QuizBaseContext);
					holder.description.setText("Level "
							+ dbHelper.getLevel(rowItem.getID()));

					holder.pb_completed.setVisibility(View.VISIBLE);
					int q_id = rowItem.getID();
					Log.d("q_id ", " " + q_id);
					dbHelper = new QuizDatabaseController(getContext());
					int completed = dbHelper.show_progress(q_id);
					dbHelper = new QuizDatabaseController(getContext());
					int total = dbHelper.show_totalQuestions(q_id);
					// Multiplying before dividing keeps integer precision, so 7 of 20 questions
					// gives 35 and not 0; a total of zero gives 0 instead of dividing by zero.
					int progress = total == 0 ? 0 : (completed * 100 / total);
					Log.i("show_progress", "p is:" + completed + "total is:" + total
							+ "progress is:" + progress);
					holder.pb_completed.setProgress(progress);

				}

			} catch (Exception e) {
			}
		}

		return convertView;
	}
}
