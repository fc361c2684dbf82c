/*
 * Backs a list of channel names, showing each name with a cover image that the image loader
 * fetches from a URL CoverUrls builds from the name. setChannels only replaces the list, so the
 * caller calls notifyDataSetChanged for rows to update.
 */
package com.lanlevan.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.free.download.mp3.music.player.R;
import com.lanlevan.AppApplication;
import com.lanlevan.data.CoverUrls;

import java.util.List;

public class ChannelAdapter extends BaseAdapter{
	private Context context = null;
	private List<String> channels = null;
	
	public ChannelAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Returns null instead of failing when the list is null or the position is out of range; the
	 * error is only printed.
	 */
	public String getChannel(int position){
		String channel = null;
		try {
			channel = channels.get(position);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return channel;
	}
	
	public void setChannels(List<String> channels){
		this.channels = channels;
	}
	
	@Override
	public int getCount() {
		// A null list counts as zero rows, so the adapter can be attached before setChannels is
		// called.
		return channels != null && !channels.isEmpty() ? channels.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getChannel(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChannelViewHolder holder = null;
		View itemView = convertView;
		// Each row is inflated once and its views are cached in the tag. A recycled row reuses
		// that holder and only rebinds its text and image.
		if(itemView == null) {
			itemView = LayoutInflater.from(context).inflate(R.layout.channel_item, null);
			holder = new ChannelViewHolder();
			holder.nameView = (TextView) itemView.findViewById(util.lockscreen.R.id.text);
			holder.imageView = (ImageView)itemView.findViewById(util.lockscreen.R.id.image);
			itemView.setTag(holder);
		} else {
			holder = (ChannelViewHolder) itemView.getTag();
		}
		
		
		String channel = channels.get(position);
		holder.nameView.setText(channel);
		ImageLoader.getInstance().displayImage(CoverUrls.getCoverUrl(channel), holder.imageView, AppApplication.displayOptions);
		return itemView;
	}
	
	static class ChannelViewHolder {
		TextView nameView;	
		ImageView imageView;
	}
}
