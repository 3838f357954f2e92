/*
 * Lets the user pick one of six week ranges listed for a month and hands the choice to the host
 * activity, which must implement WeekInterface. onViewCreated first sets the shown month and year
 * from the device date. Then init_weeks_buttons fills the buttons, because their texts come from
 * getFirstDayofWeek for that month and year. The minus and plus buttons step selectedMonth and
 * current_year_int across year ends and refresh both the label and the six buttons. onClick passes
 * the tapped button's tag together with the shown month and year, then closes the dialog.
 */
package com.garvovex.nextgen.presentation.history.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garvovex.nextgen.R;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * DialogWeekCalendarFragment is dialog box to select a week
 */
public class DialogWeekCalendarFragment extends DialogFragment implements View.OnClickListener {

    private ImageButton imageButton_month_minus;
    private ImageButton imageButton_month_plus;

    private TextView textView_dialog_month;
    /**
     * This holds today's month name and is used only for the label shown when the dialog opens.
     */
    private String aux_week_view;
    /**
     * This is the year of the month shown. It changes when month navigation wraps past December or
     * January.
     */
    private int current_year_int;
    /**
     * This is the Calendar month index of the month shown. The wrap-around in the two navigation
     * buttons keeps it between January and December.
     */
    private int selectedMonth;

    //week buttons
    private Button button_dlg_week_1;
    private Button button_dlg_week_2;
    private Button button_dlg_week_3;
    private Button button_dlg_week_4;
    private Button button_dlg_week_5;
    private Button button_dlg_week_6;

    /**
     * @param param1 Parameter 1.
     * @return A new instance of fragment DialogWeekCalendarFragment.
     */
    public static DialogWeekCalendarFragment newInstance(String param1) {
        DialogWeekCalendarFragment fragment = new DialogWeekCalendarFragment();
        Bundle args = new Bundle();
        args.putString("title", param1);
        fragment.setArguments(args);

        return fragment;
    }

