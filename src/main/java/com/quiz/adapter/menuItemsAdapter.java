/*
 * Builds the rows of a text menu from Item objects held by ArrayAdapter, sizing each row and its
 * label as fixed fractions of the current display size. A ViewHolder kept in each row's tag lets
 * recycled rows skip the view lookups and sizing, so only the label text is updated on those
 * calls.
 */
package com.quiz.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellevel.quiz.R;
import com.quiz.bean.Item;

import java.util.List;

public class menuItemsAdapter extends ArrayAdapter<Item> {
	/**
	 * Caches a row's child views; tt is never assigned here, so it stays null.
	 */
	private class ViewHolder {
		ImageView tt;
		TextView tt1;
		LinearLayout layout;
	}
	Context context;
	int screenWidth;
	int screenHeight;
	public menuItemsAdapter(Context context, int resourceId, List<Item> items) {
		super(context, resourceId,items);
		this.context = context;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Item rowItem = getItem(position);
		// The display size is read again on every call and stored in the fields; the display's
		// getWidth and getHeight give pixels.
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		screenWidth = display.getWidth();
        screenHeight = display.getHeight();
		ViewHolder holder = null;
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item, null);
			holder = new ViewHolder();
			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.layout_sidemenuItem);
			// Row size in pixels: on a 1080x1920 display this is (int)(1080*0.845314)=912 wide and
			// (int)(1920*0.129882)=249 tall.
			ViewGroup.LayoutParams lp1 = new FrameLayout.LayoutParams((int)(screenWidth*0.845314), (int) (screenHeight*0.129882));
			holder.layout.setLayoutParams(lp1);	    
			
			
			holder.tt1 = (TextView) convertView.findViewById(R.id.menu_text);
			LinearLayout.LayoutParams lp3=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int)(screenHeight*0.0282406));
			lp3.setMargins((int)(screenWidth*0.060974), (int)(screenHeight*0.0508207), (int)(screenHeight*0.0508207), 0);
			holder.tt1.setLayoutParams(lp3);
			// The one-argument setTextSize takes scaled pixels (sp).
			holder.tt1.setTextSize(25);
			holder.tt1.setTextColor(Color.WHITE);
			LinearLayout.LayoutParams lp2=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
				holder.tt1.setLayoutParams(lp2);
			convertView.setTag(holder);
		}
		else
			holder = (ViewHolder) convertView.getTag();
		
		// With a null item the label keeps whatever text a recycled row last showed.
		if (rowItem != null)
		holder.tt1.setText(rowItem.getName());
		return convertView;
	}
}
