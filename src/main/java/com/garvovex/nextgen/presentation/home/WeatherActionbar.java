/*
 * Shows a compact summary of today's weather: condition text, an icon, the weekday and the average
 * temperature, all read from the first period of the first forecast. setWeather supplies the data
 * and unit mode before the view is built, onCreateView renders them, and onSaveInstanceState keeps
 * both in the Bundle so a recreated fragment can render again.
 */
package com.garvovex.nextgen.presentation.home;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.model.Forecast;
import com.garvovex.nextgen.application.model.Period;
import com.garvovex.nextgen.application.model.Weather;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WeatherActionbar extends Fragment {
    private Weather forecasts;
    private String mode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        // On recreation the Bundle values replace whatever setWeather stored; on first creation
        // the fields from setWeather are used as they are.
        if (savedInstanceState != null) {
            forecasts = (Weather) savedInstanceState.getSerializable("forecasts");
            mode = savedInstanceState.getString("mode");
        }

        displayWeather(view);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putSerializable("forecasts", forecasts);
        savedInstanceState.putString("mode", mode);
    }

    /**
     * Call this before the view is created on first display, because displayWeather dereferences
     * forecasts and mode with no null check.
     */
    public void setWeather(Weather forecasts, Context context, String mode) {
        this.forecasts = forecasts;
        this.mode = mode;
    }

    private void displayWeather(View view) {
        if (view == null)
            return;

        Period todayForecast = (Period) ((Forecast) forecasts.getForecasts().get(0)).getPeriods().get(0);
        TextView txtForecast = (TextView) view.findViewById(R.id.txtForecast);
        txtForecast.setText(todayForecast.getWeatherPrimary() == null ? "--" : todayForecast.getWeatherPrimary());
        ImageView imgCurrent = (ImageView) view.findViewById(R.id.imgCurrentWeather);
        imgCurrent.setImageResource(getImageResource(todayForecast.getIcon()));
        TextView txtDay = (TextView) view.findViewById(R.id.txtDay);
        txtDay.setText(getDay(todayForecast.getSunriseISO()));

        // Any mode other than METRIC, ignoring case, falls through to Fahrenheit, and a null mode
        // throws here.
        if (mode.equalsIgnoreCase("METRIC")) {
            ((TextView) view.findViewById(R.id.txtCurrentTemperature)).setText(String.format("%d", todayForecast.getAvgTempC()));
        } else {
            ((TextView) view.findViewById(R.id.txtCurrentTemperature)).setText(String.format("%d", todayForecast.getAvgTempF()));
        }
    }

    private String getDay(String dateString) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.US);
        Date date = new Date();
        try {
            // If parsing fails, date keeps the current time, so the label shows today's weekday.
            // The result is the full US-English day name, such as Tuesday, computed in the
            // device's default time zone.
            date = f.parse(dateString);
        } catch (ParseException e) {
        }
        SimpleDateFormat dayOfWeek = new SimpleDateFormat("EEEE", Locale.US);
        return dayOfWeek.format(date);
    }

    private int getImageResource(String icon) {
        // Drops the last four characters and adds the ic_ prefix, so "sunny.png" becomes
        // "ic_sunny". The lookup returns 0 when no drawable has that name, and getActivity must be
        // non-null, so the fragment has to be attached.
        final String modiicon = String.format("ic_%s", icon.substring(0, icon.length() - 4));
        return getActivity().getApplicationContext().getResources().getIdentifier(modiicon, "drawable", getActivity().getApplicationContext().getPackageName());
    }
}
