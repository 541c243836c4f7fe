/*
 * Shows a header image picked by the "id" extra and a horizontal strip of five thumbnails picked
 * by the "itemId" extra; clicking a thumbnail opens PlayVideoDetail with the thumbnail index and a
 * video id mapped from itemId. onCreate reads the extras, initData then chooses the normal and
 * focused drawable arrays, and initView inflates one item per image, tagging each with its index.
 * Focus changes swap between the normal and focused drawable at the same index and scroll the
 * strip to an end for the first and last items, while onKeyDown shifts focusability along the list
 * on D-pad left and right before default handling.
 */
package com.selvilix.cruiseteach;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selvilix.activity.customview.CustomHorizontalScrollView;
import com.selvilix.ledongym.R;
import com.selvilix.utils.DataStorageUtils;
import com.selvilix.video.PlayVideoDetail;

import java.util.ArrayList;
import java.util.List;

public class TeachDetailActivity extends Activity implements
		View.OnFocusChangeListener {
	private LayoutInflater mInflater;
	private LinearLayout mGallery;
	private DataStorageUtils helper;

	/**
	 * Parallel with imgFocus: the same index is the same thumbnail in its plain and focused look.
	 * initView needs them set, which initData does only for itemId 0 to 6.
	 */
	private int[] imgIds;
	private int[] imgFocus;
	/**
	 * Indexed by the "id" extra, so that value must be 0 to 4.
	 */
	private int[] imgRes = { 
			R.drawable.toachres1, R.drawable.toachres2,
			R.drawable.toachres3, R.drawable.toachres4, R.drawable.toachres5 };
	private int intentId;
	private int itemId;
	/**
	 * Thumbnail ImageViews in strip order; onKeyDown moves focusability by index in this list.
	 */
	private List<View> list = new ArrayList<View>();

	private ImageView teach_toach_imageView;
	private CustomHorizontalScrollView toachteachvideo_scrollview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teach_detail_old);
		mInflater = LayoutInflater.from(this);

		toachteachvideo_scrollview = (CustomHorizontalScrollView) findViewById(R.id.toachteachvideo_scrollview);
		// Extras must be present; Bundle.getInt returns 0 for a missing key.
		intentId = getIntent().getExtras().getInt("id");
		itemId = getIntent().getExtras().getInt("itemId");
		teach_toach_imageView = (ImageView) findViewById(R.id.teach_toach_imageView);
		teach_toach_imageView.setImageResource(imgRes[intentId]);

		helper = new DataStorageUtils(getApplicationContext());

		// initData must run before initView, which reads imgIds.length.
		initData();
		initView();

	}

	private void initData() {
		if (itemId == 1) {
			imgIds = new int[] {
					R.drawable.manvideo1, R.drawable.manvideo2,
					R.drawable.manvideo3, R.drawable.manvideo4, R.drawable.manvideo5 };
			imgFocus = new int[] {
					R.drawable.manvideo1choosed,
					R.drawable.manvideo2choosed,
					R.drawable.manvideo3choosed, R.drawable.manvideo4choosed, R.drawable.manvideo5choosed };
		}
		else if (itemId == 0) {
			imgIds = new int[] {
					R.drawable.itemvideo1, R.drawable.itemvideo2,
					R.drawable.itemvideo3, R.drawable.itemvideo4, R.drawable.itemvideo5 };
			imgFocus = new int[] {
					R.drawable.itemvideo1choosed, 
					R.drawable.itemvideo2choosed,
					R.drawable.itemvideo3choosed, R.drawable.itemvideo4choosed, R.drawable.itemvideo5choosed };
		}
		else if (itemId == 2) {
			imgIds = new int[] {
					R.drawable.itemvideo81, R.drawable.itemvideo82,
					R.drawable.itemvideo83, R.drawable.itemvideo84, R.drawable.itemvideo85 };
			imgFocus = new int[] {
					R.drawable.itemvideo81choosed,
					R.drawable.itemvideo82choosed,
					R.drawable.itemvideo83choosed, R.drawable.itemvideo84choosed, R.drawable.itemvideo85choosed };
		}
		else if (itemId == 3) {
			imgIds = new int[] {
					R.drawable.itemvideo91, R.drawable.itemvideo92,
					R.drawable.itemvideo93, R.drawable.itemvideo94, R.drawable.itemvideo95 };
			imgFocus = new int[] {
					R.drawable.itemvideo91choosed,
					R.drawable.itemvideo92choosed,
					R.drawable.itemvideo93choosed, R.drawable.itemvideo94choosed, R.drawable.itemvideo95choosed };
		}
		else if (itemId == 4) {
			imgIds = new int[] {
					R.drawable.itemvideo51, R.drawable.itemvideo52,
					R.drawable.itemvideo53, R.drawable.itemvideo54, R.drawable.itemvideo55 };
			imgFocus = new int[] {
					R.drawable.itemvideo51choosed,
					R.drawable.itemvideo52choosed,
					R.drawable.itemvideo53choosed, R.drawable.itemvideo54choosed, R.drawable.itemvideo55choosed };
		}
		else if (itemId == 5) {
			imgIds = new int[] {
					R.drawable.itemvideo61, R.drawable.itemvideo62,
					R.drawable.itemvideo63, R.drawable.itemvideo64, R.drawable.itemvideo65 };
			imgFocus = new int[] {
					R.drawable.itemvideo61choosed,
					R.drawable.itemvideo62choosed,
					R.drawable.itemvideo63choosed, R.drawable.itemvideo64choosed, R.drawable.itemvideo65choosed };
		}
		else if (itemId == 6) {
			imgIds = new int[] {
					R.drawable.itemvideo71, R.drawable.itemvideo72,
					R.drawable.itemvideo73, R.drawable.itemvideo74, R.drawable.itemvideo75 };
			imgFocus = new int[] {
					R.drawable.itemvideo71choosed, 
					R.drawable.itemvideo72choosed,
					R.drawable.itemvideo73choosed, R.drawable.itemvideo74choosed, R.drawable.itemvideo75choosed };
		}
	}

	private void initView() {
		mGallery = (LinearLayout) findViewById(R.id.id_horizontalview);
		for (int i = 0; i < imgIds.length; i++) {
			View view = mInflater.inflate(R.layout.toachteachvideo_item,
					mGallery, false);
			ImageView img = (ImageView) view
					.findViewById(R.id.toachteachvideo_image);
			img.setImageResource(imgIds[i]);
			// The tag is the strip index, sent as "subId" on click and used by onFocusChange to
			// pick drawables.
			img.setTag(i);
			final int imgId = imgIds[i];
			img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(TeachDetailActivity.this, PlayVideoDetail.class);
					Bundle bundle = new Bundle();
					bundle.putInt("typeId", 1);
					bundle.putInt("videoType", 2);
					bundle.putInt("subId", (Integer) v.getTag());
					// itemId maps to videoId as 0 to 1, 1 to 2, then 2 to 7, 3 to 8, up to 6 to
					// 11; any other itemId puts no videoId.
					if (itemId == 1) {
						bundle.putInt("videoId", 2);
					}
					else if (itemId == 0) {
						bundle.putInt("videoId", 1);
					}
					else if (itemId == 2) {
						bundle.putInt("videoId", 7);
					}
					else if (itemId == 3) {
						bundle.putInt("videoId", 8);
					}
					else if (itemId == 4) {
						bundle.putInt("videoId", 9);
					}
					else if (itemId == 5) {
						bundle.putInt("videoId", 10);
					}
					else if (itemId == 6) {
						bundle.putInt("videoId", 11);
					}
					intent.putExtras(bundle);
					TeachDetailActivity.this.startActivity(intent);
				}

			});
			list.add(img);
			img.setOnFocusChangeListener(this);
			// Only the first thumbnail is explicitly made focusable here; onKeyDown later passes
			// focusability along.
			if (i == 0) {
				img.setFocusable(true);
			}
			mGallery.addView(view);

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Each requestFocus call tries to give that view focus and reports whether it took it. For
		// each i the code tries the first item, then item i, then the last; the first success
		// decides which item's focusability shifts, and the loop stops. Right from index k clears
		// k and sets k+1 focusable, left sets k-1; the fixed indexes 1 and size-2 rely on the
		// strip holding at least two items, and initView adds five.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(0).requestFocus()) {
				if (KeyEvent.KEYCODE_DPAD_RIGHT == keyCode) {
					list.get(0).setFocusable(false);
					list.get(1).setFocusable(true);
				}
				break;
			} else if (list.get(i).requestFocus()) {
				if (KeyEvent.KEYCODE_DPAD_LEFT == keyCode) {
					list.get(i).setFocusable(false);
					list.get(i - 1).setFocusable(true);
				}
				if (KeyEvent.KEYCODE_DPAD_RIGHT == keyCode) {
					list.get(i).setFocusable(false);
					list.get(i + 1).setFocusable(true);

				}
				break;
			}
			if (list.get(list.size() - 1).requestFocus()) {
				if (KeyEvent.KEYCODE_DPAD_LEFT == keyCode) {
					list.get(list.size() - 1).setFocusable(false);
					list.get(list.size() - 2).setFocusable(true);
				}
				break;
			}
		}
		// Default key handling runs after focusability has been shifted.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Index 0 scrolls the strip to its start and index 4 to its far right and bottom.
		if ((Integer) v.getTag() == 0) {
			toachteachvideo_scrollview.scrollTo(0, 0);
		}
		if ((Integer) v.getTag() == 4) {
			toachteachvideo_scrollview.scrollTo(mGallery.getRight(),
					mGallery.getBottom());
		}
		// Example: under itemId 0, tag 2 shows itemvideo3choosed while focused and itemvideo3
		// otherwise.
		int i = (Integer) ((ImageView) v).getTag();
		if (hasFocus) {
			((ImageView) v).setImageResource(imgFocus[i]);
		} else {
			((ImageView) v).setImageResource(imgIds[i]);
		}
	}
}
