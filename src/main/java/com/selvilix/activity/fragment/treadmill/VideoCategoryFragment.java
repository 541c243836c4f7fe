/*
 * Shows three category images, each of which opens VideoListFragment in a child container with a
 * typeId of 1, 2 or 3. The static MineApplication.u_id acts as a flag, so only the first tap takes
 * effect until this fragment is destroyed. On detach it clears the platform Fragment's private
 * child fragment manager field by reflection.
 */
package com.selvilix.activity.fragment.treadmill;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selvilix.activity.base.FoudationFragment;
import com.selvilix.application.MineApplication;
import com.selvilix.ledongym.R;

import java.lang.reflect.Field;

public class VideoCategoryFragment extends FoudationFragment implements View.OnClickListener{
	
	private FragmentTransaction transaction;
	private VideoListFragment   listFragment;
	private ImageView           loseWeightView,
	                            niceBodyView,
	                            muscleView;
		
	
	private void initViews(View rootView){
		this.loseWeightView = (ImageView)rootView.findViewById(R.id.video_loseWeight);
		// The tag becomes the typeId argument. onClick casts it to Integer, so each tag must stay
		// an int.
		this.loseWeightView.setTag(1);
		this.loseWeightView.setOnClickListener(this);
		this.niceBodyView   = (ImageView)rootView.findViewById(R.id.video_niceBody);
		this.niceBodyView.setTag(2);
		this.niceBodyView.setOnClickListener(this);
		this.muscleView     = (ImageView)rootView.findViewById(R.id.video_musleExercise);
		this.muscleView.setTag(3);
		this.muscleView.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		// u_id is set to 1 once a list has been shown. Further taps are ignored until onDestroy
		// sets it back to 0.
		if (MineApplication.u_id != 1) {
			transaction = getChildFragmentManager().beginTransaction();             //获取子fragment组件
			// One VideoListFragment instance is created lazily and reused, with its arguments
			// replaced.
			if (listFragment == null) {
				listFragment = new VideoListFragment();
			}
			Bundle arguments = new Bundle();                                       //传递参数
			arguments.putInt("typeId", (Integer) v.getTag());    
			listFragment.setArguments(arguments);
			transaction.replace(R.id.fragment_container, listFragment);
			transaction.commit();
			MineApplication.u_id = 1;
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.fragment_toachvideo,container, false);
		this.initViews(rootView);
		return rootView;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		MineApplication.u_id = 0;
	}
	
	 @Override
	public void onDetach() {                                                               //管理fragment实例
	     super.onDetach();

	     try {
	         // If the field does not exist on the running platform, the checked exception is
	         // rethrown unchecked and detach fails.
	         Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
	         childFragmentManager.setAccessible(true);
	         childFragmentManager.set(this, null);

	     } catch (NoSuchFieldException e) {
	         throw new RuntimeException(e);
	     } catch (IllegalAccessException e) {
	         throw new RuntimeException(e);
	     }

	 }
}
