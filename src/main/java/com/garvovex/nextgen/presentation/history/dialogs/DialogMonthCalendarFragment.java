/*
 * Lets the user choose a month and a year and hands both to the host activity, which must
 * implement MonthInterface. The year starts at the device's current year. The minus button lowers
 * it without a limit, while the plus button stops at the current year and shows a toast instead.
 * All twelve month buttons share onClick. It passes the tapped button's tag as the month, together
 * with the shown year, and then closes the dialog.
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
import android.widget.Toast;

import com.garvovex.nextgen.R;

import java.util.Calendar;

/**
 * DialogMonthCalendarFragment is dialog box to select a month
 */
public class DialogMonthCalendarFragment extends DialogFragment implements View.OnClickListener {
    private ImageButton imageButton_year_minus;
    private ImageButton imageButton_year_plus;

    private TextView textView_dialog_month_year;
    /**
     * This is shared by the two year buttons and onClick. The text view is rewritten after every
     * change, so it always shows this value.
     */
    private int selected_year;

    private Button button_dlg_month_1;
    private Button button_dlg_month_2;
    private Button button_dlg_month_3;
    private Button button_dlg_month_4;
    private Button button_dlg_month_5;
    private Button button_dlg_month_6;
    private Button button_dlg_month_7;
    private Button button_dlg_month_8;
    private Button button_dlg_month_9;
    private Button button_dlg_month_10;
    private Button button_dlg_month_11;
    private Button button_dlg_month_12;


    /**
     * @param param1 a title is desired
     * @return A new instance of fragment DialogMonthCalendarFragment.
     */
    public static DialogMonthCalendarFragment newInstance(String param1) {
        DialogMonthCalendarFragment fragment = new DialogMonthCalendarFragment();
        Bundle args = new Bundle();
        args.putString("title", param1);
        fragment.setArguments(args);
        return fragment;
    }

    public DialogMonthCalendarFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.dialog_month, container);
        return v;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        imageButton_year_minus = (ImageButton)view.findViewById(R.id.imageButton_year_minus);
        imageButton_year_plus = (ImageButton)view.findViewById(R.id.imageButton_year_plus);
        textView_dialog_month_year = (TextView)view.findViewById(R.id.textView_dialog_year);

        //initialize buttons to select month
        init_months_buttons(view);

        //set title on the dialog
        String title = getArguments().getString("title", "Select Month");
        // The title falls back to Select Month when no title was passed.
        getDialog().setTitle(title);


        //set initial current year
        selected_year = Calendar.getInstance().get(Calendar.YEAR);
        // Each time the view is created, the year resets to the device's current year, and any
        // year chosen earlier is discarded.
        textView_dialog_month_year.setText(String.valueOf(selected_year));


        //set events for increasing or decreasing the selected year
        imageButton_year_minus.setOnClickListener(view1 -> {
            // There is no lower bound, so repeated taps keep going back one year at a time.
            selected_year --;
            textView_dialog_month_year.setText(String.valueOf(selected_year));

        });

        imageButton_year_plus.setOnClickListener(view12 -> {

            // The current year is read at each tap, so the cap follows the device clock rather
            // than the value when the dialog opened.
            Calendar currentDate = Calendar.getInstance();
            int current_year = currentDate.get(Calendar.YEAR);

            Log.d("CURRENT YEAR IS ", String.valueOf(current_year));
            //do not let them go over the current year
            if(selected_year < current_year){
                // When selected_year is one below the current year, a tap raises it to the current
                // year. The next tap shows the toast and leaves it unchanged.
                selected_year ++;
            }else{
                Toast.makeText(getActivity(),"Ops! It seems you want to take a peek into the future",Toast.LENGTH_SHORT).show();
            }
            textView_dialog_month_year.setText(String.valueOf(selected_year));

        });
    }

    /**
     * Finds the twelve month buttons and registers this fragment as the click listener of each, so
     * every month tap arrives in onClick. The tapped month is known there only through the
     * button's tag.
     */
    private void init_months_buttons(View view){
        button_dlg_month_1 = (Button)view.findViewById(R.id.button_dlg_month_1);
        button_dlg_month_2 = (Button)view.findViewById(R.id.button_dlg_month_2);
        button_dlg_month_3 = (Button)view.findViewById(R.id.button_dlg_month_3);
        button_dlg_month_4 = (Button)view.findViewById(R.id.button_dlg_month_4);
        button_dlg_month_5 = (Button)view.findViewById(R.id.button_dlg_month_5);
        button_dlg_month_6 = (Button)view.findViewById(R.id.button_dlg_month_6);
        button_dlg_month_7 = (Button)view.findViewById(R.id.button_dlg_month_7);
        button_dlg_month_8 = (Button)view.findViewById(R.id.button_dlg_month_8);
        button_dlg_month_9 = (Button)view.findViewById(R.id.button_dlg_month_9);
        button_dlg_month_10 = (Button)view.findViewById(R.id.button_dlg_month_10);
        button_dlg_month_11 = (Button)view.findViewById(R.id.button_dlg_month_11);
        button_dlg_month_12 = (Button)view.findViewById(R.id.button_dlg_month_12);

        button_dlg_month_1.setOnClickListener(this);
        button_dlg_month_2.setOnClickListener(this);
        button_dlg_month_3.setOnClickListener(this);
        button_dlg_month_4.setOnClickListener(this);
        button_dlg_month_5.setOnClickListener(this);
        button_dlg_month_6.setOnClickListener(this);
        button_dlg_month_7.setOnClickListener(this);
        button_dlg_month_8.setOnClickListener(this);
        button_dlg_month_9.setOnClickListener(this);
        button_dlg_month_10.setOnClickListener(this);
        button_dlg_month_11.setOnClickListener(this);
        button_dlg_month_12.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // This throws ClassCastException if the host activity does not implement MonthInterface.
        MonthInterface monthInterface = (MonthInterface)getActivity();
        // The month comes from the button's tag, and a button without a tag sends "null".
        monthInterface.onMonthSelected(String.valueOf(v.getTag()), selected_year);
        // The dialog closes only after the host has been told.
        this.dismiss();
    }


    /**
     * The host activity implements this. selected_date is the tapped button's tag as a string, and
     * year is selected_year.
     */
    public interface MonthInterface{
        void onMonthSelected(String selected_date, int year);
    }
}
