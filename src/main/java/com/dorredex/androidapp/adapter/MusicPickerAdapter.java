/*
 * Backs a checkable list of download entries, showing name and singer per row with a check box
 * whose state lives in pickerMap, keyed by position rather than stored in the entries. The
 * constructor sets every position to false. setPicked changes one entry, and the caller must call
 * notifyDataSetChanged to redraw. getPickedMap returns that same map object for reading the
 * choices. Rows alternate background colours and reuse views through a tagged holder.
 */
package com.dorredex.androidapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorredex.androidapp.R;
import com.dorredex.androidapp.down.DownLoadInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MusicPickerAdapter extends BaseAdapter
{
	public static final String PER = "%";
	private int light;
	private int dark;

	public MusicPickerAdapter(Context context, List<DownLoadInfo> data2)
	{
		light = context.getResources().getColor(R.color.white);
		dark = context.getResources().getColor(R.color.playlist_item_dark);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		data = data2;
		pickerMap = new HashMap<Integer, Boolean>();
		for (int i = 0; i < getCount(); i++)
		{
			// Every row starts unchecked, and the map covers only the positions present when the
			// adapter is built.
			pickerMap.put(i, false);
		}
	}

	@Override
	public void notifyDataSetChanged()
	{
		super.notifyDataSetChanged();
	}

	private List<DownLoadInfo> data;
	private LayoutInflater mInflater;
	private Map<Integer, Boolean> pickerMap;

	@Override
	public int getCount()
	{
		return data == null ? 0 : data.size();
	}

	@Override
	public DownLoadInfo getItem(int position)
	{
		return position >= 0 && position < getCount() ? data.get(position)
				: null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View view, ViewGroup parent)
	{
		Holder h = null;
		if (view == null)
		{
			view = mInflater.inflate(R.layout.music_picker_item, null);
			h = new Holder();
			h.findView(view);
			view.setTag(h);
		} else
		{
			h = (Holder) view.getTag();
		}

		// The tick comes from pickerMap by position, so a recycled view is reset to the stored
		// state rather than keeping the previous row's tick.
		h.setView(getItem(position), pickerMap.get(position));
		h.root.setBackgroundColor(position % 2 == 0 ? dark : light);
		return view;
	}

	private class Holder
	{
		TextView name;
		View root;
		TextView singer;
		CheckBox picker;

		public void findView(View v)
		{
			root = v.findViewById(R.id.root);
			name = (TextView) v.findViewById(R.id.loader_item_name);
			// In this layout the singer text goes into the view with the loader_item_proscess id.
			singer = (TextView) v.findViewById(R.id.loader_item_proscess);
			picker = (CheckBox) v.findViewById(R.id.loader_item_picker);
		}

		public void setView(DownLoadInfo info, boolean pick)
		{
			name.setText(info.getName());
			singer.setText(info.getSinger());
			picker.setChecked(pick);
		}
	}

	public void setPicked(int position, boolean check)
	{
		// Only the map changes here; the visible box follows on the next getView for that
		// position.
		pickerMap.put(position, check);
	}
	
	public Map<Integer, Boolean> getPickedMap()
	{
		return pickerMap;
	}

}
