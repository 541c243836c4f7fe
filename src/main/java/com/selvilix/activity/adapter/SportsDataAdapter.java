/*
 * Shows a workout history in which each row puts a month header with monthly totals above the
 * details of one session. Rows come from inflateViewHolder and are filled by bindItem. Whether a
 * row shows its header depends on the record just before it, so the list order decides the
 * grouping. The device type given to the constructor sets the label and icon on every row.
 * appendData adds records and rebinds the whole list.
 */
package com.selvilix.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvilix.activity.adapter.entity.SportsData;
import com.selvilix.ledongym.R;
import com.selvilix.utils.BitmapUtils;

import java.text.DecimalFormat;
import java.util.List;

public class SportsDataAdapter extends RecyclerView.Adapter {
    private List<SportsData> sportsData;
    private Context context;
    //设备类型
    private int type;
    /**
     * The list is kept by reference, so appendData adds into the caller's own list.
     */
    public SportsDataAdapter(List<SportsData> data, Context context,int type) {
       this.sportsData = data;
       this.context = context;
       this.type = type;
    }

    @Override
    public int getItemCount() {
        return sportsData == null ? 0 : sportsData.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((SportsViewHolder) viewHolder, position);
    }

    public void bindItem(final SportsViewHolder viewHolder, final int position) {
        // getItemCount already returns 0 for an empty list, so this guard only matters when
        // bindItem is called directly.
        if (sportsData.size() > 0) {
            final SportsData data = this.sportsData.get(position);
            // The first row always shows its header. Any later row hides its header when its Month
            // string ends with the previous record's Month, and shows it otherwise; the last row
            // gets the same test. For Month values "A", "A", "B" the headers are shown, hidden,
            // shown.
            if (position != 0) {
                if (position + 1 < sportsData.size()) {
                    if (sportsData.get(position).Month.endsWith(sportsData.get(position - 1).Month)) {
                        viewHolder.headerLayout.setVisibility(View.GONE);
                    }else {
                        viewHolder.headerLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (sportsData.get(position).Month.endsWith(sportsData.get(position - 1).Month)) {
                        viewHolder.headerLayout.setVisibility(View.GONE);
                    } else {
                        viewHolder.headerLayout.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                viewHolder.headerLayout.setVisibility(View.VISIBLE);
            }
            // The header shows the monthly totals that each record carries, adding kilometre and
            // km/h units; the time total is shown as given.
            viewHolder.dateText.setText(data.Month);
            viewHolder.distanceSummaryText.setText(data.Month_distance + "公里");
            viewHolder.speedSummaryText.setText(data.Month_spleed + "公里/小时");
            viewHolder.totalTimeText.setText(data.Month_sport_time);

            // The four header icons are decoded from resources on every bind.
            viewHolder.dateIcon.setImageBitmap(BitmapUtils.loadRawBitmap(context, R.drawable.data_riqi));
            viewHolder.distanceIcon.setImageBitmap(BitmapUtils.loadRawBitmap(context, R.drawable.imagjuli));
            viewHolder.speedIcon.setImageBitmap(BitmapUtils.loadRawBitmap(context, R.drawable.iamgsudu));
            viewHolder.timeIcon.setImageBitmap(BitmapUtils.loadRawBitmap(context, R.drawable.time1));
            // A default DecimalFormat follows the locale's number pattern, which usually groups
            // digits and keeps up to three fraction digits. In an English locale, a distance of
            // 1234.56789 shows as "1,234.568".
            DecimalFormat df = new DecimalFormat();
            double calc = Double.valueOf(data.distance);
            viewHolder.yearText.setText(data.begin_time);
            viewHolder.distanceText.setText(df.format(calc) + "公里");
            viewHolder.speedText.setText(data.spleed + "公里/小时");
            viewHolder.durationText.setText(data.sport_time);
            // The device label and icon depend only on the type passed to the adapter, not on the
            // record.
            if (type == 1) {
                viewHolder.deviceTypeText.setText("跑步机");
                viewHolder.deviceTypeIcon.setImageBitmap(BitmapUtils.loadRawBitmap(context, R.drawable.treadmill_model2));
            }else if(type == 2){
                viewHolder.deviceTypeText.setText("动感单车");
                viewHolder.deviceTypeIcon.setImageBitmap(BitmapUtils.loadRawBitmap(context, R.drawable.spinning_model3));
            }else if(type == 3){
                viewHolder.deviceTypeText.setText("椭圆机");
                viewHolder.deviceTypeIcon.setImageBitmap(BitmapUtils.loadRawBitmap(context, R.drawable.technogym_model2));
            }else {
                viewHolder.deviceTypeText.setText("动感单车");
                viewHolder.deviceTypeIcon.setImageBitmap(BitmapUtils.loadRawBitmap(context, R.drawable.spinning_model3));
            }
        }
    }

    /**
     * Calls notifyDataSetChanged rather than an insert range, so every visible row is bound again.
     * This also checks the header of the first appended row against the old last record.
     */
    public void appendData(List<SportsData> data){
        sportsData.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Looks up the header views and the session detail views once, when each row view is inflated.
     */
    public class SportsViewHolder extends RecyclerView.ViewHolder {
        private TextView yearText; //年
        private TextView distanceText; //路程
        private TextView speedText; //时速

        private TextView durationText; //时间

        private TextView distanceSummaryText;
        private TextView speedSummaryText;
        private TextView totalTimeText;
        private TextView dateText;

        private TextView deviceTypeText;

        private ImageView distanceIcon;
        private ImageView speedIcon;
        private ImageView timeIcon;

        private ImageView deviceTypeIcon;

        private ImageView dateIcon;

        /**
         * Shown or hidden on each bind by the header rule in bindItem.
         */
        private RelativeLayout headerLayout;
        private LinearLayout contentLayout;

        private View rootView;

        public SportsViewHolder(View rootView) {
            super(rootView);

            this.rootView = rootView;
            dateText = (TextView) rootView.findViewById(R.id.tv_grou_date);

            yearText = (TextView) rootView.findViewById(R.id.tv_nian);

            distanceText = (TextView) rootView.findViewById(R.id.tv_lucheng);
            speedText = (TextView) rootView.findViewById(R.id.tv_shisu);
            durationText = (TextView) rootView.findViewById(R.id.tv_shijian);
            deviceTypeText = (TextView) rootView.findViewById(R.id.tv_decieType);

            distanceSummaryText = (TextView) rootView.findViewById(R.id.tv_juli);
            speedSummaryText = (TextView) rootView.findViewById(R.id.tv_gonglisudu);
            totalTimeText = (TextView) rootView.findViewById(R.id.tv_time);

            headerLayout = (RelativeLayout) rootView.findViewById(R.id.rela_head);
            contentLayout = (LinearLayout) rootView.findViewById(R.id.lin_content);

            dateIcon = (ImageView) rootView.findViewById(R.id.imag_data);
            distanceIcon = (ImageView) rootView.findViewById(R.id.imag_julitupian);
            speedIcon = (ImageView) rootView.findViewById(R.id.imag_sudutupan);
            timeIcon = (ImageView) rootView.findViewById(R.id.imag_biao1);

            deviceTypeIcon = (ImageView) rootView.findViewById(R.id.iamg_deciveType);
        }
    }

    /**
     * Inflates the row without attaching it to parent. Focus changes on the root go to
     * focusChangeListener when it is non-null.
     */
    public SportsViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.adapter_testlistviewadapter, parent, false);
        rootView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(focusChangeListener != null)
                    focusChangeListener.onFocusChange(v,hasFocus);
            }
        });

        return new SportsViewHolder(rootView);
    }

    private View.OnFocusChangeListener focusChangeListener;


}
