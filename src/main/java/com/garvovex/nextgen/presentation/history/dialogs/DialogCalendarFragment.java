/*
 * Lets the user pick either one day or a range of days and posts the choice as a
 * HistoryDateSelected event on the bus. onViewCreated takes the base month and day from the
 * controller clock entities in the host NextGenActivity's database. If those are absent, it falls
 * back to the device date. The calendar is limited to the span from one year ago up to that base
 * day. In single mode a tap posts the date and closes the dialog. In range mode the last seven
 * days are preselected, and the Set button posts the selection.
 */
package com.garvovex.nextgen.presentation.history.dialogs;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.bus.BusProvider;
import com.garvovex.nextgen.application.bus.events.HistoryDateSelected;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.NextGenActivity;
import com.squareup.timessquare.CalendarPickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import timber.log.Timber;

public class DialogCalendarFragment extends DialogFragment {


    private CalendarPickerView calendar_view;
    private Button button_cancel;
    private Button button_set;

    /**
     * These are filled from the comma-separated MIN and DAY values in onViewCreated. month and
     * dday stay null unless both values are present and non-empty.
     */
    private String hour, min, dday, sec, month, year, timezone;


    /**
     * @param param1 calendar title.
     * @param param2 mode single
     * @return A new instance of fragment DialogCalendarFragment.
     */
    public static DialogCalendarFragment newInstance(String param1, boolean param2) {
        DialogCalendarFragment fragment = new DialogCalendarFragment();
        Bundle args = new Bundle();
        args.putString("title", param1);
        args.putBoolean("isSingle", param2);


        fragment.setArguments(args);
        return fragment;
    }

    public DialogCalendarFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.dialog_calendar, container);

        return v;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        calendar_view = (CalendarPickerView)view.findViewById(R.id.calendar_view);
        button_cancel = (Button)view.findViewById(R.id.button_cancel);
        button_set = (Button)view.findViewById(R.id.button_set);


        //get time zone entity and corresponding time in _C10C
        Entity timezone_entity =  ((NextGenActivity)getActivity()).getDB().getEntity("_5451");
        Entity clock_entity =  ((NextGenActivity)getActivity()).getDB().getEntity("_C10C");

        //checkfor null objects
        if (clock_entity == null){
            Timber.e("clock object is null!");
            // Returning here leaves the calendar uninitialised and both buttons without listeners.
            return;
        }

        //retrieve current time
        if(timezone_entity != null){
            timezone = timezone_entity.getParamString("TIMZON");

            String min_aux = clock_entity.getParamString("MIN");
            String day_aux = clock_entity.getParamString("DAY");
            String hour_type = clock_entity.getParamString("CLK24A"); //used for 12/24 hour clock recognition


            // MIN splits into hour, minute and second, and DAY splits into month, day and year.
            // Each must have at least three comma-separated items. A DAY value starting "5,9,"
            // gives month "5" and dday "9".
            if( min_aux != null && day_aux != null && !min_aux.equals("") && !day_aux.equals("")){

                String[] time = min_aux.split(",");
                String[] day = day_aux.split(",");
                month = day[0];
                dday = day[1];
                year = day[2];
                hour = time[0];
                min = time[1];
                sec = time[2];

            }



        }


        String title = getArguments().getString("title", "Select Date");
        // Both lookups have defaults, so a missing key means the title Select Date and single
        // mode.
        Boolean isSingle = getArguments().getBoolean("isSingle", true);

        Calendar nextYear = Calendar.getInstance();
        getDialog().setTitle(title);


        nextYear.add(Calendar.YEAR, 1);

        Calendar lastYear = Calendar.getInstance();
        // The earliest selectable day is one year before the device's current date.
        lastYear.add(Calendar.YEAR, -1);

        Calendar selected_date = Calendar.getInstance();
        // month and dday are filled only when the timezone entity exists and MIN and DAY are
        // non-empty. Otherwise the device's date is used. Only month and day come from the
        // controller; the year stays the device's.
        if (month != null && dday != null) {
            // DAY holds a 1-based month while Calendar.MONTH is 0-based, so "5" becomes 4, which
            // is May.
            selected_date.set(Calendar.MONTH, Integer.parseInt(month) - 1);
            selected_date.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dday));
        }
        Date start_date = selected_date.getTime();
        // The picker's max date is exclusive, so moving the bound one day past the base day keeps
        // that day selectable.
        selected_date.add(Calendar.DAY_OF_YEAR,1);
        Date end_date = selected_date.getTime();


        Calendar one_week_ago = Calendar.getInstance();
        if (month != null && dday != null) {
            one_week_ago.set(Calendar.MONTH, Integer.parseInt(month) - 1);
            one_week_ago.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dday));
        }
        // This goes seven days back from the same base day, so day 9 becomes day 2. The range
        // preselection starts here.
        one_week_ago.add(Calendar.DAY_OF_MONTH, -7);
        Date start_date_week = one_week_ago.getTime();


        // A tap on a date ends single mode, so the Set and Cancel buttons are hidden.
        if(isSingle){
            button_cancel.setVisibility(View.GONE);
            button_set.setVisibility(View.GONE);
                calendar_view.init(lastYear.getTime(), end_date)
                        .inMode(CalendarPickerView.SelectionMode.SINGLE)
                        .withSelectedDate(start_date);



            calendar_view.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
                @Override
                public void onDateSelected(Date date) {
                    // true marks a single date, the list argument stays null, and the chosen day
                    // goes in the last slot.
                    BusProvider.getUInstance().post(new HistoryDateSelected(true, null, date));
                    DialogCalendarFragment.this.dismiss();
                }

                @Override
                public void onDateUnselected(Date date) {

                }
            });
        }

        if(!isSingle){
            ArrayList<Date> datelist = new ArrayList<Date>();
            datelist.add(start_date_week);
            datelist.add(start_date);

                // The week-ago date and the base date are the two ends preselected in the RANGE
                // picker.
                calendar_view.init(lastYear.getTime(), end_date)
                        .inMode(CalendarPickerView.SelectionMode.RANGE)
                        .withSelectedDates(datelist);

        }


        button_set.setOnClickListener(view1 -> {
            // false marks a range and passes the picker's current selection. The buttons are
            // hidden in single mode, so this runs only in range mode.
            BusProvider.getUInstance().post(new HistoryDateSelected(false, calendar_view.getSelectedDates(), null));
            DialogCalendarFragment.this.dismiss();
        });

        button_cancel.setOnClickListener(view1 -> {
            DialogCalendarFragment.this.dismiss();
        });


    }
}
