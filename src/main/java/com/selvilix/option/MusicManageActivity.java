/*
 * Lists song names from the songName string array resource through MusicManageAdapter, each
 * labelled with its 1-based position. Tapping a row toggles a marker image on it. onCreate reads
 * the array, then initView fills data and builds the adapter from it, then the adapter is
 * attached; setAdapter needs that order. The click handler keeps the last tapped row's marker view
 * and position in img and decideId, so tapping another row hides the previous marker.
 */
package com.selvilix.option;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.selvilix.adapter.MusicManageAdapter;
import com.selvilix.entity.MusicManageEntity;
import com.selvilix.ledongym.R;

import java.util.ArrayList;
import java.util.List;

public class MusicManageActivity extends Activity {

    private ListView music_manage_listView;
    private MusicManageAdapter adapter;
    private List<MusicManageEntity> data = new ArrayList<MusicManageEntity>();
    private ImageView img;
    /**
     * Position of the last tapped row. It is 0 before any tap.
     */
    private int decideId;
    private String[] songName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_manage);

        /**
         * 歌曲名称
         */
        songName = getResources().getStringArray(R.array.songName);

        initView();

        music_manage_listView.setAdapter(adapter);

        music_manage_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The previous marker is hidden only when a different row is tapped. Tapping the
                // same row falls through to the toggle below. Example: tap row 2 → its marker
                // shows. Tap row 5 → row 2's hides and row 5's shows. Tap row 5 again → it hides.
                if (img != null) {
                    if (decideId != position) {
                        img.setVisibility(View.INVISIBLE);
                    }
                }
                // img and decideId change only for LinearLayout rows. For any other view, the
                // previous ones are kept.
                if (view instanceof LinearLayout) {
                    LinearLayout linearLayout = (LinearLayout) view;
                    img = (ImageView) linearLayout.findViewById(R.id.musicmanage_choosestate);
                    if (img.getVisibility() == View.INVISIBLE) {
                        img.setVisibility(View.VISIBLE);
                    } else if (img.getVisibility() == View.VISIBLE) {
                        img.setVisibility(View.INVISIBLE);
                    }
                    decideId = position;
                }
            }
        });

    }

    private void initView() {
        // Labels are 1-based: index 0 becomes "曲目1", index 4 becomes "曲目5".
        for (int i = 0; i < songName.length; i++) {
            MusicManageEntity entity = new MusicManageEntity();
            entity.setRank("曲目" + (i + 1));
            entity.setSong(songName[i]);
            data.add(entity);
        }
        music_manage_listView = (ListView) this.findViewById(R.id.music_manage_listView);

        adapter = new MusicManageAdapter(data, MusicManageActivity.this);

    }

}
