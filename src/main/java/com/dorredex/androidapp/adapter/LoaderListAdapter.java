/*
 * Backs a list view of download entries: the list given to the constructor is sorted in place and
 * sorted again on each notifyDataSetChanged. Each row shows name, singer and a status line built
 * from the entry's state. Rows alternate between two background colours read once from resources,
 * and row views are recycled with their child lookups cached in a tag holder.
 */
package com.dorredex.androidapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorredex.androidapp.R;
import com.dorredex.androidapp.down.DownLoadInfo;

import java.util.Collections;
import java.util.List;

public class LoaderListAdapter extends BaseAdapter
{
	public static final String PER = "%";
	private int light;
	private int dark;

	public LoaderListAdapter(Context context,List<DownLoadInfo> data2)
	{
		light = context.getResources().getColor(R.color.white);
		dark = context.getResources().getColor(R.color.playlist_item_dark);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		data = data2;
		// Collections.sort reorders the caller's own list, so DownLoadInfo must be Comparable and
		// the caller sees the new order too.
		Collections.sort(data);
	}

	@Override
	public void notifyDataSetChanged()
	{
		// Sorting before the super call makes the list redraw in sorted order after entries are
		// added or change state.
		Collections.sort(data);
		super.notifyDataSetChanged();
	}
	
	private List<DownLoadInfo> data;
	private LayoutInflater mInflater;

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
			view = mInflater.inflate(R.layout.loader_list_item, null);
			h = new Holder();
			h.findView(view);
			view.setTag(h);
		} else
		{
			h = (Holder) view.getTag();
		}
		
		h.setView(getItem(position));
		// Even positions get the dark colour and odd ones white, so position 0 is dark.
		h.root.setBackgroundColor(position%2==0?dark:light);
		return view;
	}

	private class Holder
	{
		TextView name;
		View root;
		TextView singer;
		TextView process;
		ProgressBar bar;

		public void findView(View v)
		{
			root = v.findViewById(R.id.root);
			name = (TextView) v.findViewById(R.id.loader_item_name);
			process = (TextView) v.findViewById(R.id.loader_item_proscess);
			singer= (TextView) v.findViewById(R.id.loader_item_singer);
			bar = (ProgressBar) v.findViewById(R.id.progressBar1);
		}

		public void setView(DownLoadInfo info)
		{
			name.setText(info.getName());
			singer.setText(info.getSinger());
			StringBuffer sb = new StringBuffer();
			// The bar is hidden first so a recycled row that last showed a loading entry does not
			// keep it; only the loading case shows it again.
			bar.setVisibility(View.GONE);
			switch (info.getStatus())
			{
			case DownLoadInfo.STATUS_ERROR:
				sb.append("下载失败,请重试");
				break;
			case DownLoadInfo.STATUS_LOADING:
				bar.setVisibility(View.VISIBLE);
				// Integer percentage of the download, multiplied before dividing; for example 350
				// complete of 1000 gives 35000 / 1000 = 35, shown as 35%.
				int process=info.getComplete()*100/info.getSize();
				bar.setProgress(process);
				sb.append(process).append(PER);
				break;
			case DownLoadInfo.STATUS_DONE:
				sb.append("下载完成");
				break;
			}
			process.setText(new String(sb));
		}
	}

}
