/*
 * Shows albums in a grid and passes taps on to the host. The host assigns albumList and the two
 * listeners. onCreateView inflates the layout and hands the list to init, which builds the adapter
 * once or swaps new data into the existing one. Back-button and album taps are only forwarded, so
 * nothing happens while the matching listener is null.
 */
package com.lanvozo.multiimageselector;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.lanvozo.multiimageselector.bean.Album;

import java.util.List;

public class AlbumListFragment extends Fragment {

	private GridView gridView;
	private TextView txt_back;
	private Activity activity;
	private AlbumListAdapter adapter;

	private View.OnClickListener onClickBackListener;
	private OnSelectedAlbumListener onSelectedAlbumListener;

	/**
	 * Must be assigned before the view is created, because onCreateView passes it straight to
	 * init.
	 */
	public List<Album> albumList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_album_list, container, false);
		gridView = (GridView) view.findViewById(R.id.gridview);
		txt_back = (TextView) view.findViewById(R.id.btn_back);
		activity = getActivity();

		txt_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onClickBackListener != null) onClickBackListener.onClick(v);
			}
		});

		init(albumList);

		return view;
	}


	public void setOnClickBackListener(View.OnClickListener listener) {
		this.onClickBackListener = listener;
	}


	public void setOnSelectedAlbumListener(OnSelectedAlbumListener listener) {
		this.onSelectedAlbumListener = listener;
	}

	/**
	 * Needs gridView and activity, so it works only once onCreateView has run; later calls reuse
	 * the adapter and refresh it with the new list.
	 */
	public void init(List<Album> albumList) {

		if (adapter == null) {
			adapter = new AlbumListAdapter(activity, albumList);
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (onSelectedAlbumListener != null) onSelectedAlbumListener.onSelectedAlbum((Album) adapter.getItem(position));
				}
			});
		} else {
			adapter.setData(albumList);
			adapter.notifyDataSetChanged();
		}
	}

	public interface OnSelectedAlbumListener {
		void onSelectedAlbum(Album floder);
	}

}
