/*
 * Presents a dismissible dialog with detailed weather: current conditions (temperature,
 * feels-like, dew point, wind speed, pressure, humidity), today's forecast period (high, low,
 * rainfall, wind direction, sunrise, sunset, sky, UV) and a five-day strip built from the
 * following periods. setWeather must run before the dialog's view is created, because onCreateView
 * renders straight from the stored fields. The mode string picks metric or imperial getters and
 * unit labels. getTime shifts sunrise and sunset by a whole-hour offset, and icons are resolved by
 * name into drawable resources through the stored Context.
 */
package com.garvovex.nextgen.presentation.home;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.model.CurrentConditions;
import com.garvovex.nextgen.application.model.Forecast;
import com.garvovex.nextgen.application.model.Period;
import com.garvovex.nextgen.application.model.Weather;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class WeatherFragment extends DialogFragment {
    public static final String FRAGMENT_TAG = "weather";

    /**
     * These fields are set only by setWeather and are never written to the instance state, so a
     * dialog recreated by the system comes back with null forecasts and displayWeather draws
     * nothing.
     */
    private CurrentConditions currentConditions;
    private Weather forecasts;
    private String mode;
    private View weatherView;
    /**
     * Used only by getImageResource to resolve drawables, so it must be non-null whenever
     * forecasts is set.
     */
    private Context context;
    /**
     * Offset from UTC in whole hours, applied by getTime; for example, -5 shows times five hours
     * behind UTC.
     */
    private int timeZone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyCustomDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The feature is requested before the layout is inflated, since requestFeature must come
        // before content is added to the window.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A tap outside the dialog closes it, as the done button does.
        getDialog().setCanceledOnTouchOutside(true);
        weatherView = inflater.inflate(R.layout.fragment_weather, container);

        displayWeather(weatherView);

        Button doneButton = (Button)weatherView.findViewById(R.id.done_button);
        doneButton.setOnClickListener(v -> getDialog().dismiss());

        return weatherView;
    }

    /**
     * Only stores the values. The dialog reads them when its view is created, so this must be
     * called before the dialog is shown.
     */
    public void setWeather(Weather forecasts, CurrentConditions currentConditions, Context context, String mode, int timeZone) {
        this.forecasts = forecasts;
        this.currentConditions = currentConditions;
        this.context = context;
        this.mode = mode;
        this.timeZone = timeZone;
    }

    /**
     * Fills every label of fragment_weather once. Live values come from currentConditions and
     * daily values from the forecast periods, so wind speed is current while its direction comes
     * from today's period.
     */
    private void displayWeather(View view) {
        if (view == null)
            return;

        // Without forecasts the bare layout is shown. currentConditions is not checked, so it must
        // be set whenever forecasts is.
        if (forecasts == null)
            return;

        // Period 0 of the first forecast is today, and the strip below reads periods 1 to 5. That
        // forecast therefore needs at least six periods, or get throws IndexOutOfBoundsException.
        Period todayForecastPeriod = (Period) ((Forecast) forecasts.getForecasts().get(0)).getPeriods().get(0);

        TextView description = (TextView) view.findViewById(R.id.lblTodaysWeatherDescription);
        description.setText(currentConditions.getWeather_condition() == null ? "--" : currentConditions.getWeather_condition());

        ImageView imgCurrent = (ImageView) view.findViewById(R.id.imgCurrent);
        imgCurrent.setImageResource(getImageResource(currentConditions.getIcon()));

        // Only METRIC, ignoring case, selects metric units; every other value takes the imperial
        // branch, and a null mode throws. Both branches fill the same views in the same order.
        // Current temperature and dew point are floating values that %.0f rounds, so 21.6 shows as
        // 22. Forecast highs, lows, feels-like, pressure in mb, humidity and UV are integers
        // printed with %d.
        if (mode.equalsIgnoreCase("METRIC")) {
            ((TextView) view.findViewById(R.id.lblCurrentTemperature)).setText(String.format("%.0f", currentConditions.getTempC()));
            ((TextView) view.findViewById(R.id.txtTodaysHigh)).setText(String.format("%d°", todayForecastPeriod.getMaxTempC()));
            ((TextView) view.findViewById(R.id.txtTodaysLow)).setText(String.format("%d°", todayForecastPeriod.getMinTempC()));
            ((TextView) view.findViewById(R.id.txtRainfall)).setText(String.format("%.2f mm", todayForecastPeriod.getPrecipMM()));
            ((TextView) view.findViewById(R.id.txtPressure)).setText(String.format("%d mb", currentConditions.getPressureMB()));
            ((TextView) view.findViewById(R.id.txtFeelsLike)).setText(String.format("%d°C", currentConditions.getFeelslikeC()));
            ((TextView) view.findViewById(R.id.txtDewpoint)).setText(String.format("%.0f°C", currentConditions.getDewpointC()));
            ((TextView) view.findViewById(R.id.txtWind)).setText(String.format("%d kph from %s", currentConditions.getWindSpeedKPH(), todayForecastPeriod.getWindDir()));
            ((TextView) view.findViewById(R.id.txtSunrise)).setText(getTime(todayForecastPeriod.getSunriseISO()));
            ((TextView) view.findViewById(R.id.txtSunset)).setText(getTime(todayForecastPeriod.getSunsetISO()));
            ((TextView) view.findViewById(R.id.txtHumidity)).setText(String.format("%d%%", currentConditions.getHumidity()));
            ((TextView) view.findViewById(R.id.txtVisibility)).setText(String.format("%d%%", todayForecastPeriod.getSky()));
            ((TextView) view.findViewById(R.id.txtUV)).setText(String.format("%d out of 12", todayForecastPeriod.getUvi()));

            // Each block of five lines fills one day of the strip: icon, abbreviated weekday from
            // that period's sunrise, then low and high. lblLow and lblHigh through lblLow4 and
            // lblHigh4 pair with days 1 to 5.
            Period period = (Period) ((Forecast) forecasts.getForecasts().get(0)).getPeriods().get(1);
            ((ImageView) view.findViewById(R.id.imgDay1)).setImageResource(getImageResource(period.getIcon()));
            ((TextView) view.findViewById(R.id.txtDay1)).setText(getDay(period.getSunriseISO()));
            ((TextView) view.findViewById(R.id.lblLow)).setText(String.format("%d°", period.getMinTempC()));
            ((TextView) view.findViewById(R.id.lblHigh)).setText(String.format("%d°", period.getMaxTempC()));
            period = (Period) ((Forecast) forecasts.getForecasts().get(0)).getPeriods().get(2);
            ((ImageView) view.findViewById(R.id.imgDay2)).setImageResource(getImageResource(period.getIcon()));
            ((TextView) view.findViewById(R.id.txtDay2)).setText(getDay(period.getSunriseISO()));
            ((TextView) view.findViewById(R.id.lblLow1)).setText(String.format("%d°", period.getMinTempC()));
            ((TextView) view.findViewById(R.id.lblHigh1)).setText(String.format("%d°", period.getMaxTempC()));

            period = (Period) ((Forecast) forecasts.getForecasts().get(0)).getPeriods().get(3);
            ((ImageView) view.findViewById(R.id.imgDay3)).setImageResource(getImageResource(period.getIcon()));
            ((TextView) view.findViewById(R.id.txtDay3)).setText(getDay(period.getSunriseISO()));
            ((TextView) view.findViewById(R.id.lblLow2)).setText(String.format("%d°", period.getMinTempC()));
            ((TextView) view.findViewById(R.id.lblHigh2)).setText(String.format("%d°", period.getMaxTempC()));

            period = (Period) ((Forecast) forecasts.getForecasts().get(0)).getPeriods().get(4);
            ((ImageView) view.findViewById(R.id.imgDay4)).setImageResource(getImageResource(period.getIcon()));
            ((TextView) view.findViewById(R.id.txtDay4)).setText(getDay(period.getSunriseISO()));
            ((TextView) view.findViewById(R.id.lblLow3)).setText(String.format("%d°", period.getMinTempC()));
            ((TextView) view.findViewById(R.id.lblHigh3)).setText(String.format("%d°", period.getMaxTempC()));

            period = (Period) ((Forecast) forecasts.getForecasts().get(0)).getPeriods().get(5);
            ((ImageView) view.findViewById(R.id.imgDay5)).setImageResource(getImageResource(period.getIcon()));
            ((TextView) view.findViewById(R.id.txtDay5)).setText(getDay(period.getSunriseISO()));
            ((TextView) view.findViewById(R.id.lblLow4)).setText(String.format("%d°", period.getMinTempC()));
            ((TextView) view.findViewById(R.id.lblHigh4)).setText(String.format("%d°", period.getMaxTempC()));
        } else {
            ((TextView) view.findViewById(R.id.lblCurrentTemperature)).setText(String.format("%.0f", currentConditions.getTempF()));
            ((TextView) view.findViewById(R.id.txtTodaysHigh)).setText(String.format("%d°", todayForecastPeriod.getMaxTempF()));
            ((TextView) view.findViewById(R.id.txtTodaysLow)).setText(String.format("%d°", todayForecastPeriod.getMinTempF()));
            ((TextView) view.findViewById(R.id.txtRainfall)).setText(String.format("%.2f in", todayForecastPeriod.getPrecipIN()));
            ((TextView) view.findViewById(R.id.txtPressure)).setText(String.format("%.0f in", currentConditions.getPressureIN()));
            ((TextView) view.findViewById(R.id.txtFeelsLike)).setText(String.format("%d°F", currentConditions.getFeelslikeF()));
            ((TextView) view.findViewById(R.id.txtDewpoint)).setText(String.format("%.0f°F", currentConditions.getDewpointF()));
            ((TextView) view.findViewById(R.id.txtWind)).setText(String.format("%d mph from %s", currentConditions.getWindSpeedMPH(), todayForecastPeriod.getWindDir()));
            ((TextView) view.findViewById(R.id.txtSunrise)).setText(getTime(todayForecastPeriod.getSunriseISO()));
            ((TextView) view.findViewById(R.id.txtSunset)).setText(getTime(todayForecastPeriod.getSunsetISO()));
            ((TextView) view.findViewById(R.id.txtHumidity)).setText(String.format("%d%%", currentConditions.getHumidity()));
            ((TextView) view.findViewById(R.id.txtVisibility)).setText(String.format("%d%%", todayForecastPeriod.getSky()));
            ((TextView) view.findViewById(R.id.txtUV)).setText(String.format("%d out of 12", todayForecastPeriod.getUvi()));

            // Same strip layout as the metric branch, reading the Fahrenheit minimum and maximum.
            // In this branch pressure in inches is also rounded by %.0f, so 29.92 shows as 30 in.
            Period period = (Period) ((Forecast) forecasts.getForecasts().get(0)).getPeriods().get(1);
            ((ImageView) view.findViewById(R.id.imgDay1)).setImageResource(getImageResource(period.getIcon()));
            ((TextView) view.findViewById(R.id.txtDay1)).setText(getDay(period.getSunriseISO()));
            ((TextView) view.findViewById(R.id.lblLow)).setText(String.format("%d°", period.getMinTempF()));
            ((TextView) view.findViewById(R.id.lblHigh)).setText(String.format("%d°", period.getMaxTempF()));
            period = (Period) ((Forecast) forecasts.getForecasts().get(0)).getPeriods().get(2);
            ((ImageView) view.findViewById(R.id.imgDay2)).setImageResource(getImageResource(period.getIcon()));
            ((TextView) view.findViewById(R.id.txtDay2)).setText(getDay(period.getSunriseISO()));
            ((TextView) view.findViewById(R.id.lblLow1)).setText(String.format("%d°", period.getMinTempF()));
            ((TextView) view.findViewById(R.id.lblHigh1)).setText(String.format("%d°", period.getMaxTempF()));

            period = (Period) ((Forecast) forecasts.getForecasts().get(0)).getPeriods().get(3);
            ((ImageView) view.findViewById(R.id.imgDay3)).setImageResource(getImageResource(period.getIcon()));
            ((TextView) view.findViewById(R.id.txtDay3)).setText(getDay(period.getSunriseISO()));
            ((TextView) view.findViewById(R.id.lblLow2)).setText(String.format("%d°", period.getMinTempF()));
            ((TextView) view.findViewById(R.id.lblHigh2)).setText(String.format("%d°", period.getMaxTempF()));

            period = (Period) ((Forecast) forecasts.getForecasts().get(0)).getPeriods().get(4);
            ((ImageView) view.findViewById(R.id.imgDay4)).setImageResource(getImageResource(period.getIcon()));
            ((TextView) view.findViewById(R.id.txtDay4)).setText(getDay(period.getSunriseISO()));
            ((TextView) view.findViewById(R.id.lblLow3)).setText(String.format("%d°", period.getMinTempF()));
            ((TextView) view.findViewById(R.id.lblHigh3)).setText(String.format("%d°", period.getMaxTempF()));

            period = (Period) ((Forecast) forecasts.getForecasts().get(0)).getPeriods().get(5);
            ((ImageView) view.findViewById(R.id.imgDay5)).setImageResource(getImageResource(period.getIcon()));
            ((TextView) view.findViewById(R.id.txtDay5)).setText(getDay(period.getSunriseISO()));
            ((TextView) view.findViewById(R.id.lblLow4)).setText(String.format("%d°", period.getMinTempF()));
            ((TextView) view.findViewById(R.id.lblHigh4)).setText(String.format("%d°", period.getMaxTempF()));
        }
    }

    /**
     * Converts an ISO-style timestamp into 12-hour clock time in a zone built from UTC plus
     * timeZone hours.
     */
    private String getTime(String dateString) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.US);
        TimeZone tz = TimeZone.getTimeZone("UTC");
        // Multiplying converts hours to milliseconds: -5 × 3,600,000 = -18,000,000 ms. The zone
        // starts from UTC, which has no daylight-saving rule, so the offset stays fixed all year.
        tz.setRawOffset(timeZone * (60 * 60 * 1000));
        Date date = new Date();
        try {
            // On a ParseException, date keeps the current time, so the label shows the time now
            // rather than sunrise or sunset.
            date = f.parse(dateString);
        } catch (ParseException e) {
        }
        SimpleDateFormat locTime = new SimpleDateFormat("hh:mm a", Locale.US);
        // With timeZone = -5, a sunrise instant of 12:10 UTC prints as 07:10 AM, because hh gives
        // a zero-padded 12-hour value.
        locTime.setTimeZone(tz);

        return locTime.format(date);
    }

    /**
     * Returns the abbreviated US-English weekday, such as Tue, for the strip labels. Unlike
     * getTime it applies no timeZone offset: the day is computed in the device's default zone, and
     * a failed parse yields the current day.
     */
    private String getDay(String dateString) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.US);
        Date date = new Date();
        try {
            date = f.parse(dateString);
        } catch (ParseException e) {
        }
        SimpleDateFormat dayOfWeek1 = new SimpleDateFormat("EEE", Locale.US);
        return dayOfWeek1.format(date);
    }

    /**
     * Removes the last four characters, so "sunny.png" becomes "sunny", and looks that name up
     * among the app's drawables without a prefix. It returns 0 when nothing matches, and an icon
     * shorter than four characters throws StringIndexOutOfBoundsException.
     */
    private int getImageResource(String icon) {
        final String modiicon = String.format("%s", icon.substring(0, icon.length() - 4));
        return context.getResources().getIdentifier(modiicon, "drawable", context.getPackageName());
    }
}
