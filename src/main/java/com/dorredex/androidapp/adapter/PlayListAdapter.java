/*
 * Backs the play list view. Each row shows a track name, a singer line, and either its 1-based
 * position number or, for the track the application reports as playing, a play or pause icon. The
 * current track and playing flag are read from the ShowApplication singleton on every bind, so
 * refreshing the list after a track or play-state change is what updates the icon. Rows alternate
 * background colours and reuse views through a tagged holder.
 */
package com.dorredex.androidapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorredex.androidapp.R;
import com.dorredex.androidapp.ShowApplication;
import com.dorredex.androidapp.music.Music;

import java.util.List;

public class PlayListAdapter extends BaseAdapter
{
	public static final String PER = "%";
	private int light;
	private int dark;

	public PlayListAdapter(Context context, List<Music> data2)
	{
		light = context.getResources().getColor(R.color.white);
		dark = context.getResources().getColor(R.color.playlist_item_dark);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		data = data2;
	}

	private List<Music> data;
	private LayoutInflater mInflater;

	@Override
	public int getCount()
	{
		return data == null ? 0 : data.size();
	}

	@Override
	public Music getItem(int position)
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
			view = mInflater.inflate(R.layout.play_list_item, null);
			h = new Holder();
			h.findView(view);
			view.setTag(h);
		} else
		{
			h = (Holder) view.getTag();
		}

		h.setView(getItem(position), position);
		return view;
	}

	private class Holder
	{
		TextView name;
		TextView no;
		ImageView ic;
		View root;
		TextView process;

		public void findView(View v)
		{
			root = v.findViewById(R.id.root);
			name = (TextView) v.findViewById(R.id.loader_item_name);
			no = (TextView) v.findViewById(R.id.loader_item_no);
			ic = (ImageView) v.findViewById(R.id.loader_item_ic);
			process = (TextView) v.findViewById(R.id.loader_item_proscess);
		}

		public void setView(Music info, int position)
		{
			name.setText(info.getName());
			process.setText("--" + info.getSinger());
			// With no current track the id compared against is 0, so no row is marked unless a
			// Music has id 0.
			int id=ShowApplication.getInstance().getPlayMusic()==null?0:ShowApplication.getInstance().getPlayMusic().getId();
			if (info.getId() == id)
			{
				// Both views are set in each branch because a recycled row may come from the other
				// branch.
				no.setVisibility(View.INVISIBLE);
				ic.setVisibility(View.VISIBLE);
				ic.setImageResource(ShowApplication.getInstance().isPlaying()?R.drawable.list_play:R.drawable.list_pause);
			} else
			{
				ic.setVisibility(View.INVISIBLE);
				no.setVisibility(View.VISIBLE);
				// Position 0 is shown as 1, position 4 as 5.
				no.setText("" + (position + 1));
			}
			root.setBackgroundColor(position % 2 == 0 ? dark : light);
		}
	}

}
