/*
 * Draws the highlight marker for a line chart. Each time a point is selected, refreshContent looks
 * up a timestamp in the shared TabHistoryView.timesArrayList at the entry's x index. It then shows
 * that time along with the data set label and the rounded value. The list must stay aligned with
 * the chart's x indices. The two offset methods place the marker centred above the point.
 */
package com.garvovex.nextgen.presentation.history;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.garvovex.nextgen.R;
import com.garvovex.nextgen.presentation.view.TabHistoryView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import timber.log.Timber;

public class CustomMarkerView extends MarkerView {

    private final LineChart mChart;
    private final TextView top_bargraph_date;
    private final TextView top_value;
    private ArrayList<Long> data = new ArrayList<>();

    public CustomMarkerView(Context context, int layoutResource, LineChart mchart) {
        super(context, layoutResource);
        mChart = mchart;
        top_bargraph_date = (TextView) findViewById(R.id.top_bargraph_value);
        top_value = (TextView) findViewById(R.id.top_text);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {

        data = TabHistoryView.timesArrayList;
        try{
            // hh is the hour 1-12, so noon displays as 12 with PM.
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM hh:mma");
            // Stored times are in seconds, and multiplying by 1000 gives the milliseconds Date
            // expects, so 1500000000 becomes 1500000000000.
            java.util.Date resultdate = new Date(data.get(e.getXIndex()) * 1000L);
            String stringDate = sdf.format(resultdate);
            top_value.setText(stringDate);
            // The label comes from the data set the highlight belongs to, and Math.round turns
            // 72.6 into 73.
            top_bargraph_date.setText(((LineData) mChart.getData()).getDataSetByIndex(highlight.getDataSetIndex()).getLabel() + " " + String.valueOf(Math.round(e.getVal())));

        }catch (Exception error){
            // Any failure, such as an index past the end of the list, is only logged, and both
            // text views keep their previous text.
            Timber.e(error.getMessage());
        }

    }

    @Override
    public int getXOffset(float xpos) {
        // this will center the marker-view horizontally
        return -(getWidth() / 2);
    }

    @Override
    public int getYOffset(float ypos) {
        // this will cause the marker-view to be above the selected value
        return -getHeight();
    }


}
