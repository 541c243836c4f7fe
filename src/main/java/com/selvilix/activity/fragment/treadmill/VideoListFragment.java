/*
 * Lists five cover images for one training video category and opens the video screen when one is
 * tapped. onCreateView reads typeId from the arguments, then setupList chooses the image set,
 * fills the shared images list and attaches an ImageAdapter. It also adds a click listener that
 * forwards typeId and the tapped position.
 */
package com.selvilix.activity.fragment.treadmill;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.selvilix.activity.adapter.ImageAdapter;
import com.selvilix.activity.adapter.entity.ImgResourceId;
import com.selvilix.activity.base.FoudationFragment;
import com.selvilix.activity.mainpage.phone.VideoActivity;
import com.selvilix.ledongym.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoListFragment extends FoudationFragment
{
	private ImageAdapter adapter;
	/**
	 * Lives as long as the fragment instance, so it survives view re-creation; setupList only
	 * fills it when it is empty, so entries are not added twice.
	 */
	private List<ImgResourceId> images = new ArrayList<ImgResourceId>();
	private int typeId;
	private int[] imageIds;
	private ListView listView;

	private void setupList(View root)
	{
		listView = (ListView) root.findViewById(R.id.toachvideo_listView);
		// 通过typeId确定视频图片
		if (typeId == 1)
		{
			// Each of the three type values maps to five drawables, so list positions, and
			// therefore videoIds, run from 0 to 4.
			imageIds = new int[]
			{ R.drawable.lose_weight1, R.drawable.lose_weight2, R.drawable.lose_weight4,
					R.drawable.lose_weight5, R.drawable.lose_weight6 };
		}
		else if (typeId == 2)
		{
			imageIds = new int[]
			{ R.drawable.nice_body1, R.drawable.nice_body3, R.drawable.nice_body5,
					R.drawable.nice_body7, R.drawable.nice_body9 };
		}
		else if (typeId == 3)
		{
			imageIds = new int[]
			{ R.drawable.musle_exercise1, R.drawable.musle_exercise2, R.drawable.musle_exercise3,
					R.drawable.musle_exercise4, R.drawable.musle_exercise5 };
		}

		// Filled only once per fragment instance; a later onCreateView reuses the existing entries
		// with a new adapter.
		if (images.size() == 0)
		{
			for (int i = 0; i < imageIds.length; i++)
			{
				ImgResourceId image = new ImgResourceId();
				image.setImageId(imageIds[i]);
				images.add(image);
			}
		}

		adapter = new ImageAdapter(images, getActivity());
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long id)
			{
				// 视频播放的Activity
				Map<String, Object> param = new HashMap<String, Object>();
				// activityMark and intentId are fixed at 0 here; itemId carries the category and
				// videoId the list position, so tapping the first image sends videoId 0.
				param.put("activityMark", 0);
				param.put("intentId", 0);
				param.put("itemId", typeId);
				param.put("videoId", position); // 表示电影id
				activityPageChange(VideoActivity.class, param, false);

			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_child_toachvideo, container, false);
		typeId = getArguments().getInt("typeId");
		setupList(view);

		return view;
	}
}