    public DialogWeekCalendarFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.dialog_week, container);
        return v;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        imageButton_month_minus = (ImageButton)view.findViewById(R.id.imageButton_month_minus);
        imageButton_month_plus = (ImageButton)view.findViewById(R.id.imageButton_month_plus);
        textView_dialog_month = (TextView)view.findViewById(R.id.textView_dialog_month);

        //set title for the dialog
        String title = getArguments().getString("title", "Select Month");
        getDialog().setTitle(title);

        //month
        final Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        current_year_int = calendar.get(Calendar.YEAR);
        selectedMonth = calendar.get(Calendar.MONTH); //0 index basis

        final Date today_date = calendar.getTime();
        // Month names come from the default locale, both here and in the DateFormatSymbols labels
        // set by the navigation buttons.
        SimpleDateFormat month_name = new SimpleDateFormat("MMMM");

        aux_week_view = month_name.format(today_date);
        textView_dialog_month.setText(aux_week_view + " "+String.valueOf(current_year_int));

        imageButton_month_minus.setOnClickListener(view1 -> {

            // From January the month wraps to December and the year drops by one. From any other
            // month only the month moves.
            if(selectedMonth > Calendar.JANUARY){
                selectedMonth --;
            }else{
                Log.v("going -", "going behind one year...");
                selectedMonth = Calendar.DECEMBER;
                current_year_int--;
            }

            //update weeks
            ArrayList<String> aux_1 = DialogWeekCalendarFragment.getFirstDayofWeek(selectedMonth, current_year_int);
            // Only the first six of the twelve ranges are shown, one per button. The button fields
            // are assigned by init_weeks_buttons, which runs before any tap.
            button_dlg_week_1.setText(aux_1.get(0));
            button_dlg_week_2.setText(aux_1.get(1));
            button_dlg_week_3.setText(aux_1.get(2));
            button_dlg_week_4.setText(aux_1.get(3));
            button_dlg_week_5.setText(aux_1.get(4));
            button_dlg_week_6.setText(aux_1.get(5));

            textView_dialog_month.setText(new DateFormatSymbols().getMonths()[selectedMonth] + " "+String.valueOf(current_year_int));

        });

        imageButton_month_plus.setOnClickListener(view12 -> {
            Calendar currentDate = Calendar.getInstance();
            int current_year = currentDate.get(Calendar.YEAR);

            Log.d("CURRENT YEAR IS ", String.valueOf(current_year));


            // From December the month wraps to January and the year rises by one. There is no
            // upper bound, so months after the current one can be shown.
            if(selectedMonth < Calendar.DECEMBER){
                selectedMonth ++;
            }else{
                selectedMonth = Calendar.JANUARY;
                current_year_int++;
                Log.v("going over", "going over one year");
            }

            //update weeks
            ArrayList<String> aux_1 = DialogWeekCalendarFragment.getFirstDayofWeek(selectedMonth, current_year_int);
            button_dlg_week_1.setText(aux_1.get(0));
            button_dlg_week_2.setText(aux_1.get(1));
            button_dlg_week_3.setText(aux_1.get(2));
            button_dlg_week_4.setText(aux_1.get(3));
            button_dlg_week_5.setText(aux_1.get(4));
            button_dlg_week_6.setText(aux_1.get(5));

            textView_dialog_month.setText(new DateFormatSymbols().getMonths()[selectedMonth] + " "+String.valueOf(current_year_int));

        });


        //init week buttons
        init_weeks_buttons(view);
    }

    /**
     * Must be called after selectedMonth and current_year_int are set, because it reads them. It
     * finds the six week buttons, routes their clicks to onClick, and labels them with entries 0
     * to 5 of getFirstDayofWeek.
     */
    private void init_weeks_buttons(View view){
        button_dlg_week_1 = (Button)view.findViewById(R.id.button_dlg_week_1);
        button_dlg_week_2 = (Button)view.findViewById(R.id.button_dlg_week_2);
        button_dlg_week_3 = (Button)view.findViewById(R.id.button_dlg_week_3);
        button_dlg_week_4 = (Button)view.findViewById(R.id.button_dlg_week_4);
        button_dlg_week_5 = (Button)view.findViewById(R.id.button_dlg_week_5);
        button_dlg_week_6 = (Button)view.findViewById(R.id.button_dlg_week_6);

        //add event on the click
        button_dlg_week_1.setOnClickListener(this);
        button_dlg_week_2.setOnClickListener(this);
        button_dlg_week_3.setOnClickListener(this);
        button_dlg_week_4.setOnClickListener(this);
        button_dlg_week_5.setOnClickListener(this);
        button_dlg_week_6.setOnClickListener(this);

        //now update the button texts
        ArrayList<String> aux = DialogWeekCalendarFragment.getFirstDayofWeek(selectedMonth, current_year_int);

        button_dlg_week_1.setText(aux.get(0));
        button_dlg_week_2.setText(aux.get(1));
        button_dlg_week_3.setText(aux.get(2));
        button_dlg_week_4.setText(aux.get(3));
        button_dlg_week_5.setText(aux.get(4));
        button_dlg_week_6.setText(aux.get(5));

    }

    @Override
    public void onClick(View v) {
        // This throws ClassCastException if the host activity does not implement WeekInterface.
        WeekInterface weekInterface = (WeekInterface)getActivity();

        // Sends the button's tag with the month and year shown; getFirstDayofWeek(month, year)
        // gives the range at that tag.
        weekInterface.onWeekSelected(String.valueOf(v.getTag()), selectedMonth, current_year_int);
        this.dismiss();
    }

    /**
     * The host activity implements this. week is the tapped button's tag as a string, month is
     * 0-based, and year is the full year.
     */
    public interface WeekInterface{
        void onWeekSelected(String week, int month, int year);
    }

    /**
     * given a month (0-11) returns week ranges that start on a sunday
     *
     * @param month integer month (0-11)
     * @param year full integer year
     * @return  an array with all the weeks
     */
    public static ArrayList<String> getFirstDayofWeek(int month, int year){
        ArrayList<String> result = new ArrayList<>();

        SimpleDateFormat format = new SimpleDateFormat("MMMM d");
        // get a calendar instance, which defaults to "now"
        Calendar calendar = Calendar.getInstance();
        // All three fields are set before any get, so the date resolves to the 1st of the given
        // month and year whatever today's day is. The time of day stays that of now.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.YEAR, year);

        // get the day of the week of that date
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

        // now loop forwards until a Sunday is found.
        while(dayOfWeek != Calendar.SUNDAY) {
            // This repeats at most six times and ends on the first Sunday on or after the 1st.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        }
        // Stepping back two weeks makes the list start before the month's first Sunday. If the 1st
        // is a Wednesday, the loop stops on the 5th, and this step lands on the 21st of a 30-day
        // previous month. The first three ranges then read 21 to 27, 28 to 4, and 5 to 11.
        calendar.add(Calendar.DAY_OF_MONTH, -14);
        String week_start = format.format(calendar.getTime());

        // Six days after a Sunday is the Saturday that closes the range.
        calendar.add(Calendar.DAY_OF_MONTH, 6);
        String week_end = format.format(calendar.getTime());

        // Moving to the next Sunday before the next range starts keeps the ranges back to back,
        // without gaps or overlap.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        result.add(week_start+ " - "+week_end);

        week_start = format.format(calendar.getTime());
        //advance one week
        calendar.add(Calendar.DAY_OF_MONTH, 6);
        week_end = format.format(calendar.getTime());
        calendar.add(Calendar.DAY_OF_MONTH, 1);

        result.add(week_start+ " - "+week_end);


        //add ten more consecutive weeks
        for(int i = 0; i < 10; i++ ){

            // These ten ranges, on top of the two above, make twelve in all.
            week_start = format.format(calendar.getTime());
            //advance one week
            calendar.add(Calendar.DAY_OF_MONTH, 6);
            week_end = format.format(calendar.getTime());
            calendar.add(Calendar.DAY_OF_MONTH, 1);

            result.add(week_start+ " - "+week_end);

        }

        // Returns twelve strings shaped "MMMM d - MMMM d", and the callers here read indices 0 to
        // 5.
        return result;
    }
}
