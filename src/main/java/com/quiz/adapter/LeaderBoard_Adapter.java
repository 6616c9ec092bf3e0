/*
 * Turns each Ranking in the backing list into a row that shows its rank, name and score. Rows
 * handed back for reuse keep their three text views in a ViewHolder on the row's tag, so the id
 * lookups run only once per inflated row and every later call just rebinds the text.
 */
package com.quiz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mellevel.quiz.R;
import com.quiz.bean.Ranking;

import java.util.ArrayList;

public class LeaderBoard_Adapter extends ArrayAdapter<Ranking> {
	/**
	 * The same context given to the superclass, kept so getView can fetch the layout inflater
	 * service on every call.
	 */
	private final Context activity;

	public LeaderBoard_Adapter(Context context, int layoutId,
			ArrayList<Ranking> items) {
		super(context, layoutId, items);
		this.activity = context;

	}

	protected static class ViewHolder {
		public TextView Ranking_rank;
		public TextView Ranking_quizname;
		public TextView Ranking_score;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder;
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A null convertView means there is no recycled row, so the layout is inflated and its
		// views are cached on the tag. Otherwise the holder stored earlier is read back, which
		// relies on every row having been created by this branch.
		if (rowView == null) {
			rowView = inflater
					.inflate(R.layout.dialog_leaderboard_quizlist, null);

			holder = new ViewHolder();

			holder.Ranking_rank = ((TextView) rowView.findViewById(R.id.rank));

			holder.Ranking_quizname = ((TextView) rowView
					.findViewById(R.id.name));
			holder.Ranking_score = ((TextView) rowView
					.findViewById(R.id.score));
			rowView.setTag(holder);

		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		final Ranking item = getItem(position);
		holder.Ranking_rank.setText(item.getRank());
		holder.Ranking_quizname.setText(item.getName());
		holder.Ranking_score.setText(item.getScore());
		return rowView;
	}

}
