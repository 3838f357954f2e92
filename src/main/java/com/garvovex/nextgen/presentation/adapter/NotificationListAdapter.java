/*
 * Binds each notification Entity to a row with a colour-coded icon and background, a title/detail
 * description and a time field. Every bind also logs the entity and calls notify_server with the
 * row's object name. It also reads two entities from the hosting activity's database, so the
 * Context passed in must be a NotificationsActivity. Rows are recycled through convertView, so
 * each property that a branch changes is set again on every bind.
 */
package com.garvovex.nextgen.presentation.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.applicationSettings.NotificationsActivity;
import com.garvovex.nextgen.util.DUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class NotificationListAdapter extends BaseAdapter {
    private final Context mContext;
    /**
     * Holds the caller's list by reference, so getCount and getView see later changes to it once
     * the view is refreshed.
     */
    private List<Entity> data;
    private LayoutInflater inflater = null;


    public NotificationListAdapter(Context context, List<Entity> data) {
        super();
        this.data = data;
        mContext = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position index itself, not the Entity; the Entity is read from data in
        // getView.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        // Setting all the required variables
        if (convertView == null)
            row = inflater.inflate(R.layout.row_notifications, null);

        LinearLayout box = (LinearLayout) row.findViewById(R.id.linearLayout_notifications_container);
        ImageView icon = (ImageView) row.findViewById(R.id.imageView_notification_icon);
        TextView timeAgo = (TextView) row.findViewById(R.id.textView_notification_timeago);
        TextView description = (TextView) row.findViewById(R.id.textView_notification_description);
        // Only a freshly inflated row still has the layout's original text colours, so they are
        // saved in each view's tag here. The next two lines restore them on every bind, which
        // undoes the grey that the default MODE case puts on a recycled row.
        if (convertView == null) {
            timeAgo.setTag(timeAgo.getTextColors());
            description.setTag(description.getTextColors());
        }
        timeAgo.setTextColor((ColorStateList) timeAgo.getTag());
        description.setTextColor((ColorStateList) description.getTag());

        Entity pool = data.get(position);
        DUtils.logBanner(pool.getParams().toString() + " > " + pool.getObjectName());

        // Runs on every bind, so scrolling a row back into view repeats this update for that
        // entity.
        notify_server(pool.getObjectName());

        // The cast throws ClassCastException unless the adapter was built with a
        // NotificationsActivity as its Context.
        Entity EQPMSC = ((NotificationsActivity) mContext).getDB().getEntity("_5451");
        Entity GBUTTN = ((NotificationsActivity) mContext).getDB().getEntity("_C10C");
        String DATE = "";
        if(EQPMSC!=null && GBUTTN!=null) {
            String TIMZON = EQPMSC.getParamString("TIMZON");
            String MIN = GBUTTN.getParamString("MIN");
            String CLK24A = GBUTTN.getParamString("CLK24A");
            if (MIN != null && !MIN.equals("")) {
                // MIN must hold at least three comma-separated integers, such as "14,30,0". Fewer
                // parts throw ArrayIndexOutOfBoundsException, and non-numeric parts throw
                // NumberFormatException.
                String [] up = MIN.split(",");
                String hour = up[0];
                String minutes = up[1];
                String seconds = up[2];
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
                calendar.set(Calendar.MINUTE, Integer.parseInt(minutes));
                calendar.set(Calendar.SECOND, Integer.parseInt(seconds));

                long currentMIN = calendar.getTimeInMillis() / 1000;

                long TIME = new Long(pool.getParamString("TIME"));
                TIME *= 1000;

                Date date = new Date(TIME);
                SimpleDateFormat format = new SimpleDateFormat("MM/dd/yy hh:mma");
                DATE = format.format(date);
            }
        }

        DATE = "";
        timeAgo.setText(DATE);

        // "Heater:On" gives the title "Heater" and the detail "On". A value with no colon leaves
        // the detail empty, and any text after a second colon is dropped.
        String [] SNAME = pool.getParamString("SNAME").split(":");
        String title = SNAME.length > 0 ? SNAME[0] : "";
        String detail = SNAME.length > 1 ? SNAME[1] : "";
        description.setText(title + "\n " + detail);

        // "2" is passed as the fallback, which selects the blue info style; a non-numeric value
        // throws NumberFormatException.
        int MODE = Integer.valueOf(pool.getParamString("MODE", "2"));
        // 0 and 1 show the alert icon on red or pink, and 2 and 3 show the info icon on blue or
        // green. Any other value gets white with grey text.
        switch (MODE) {
            case 0: icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_alert));
                box.setBackground(mContext.getResources().getDrawable(R.drawable.shape_rounded_corners_red));
                break;
            case 1: icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_alert));
                box.setBackground(mContext.getResources().getDrawable(R.drawable.shape_rounded_corners_pink));
                break;
            case 2: icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_info));
                box.setBackground(mContext.getResources().getDrawable(R.drawable.shape_rounded_corners_blue));
                break;
            case 3: icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_info));
                box.setBackground(mContext.getResources().getDrawable(R.drawable.shape_rounded_corners_green));
                break;
            default:
                icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_info));
                box.setBackground(mContext.getResources().getDrawable(R.drawable.shape_rounded_corners_white));
                timeAgo.setTextColor(Color.parseColor("#555555"));
                description.setTextColor(Color.parseColor("#555555"));
                break;
        }

        return row;
    }

    /**
     * Builds a new Entity carrying only the given ID and hands it, with SHOMNU set to OFF, to
     * DUtils.setParamOnEntityHelper.
     */
    private void notify_server(String ID) {
        Entity e = new Entity(ID);
        DUtils.setParamOnEntityHelper(mContext, e, "SHOMNU", "OFF");
    }
}
