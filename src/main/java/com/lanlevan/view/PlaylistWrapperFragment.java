/*
 * Hosts two pages in a pager, the playlist list at index 0 and one playlist's tracks at index 1,
 * and relays state between them. The tracks page reads the public playlist field when it is shown.
 * Results of activities started through this fragment go to the tracks page. Both page fragments
 * are made in onCreate and handed out by the pager adapter; after a recreate, the adapter swaps in
 * the restored ones so the fragments list points at the live pages.
 */
package com.lanlevan.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.free.download.mp3.music.player.R;
import com.lanlevan.model.PlaylistItem;
import com.util.HackViewPager;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class PlaylistWrapperFragment extends Fragment{
	public HackViewPager viewPager;
	public List<Fragment> fragments = null;
	public PlaylistItem playlist = null;
	
	/**
	 * Casts index 1 to PlaylistTracksFragment, so the page order set in onCreate must not change.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		((PlaylistTracksFragment)fragments.get(1)).handleActivityResult(requestCode, resultCode, data);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragments = new ArrayList<Fragment>();
		fragments.add(new PlaylistsFragment());
		fragments.add(new PlaylistTracksFragment());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.playlist_wrapper, container, false);
		viewPager = (HackViewPager) rootView.findViewById(R.id.viewPager);
		viewPager.setSlipping(false);
		// A limit equal to the page count keeps both pages alive while the other one is shown.
		viewPager.setOffscreenPageLimit(fragments.size());
		viewPager.setOnPageChangeListener(new PageChangeListener());
		viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager()));
		return rootView;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// On becoming visible, reloads whichever page is current: the playlist list at index 0, or
		// the chosen playlist's tracks at index 1 when one is set.
		if(isVisibleToUser && viewPager != null && fragments != null){
			if(viewPager.getCurrentItem() == 0){
				((PlaylistsFragment)fragments.get(0)).reloadPlaylists();
			}else if(viewPager.getCurrentItem() == 1){
				if(playlist != null){
					((PlaylistTracksFragment)fragments.get(1)).setPlaylist(playlist);				
				}
			}
		}

	}
	
	private class TabPagerAdapter extends FragmentPagerAdapter
	{

		public TabPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public int getCount()
		{
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position)
		{
			return fragments.get(position);
		}

		/**
		 * After the activity is recreated the pager reattaches the restored pages without calling
		 * getItem, so those take the places of the ones made in onCreate.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			fragments.set(position, fragment);
			return fragment;
		}
	}
	
	private class PageChangeListener implements ViewPager.OnPageChangeListener
	{

		@Override
		public void onPageScrollStateChanged(int state)
		{
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
		}

		@Override
		public void onPageSelected(int position)
		{
			viewPager.setCurrentItem(position);
		}

	}

}
