/*
 * Shows the current-conditions screen: the latest observation, six sparkline series built from
 * archived observations, almanac records and sun times, and today's UV and air-quality text.
 * onCreate binds every view, onResume registers the activity with WeatherManager for four kinds of
 * updates, and onPause removes those registrations, so the activity is registered only between
 * resume and pause. refresh first resets every view to placeholders, then either draws the cached
 * data at once or asks WeatherManager to reload and leaves the drawing to the listener callbacks.
 * Each show method does nothing on null input, so a missing source keeps its placeholders.
 */
package com.dalnetec.currents;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.TextView;

import com.dalnetec.DCIActivity;
import com.dalnetec.DCIApplication;
import com.dalnetec.DCIPreferences;
import com.dalnetec.almanac.Almanac;
import com.dalnetec.forecast.Forecast;
import com.dalnetec.forecast.ForecastDay;
import com.dalnetec.location.SavedLocation;
import com.dalnetec.mycast.full.R;
import com.dalnetec.units.AppUtils;
import com.dalnetec.units.WeatherUnits;
import com.dalnetec.weather.AlmanacListener;
import com.dalnetec.weather.CurrentsArchiveListener;
import com.dalnetec.weather.CurrentsDataListener;
import com.dalnetec.weather.ForecastListener;
import com.dalnetec.weather.WeatherManager;
import com.dalnetec.widget.SparkLineView;

import java.util.List;
import java.util.TimeZone;

/**
 * Implements the four listener interfaces so WeatherManager can pass each result to the matching
 * show method.
 */
