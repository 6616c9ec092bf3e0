/*
 * Supplies a list of Quizzes objects to an Android list view. The count and item lookups read the
 * list given to the constructor, and each row view comes from the list_item layout.
 */
package com.quiz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mellevel.quiz.R;
import com.quiz.bean.Quizzes;

import java.util.List;

public class TextListAdapter extends BaseAdapter{
	
	private Context _context;
	private List<Quizzes> _listDataChild;
	

	public TextListAdapter(Context context, List<Quizzes> list_child) {
		this._context = context;
		this._listDataChild = list_child;
		
	}

	@Override
	public int getCount() {
		// The list is held by reference, so the caller's changes to it show up here; a null list
		// throws NullPointerException on the first call.
		return _listDataChild.size();
	}

	@Override
	public Object getItem(int position) {
		return _listDataChild.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow the order of the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A recycled row is returned as it is; only a fresh row is inflated, and it is not
		// attached to parent.
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this._context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.list_item, null);
		}
		
		return convertView;
	}
	
}