public class CurrentsActivity extends DCIActivity implements
  CurrentsArchiveListener, CurrentsDataListener, ForecastListener,
  AlmanacListener {
  private TextView conditionText = null;
  private TextView dewPointText = null;
  /**
   * Placeholder until onCreate loads R.color.expired_text_color; showCurrentConditions uses it for
   * night observations.
   */
  private int expiredTextColor = 0xff8e2323;
  private TextView feelsLikeLabel = null;
  private TextView feelsLikeText = null;
  private TextView humidityText = null;
  private TextView highAvgTempText = null;
  private TextView lowAvgTempText = null;
  /**
   * Replaced in onCreate by R.color.normal_text_color and used for daytime observations.
   */
  private int normalTextColor = Color.WHITE;
  private TextView observedAtText = null;
  private TextView pressureText = null;
  private TextView highRecTempText = null;
  private TextView highRecDescText = null;
  private TextView lowRecTempText = null;
  private TextView lowRecDescText = null;
  /**
   * Created in onCreate and shared by all six sparklines.
   */
  private View.OnClickListener clickListener = null;
  private SparkLineView tempSparkLine = null;
  private SparkLineView dewPointSparkLine = null;
  private SparkLineView windSpeedSparkLine = null;
  private SparkLineView humiditySparkLine = null;
  private SparkLineView pressureSparkLine = null;
  private SparkLineView feelsLikeSparkLine = null;
  private TextView sunriseText = null;
  private TextView sunsetText = null;
  private TextView tempText = null;
  private TextView uvIndexText = null;
  private TextView airQualityText = null;
  private TextView windText = null;
  private TextView highYesterdayDescText = null;
  private TextView highYesterdayTempText = null;
  private TextView lowYesterdayDescText = null;
  private TextView lowYesterdayTempText = null;

  // True if none of the values is the missing marker Integer.MAX_VALUE
  private static boolean hasNoMissingValues(Number[] values) {
    boolean noneMissing = true;
    for (Number value : values) {
      // intValue narrows floats, and the float default from parseFloatOrDefault, 2147483648f,
      // narrows back to Integer.MAX_VALUE, so a missing pressure is caught too, while a real
      // pressure such as 29.92f narrows to 29 and passes. An empty array counts as having none
      // missing.
      if (value.intValue() == Integer.MAX_VALUE) {
        noneMissing = false;
        break;
      }
    }

    return noneMissing;
  }

  /**
   * Draws the archive as six sparklines, one series per field, in the list's order; a series with
   * any missing value is not drawn and keeps the empty state clearViews gave it.
   */
  private void showRecords(CurrentsCache currents) {
    // An expired or absent archive leaves the cleared sparklines untouched.
    if (currents == null || currents.isExpired() || currents.conditions == null) {
      return;
    }

    // Set up data arrays
    Number tempValues[] = new Number[currents.conditions.size()];
    Number dewPointValues[] = new Number[currents.conditions.size()];
    Number windSpeedValues[] = new Number[currents.conditions.size()];
    Number humidityValues[] = new Number[currents.conditions.size()];
    Number pressureValues[] = new Number[currents.conditions.size()];
    Number feelsLikeValues[] = new Number[currents.conditions.size()];

    // Collect each series from the archived conditions
    int index = 0;
    // The raw List is cast because CurrentsCache fills it only with CurrentCondition objects,
    // sorted oldest first by parse, or in issue_time_local order when restored.
    for (CurrentCondition condition : (List<CurrentCondition>)currents.conditions) {
      tempValues[index] = condition.temperature;
      dewPointValues[index] = condition.dewPoint;
      windSpeedValues[index] = condition.windSpeed;
      humidityValues[index] = condition.humidity;
      // pressure is a float, so this slot holds a Float while the other series hold Integer
      // values.
      pressureValues[index] = condition.pressure;
      feelsLikeValues[index] = condition.apparentTemp;
      index++;
    }
    // Current temp
    if (hasNoMissingValues(tempValues)) {
      tempSparkLine.setLabelVisibility(View.GONE);
      tempSparkLine.setValues(tempValues);
    }
    // Dewpoint
    if (hasNoMissingValues(dewPointValues)) {
      dewPointSparkLine.setLabelVisibility(View.GONE);
      dewPointSparkLine.setValues(dewPointValues);
    }
    // Wind speed
    if (hasNoMissingValues(windSpeedValues)) {
      windSpeedSparkLine.setLabelVisibility(View.GONE);
      windSpeedSparkLine.setValues(windSpeedValues);
    }
    // Humidity
    if (hasNoMissingValues(humidityValues)) {
      humiditySparkLine.setLabelVisibility(View.GONE);
      humiditySparkLine.setValues(humidityValues);
    }
    // Pressure
    if (hasNoMissingValues(pressureValues)) {
      // Pressure alone leaves its label visibility as the layout set it.
      pressureSparkLine.setValues(pressureValues);
    }
    // Feels like
    if (hasNoMissingValues(feelsLikeValues)) {
      feelsLikeSparkLine.setLabelVisibility(View.GONE);
      feelsLikeSparkLine.setValues(feelsLikeValues);
    }
  }

  /**
   * Fills the headline values from the latest observation and colours them by time of day; null
   * leaves the placeholders from clearViews.
   */
  private void showCurrentConditions(CurrentConditions cond) {
    if (cond != null) {
      // Get the current theme drawable
      Drawable background = DCIApplication.getThemeManager().getBackgroundDrawable();

      // The theme's background drawable is placed to the left of the condition text.
      conditionText.setCompoundDrawablesWithIntrinsicBounds(background, null, null, null);
      conditionText.setText(cond.getWxDescription());
      tempText.setText(cond.getTempText());
      dewPointText.setText(cond.getDewPointText());
      humidityText.setText(AppUtils.formatPercent(cond.getHumidity()));
      pressureText.setText(WeatherUnits.formatPressure(cond.getPressure()));
      feelsLikeText.setText(cond.getApparentTempText());
      windText.setText(WeatherUnits.formatWindSpeed(cond.getWindDirection(), cond.getWindSpeed()));

      String observedPrefix = this.getString(R.string.currents_observed_at_station_prefix);
      Time observedTime = cond.getIssuedTime();
      // Needs a current location with a timezone ID; TimeZone.getTimeZone falls back to GMT for an
      // ID it does not recognise.
      TimeZone currentTimezone =
        TimeZone.getTimeZone(DCIApplication.getLocationProvider().getCurrentLocation().getTimezone());

      // Converts the issued time into the location's zone, so the clock text and the zone
      // abbreviation below agree.
      observedTime.switchTimezone(currentTimezone.getID());
      if (DCIPreferences.isShowStation(this)) {
        // %I:%M %p gives a zero-padded 12-hour time such as 07:05 PM, and isDst > 0 selects the
        // daylight short name; with the show-station preference on, the reporting station is
        // appended.
        observedAtText.setText(observedPrefix + " "
                               + observedTime.format("%I:%M %p") + " "
                               + currentTimezone.getDisplayName(observedTime.isDst > 0,
                                                                TimeZone.SHORT) + " "
                               + cond.getReportingStation());
      }
      else {
        // Same text without the station suffix.
        observedAtText.setText(observedPrefix + " "
                               + observedTime.format("%I:%M %p") + " "
                               + currentTimezone.getDisplayName(observedTime.isDst > 0,
                                                                TimeZone.SHORT));
      }

      // The feels-like row and its sparkline are made visible on every call.
      feelsLikeLabel.setText(R.string.currents_home_item_feels_like);
      feelsLikeText.setText(cond.getApparentTempText());
      // This colour lasts only until the night or day block below sets feelsLikeText's colour
      // again.
      feelsLikeText.setTextColor(getResources().
                                 getColor(R.color.forecast_graph_apparent_tempcolor));
      feelsLikeText.setVisibility(View.VISIBLE);
      feelsLikeLabel.setVisibility(View.VISIBLE);
      feelsLikeSparkLine.setVisibility(View.VISIBLE);

      // Observed time of day. Color items as night if necessary
      if (cond.isNight()) {
        conditionText.setTextColor(expiredTextColor);
        tempText.setTextColor(expiredTextColor);
        dewPointText.setTextColor(expiredTextColor);
        humidityText.setTextColor(expiredTextColor);
        pressureText.setTextColor(expiredTextColor);
        feelsLikeText.setTextColor(expiredTextColor);
        windText.setTextColor(expiredTextColor);
      }
      else {
        conditionText.setTextColor(normalTextColor);
        tempText.setTextColor(normalTextColor);
        dewPointText.setTextColor(normalTextColor);
        humidityText.setTextColor(normalTextColor);
        pressureText.setTextColor(normalTextColor);
        feelsLikeText.setTextColor(normalTextColor);
        windText.setTextColor(normalTextColor);
      }
    }
  }

  /**
   * Writes today's record and normal highs and lows with the record years, yesterday's high and
   * low, and the times of those extremes and of sunrise and sunset.
   */
  private void showAlmanac(Almanac almanac) {
    if (almanac != null) {
      highRecTempText.setText(WeatherUnits.formatTemperatureWithUnit(almanac.today.getRecordHigh()));
      lowRecTempText.setText(WeatherUnits.formatTemperatureWithUnit(almanac.today.getRecordLow()));
      highAvgTempText.setText(WeatherUnits.formatTemperatureWithUnit(almanac.today.getNormalHigh()));
      lowAvgTempText.setText(WeatherUnits.formatTemperatureWithUnit(almanac.today.getNormalLow()));
      highRecDescText.setText(almanac.today.getRecordHighYearText());
      lowRecDescText.setText(almanac.today.getRecordLowYearText());

      highYesterdayTempText.setText(WeatherUnits.formatTemperatureWithUnit(almanac.yesterday.getHighTemp()));
      lowYesterdayTempText.setText(WeatherUnits.formatTemperatureWithUnit(almanac.yesterday.getLowTemp()));

      // One Time in the current location's zone is reused for each timestamp below, so every time
      // reads as local clock time there.
      Time time = new Time();
      time.switchTimezone(DCIApplication.getLocationProvider().getCurrentLocation().getTimezone());

      // Yesterday's time is written only when both the temperature and its time are present;
      // otherwise the text stays empty from clearViews.
      if ((almanac.yesterday.getHighTemp() != Integer.MAX_VALUE) && (almanac.yesterday.getHighTempTime() != Integer.MAX_VALUE)) {
        // The almanac times are scaled by 1000 because Time.set(long) takes milliseconds.
        time.set(almanac.yesterday.getHighTempTime() * 1000);
        // %l pads the hour with a space, so trim turns " 6:42 AM" into "6:42 AM".
        highYesterdayDescText.setText(time.format("%l:%M %p").trim());
      }

      if ((almanac.yesterday.getLowTemp() != Integer.MAX_VALUE) && (almanac.yesterday.getLowTempTime() != Integer.MAX_VALUE)) {
        time.set(almanac.yesterday.getLowTempTime() * 1000);
        lowYesterdayDescText.setText(time.format("%l:%M %p").trim());
      }
      // Sunrise and sunset keep the "-" placeholder when missing.
      if (almanac.today.getSunriseTime() != Integer.MAX_VALUE) {
        time.set(almanac.today.getSunriseTime() * 1000);
        sunriseText.setText(time.format("%l:%M %p").trim());
      }
      if (almanac.today.getSunsetTime() != Integer.MAX_VALUE) {
        time.set(almanac.today.getSunsetTime() * 1000);
        sunsetText.setText(time.format("%l:%M %p").trim());
      }
    }
  }

  private void showForecast(Forecast forecast) {
    // today's forecast from the weekly forecast.
    // UV index and Air quality Index.

    if (forecast == null || forecast.getToday() == null) {
      return;
    }

    ForecastDay todaysForecast = forecast.getToday();
    uvIndexText.setText(todaysForecast.describeUvIndex(this));
    airQualityText.setText(todaysForecast.describeAirQuality(this));
  } /* showForecast() */

  /**
   * Always clears first. A forced reload only asks WeatherManager for fresh data and ignores the
   * return values, so the screen is filled by the listener callbacks registered in onResume;
   * otherwise each cached value is drawn at once, and any null one is skipped.
   */
  private void refresh(boolean forceReload) {
    clearViews();
    WeatherManager wxMgr = WeatherManager.getInstance();
    if (forceReload) {
      wxMgr.getCurrents(forceReload);
      wxMgr.getAlmanac(forceReload);
      wxMgr.getCurrentsArchive(forceReload);
      wxMgr.getForecast(forceReload);
    }  else {
      showCurrentConditions(wxMgr.getCurrentsCached());
      showRecords(wxMgr.getCurrentsArchiveCached());
      showAlmanac(wxMgr.getAlmanacCached());
      showForecast(wxMgr.getForecastCached());
    }
  }

  /**
   * Resets every view: values to "-", descriptive texts to empty and sparklines to no data; it
   * needs the views bound in onCreate.
   */
  private void clearViews() {
    conditionText.setText("");
    tempText.setText("-");
    dewPointText.setText("-");
    humidityText.setText("-");
    pressureText.setText("-");
    feelsLikeText.setText("-");
    windText.setText("-");
    observedAtText.setText("-");
    highRecTempText.setText("-");
    lowRecTempText.setText("-");
    highAvgTempText.setText("-");
    lowAvgTempText.setText("-");
    highRecDescText.setText("");
    lowRecDescText.setText("");
    highYesterdayTempText.setText("-");
    lowYesterdayTempText.setText("-");
    sunriseText.setText("-");
    sunsetText.setText("-");
    highYesterdayDescText.setText("");
    lowYesterdayDescText.setText("");
    tempSparkLine.setValues(null);
    dewPointSparkLine.setValues(null);
    windSpeedSparkLine.setValues(null);
    humiditySparkLine.setValues(null);
    pressureSparkLine.setValues(null);
    feelsLikeSparkLine.setValues(null);
    uvIndexText.setText("-");
    airQualityText.setText("-");
  }

  /**
   * One callback per listener type: the archive, the latest observation, the almanac and the
   * forecast.
   */
  @Override
  public final void onCurrentsArchiveChanged(CurrentsCache cache) {
    showRecords(cache);
  }

  @Override
  public final void onCurrentsReceived(CurrentConditions cond) {
    showCurrentConditions(cond);
  }

  @Override
  public final void onAlmanacChanged(Almanac almanac) {
    showAlmanac(almanac);
  }

  @Override
  public final void onForecastReceived(Forecast forecast) {
    showForecast(forecast);
  }

  @Override
  public final void onStationChanged(SavedLocation location, String stationId) {
    // A station change redraws from the cache without forcing a reload.
    refresh(false);
  }

  @Override
  public final void onRefresh() {
    clearViews();
    // A user refresh forces all four sources to reload.
    refresh(true);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout must be set before the findViewById calls below, or each lookup returns null.
    setContentView(R.layout.currents);

    // Resource colours replace the field defaults.
    expiredTextColor = this.getResources().getColor(R.color.expired_text_color);
    normalTextColor = this.getResources().getColor(R.color.normal_text_color);
    clickListener = new HelpClickListener(this);
    conditionText = (TextView)findViewById(R.id.currents_layout_top_condition_text_view);
    tempText = (TextView)findViewById(R.id.tempText);
    dewPointText = (TextView)findViewById(R.id.dewPointValue);
    humidityText = (TextView)findViewById(R.id.humidityValue);
    pressureText = (TextView)findViewById(R.id.pressureValue);
    feelsLikeText = (TextView)findViewById(R.id.feelsLikeValue);
    feelsLikeLabel = (TextView)findViewById(R.id.feelslikeTag);
    windText = (TextView)findViewById(R.id.windValue);
    observedAtText = (TextView)findViewById(R.id.currents_layout_observed_at_text_view);
    // sparkLine1 to sparkLine6 hold temperature, dew point, wind speed, humidity, pressure and
    // feels-like, the order showRecords fills them in.
    tempSparkLine = (SparkLineView)findViewById(R.id.sparkLine1);
    dewPointSparkLine = (SparkLineView)findViewById(R.id.sparkLine2);
    windSpeedSparkLine = (SparkLineView)findViewById(R.id.sparkLine3);
    humiditySparkLine = (SparkLineView)findViewById(R.id.sparkLine4);
    pressureSparkLine = (SparkLineView)findViewById(R.id.sparkLine5);
    feelsLikeSparkLine = (SparkLineView)findViewById(R.id.sparkLine6);

    // A tap on any sparkline goes to the same HelpClickListener.
    tempSparkLine.setOnClickListener(clickListener);
    dewPointSparkLine.setOnClickListener(clickListener);
    windSpeedSparkLine.setOnClickListener(clickListener);
    humiditySparkLine.setOnClickListener(clickListener);
    pressureSparkLine.setOnClickListener(clickListener);
    feelsLikeSparkLine.setOnClickListener(clickListener);

    highRecTempText = (TextView)findViewById(R.id.currents_layout_high_rec_temp_text_view);
    lowRecTempText = (TextView)findViewById(R.id.currents_layout_low_rec_temp_text_view);
    highAvgTempText = (TextView)findViewById(R.id.currents_layout_high_avg_temp_text_view);
    lowAvgTempText = (TextView)findViewById(R.id.currents_layout_low_avg_temp_text_view);
    highRecDescText = (TextView)findViewById(R.id.currents_layout_high_rec_desc_text_view);
    lowRecDescText = (TextView)findViewById(R.id.currents_layout_low_rec_desc_text_view);

    highYesterdayTempText = (TextView)findViewById(R.id.currents_layout_high_yesterday_temp_text_view);
    lowYesterdayTempText = (TextView)findViewById(R.id.currents_layout_low_yesterday_temp_text_view);
    highYesterdayDescText = (TextView)findViewById(R.id.currents_layout_high_yesterday_desc_text_view);
    lowYesterdayDescText = (TextView)findViewById(R.id.currents_layout_low_yesterday_desc_text_view);

    sunriseText = (TextView)findViewById(R.id.almanac_sunrise);
    sunsetText = (TextView)findViewById(R.id.almanac_sunset);
    uvIndexText = (TextView)findViewById(R.id.currents_layout_uv_index);
    airQualityText = (TextView)findViewById(R.id.currents_layout_air_quality_index);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Removes all four listeners added in onResume, so the activity is not registered for updates
    // while paused.
    WeatherManager wxMgr = WeatherManager.getInstance();
    wxMgr.removeAlmanacListener(this);
    wxMgr.removeCurrentsArchiveListener(this);
    wxMgr.removeCurrentsListener(this);
    wxMgr.removeForecastListener(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    SharedPreferences.Editor mostRecentActivityEditor =
      DCIApplication.getPreferences().edit();

    // Records 1 under most_recent_activity in the shared preferences; commit writes it
    // synchronously.
    mostRecentActivityEditor.putInt("most_recent_activity", 1);
    mostRecentActivityEditor.commit();

    WeatherManager wxMgr = WeatherManager.getInstance();
    // Registers for all four update types, matching the removals in onPause.
    wxMgr.addAlmanacListener(this);
    wxMgr.addCurrentsListener(this);
    wxMgr.addCurrentsArchiveListener(this);
    wxMgr.addForecastListener(this);

    // Draws whatever is cached now; later updates arrive through the listener methods.
    refresh(false);
  }
}
