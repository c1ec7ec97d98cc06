/*
 * Shows a location's forecast in one of three views: an expandable daily table, an hourly table,
 * or one of five horizontally scrolling graphs. Data comes from WeatherManager's cached forecast
 * and graphs. refreshDisplay draws whichever view panelMode and dailyMode select, and the
 * listeners added in registerListeners call back into it. The mode flags, the graph id and the
 * graph's scroll position are read from preferences in onStart and written by saveState in onPause
 * and when the graph view is chosen. Table rows and graph panels are built the first time they are
 * needed and then reused; the daily rows are built again when the display-type preference changes.
 */
package com.dalnetec.forecast;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalnetec.DCIActivity;
import com.dalnetec.DCIApplication;
import com.dalnetec.location.SavedLocation;
import com.dalnetec.mycast.full.R;
import com.dalnetec.units.AppUtils;
import com.dalnetec.units.ForecastTextFormatter;
import com.dalnetec.units.WeatherUnits;
import com.dalnetec.weather.ForecastListener;
import com.dalnetec.weather.Refreshable;
import com.dalnetec.weather.WeatherManager;
import com.dalnetec.widget.ColorBand;
import com.dalnetec.widget.DCIGraphView;
import com.dalnetec.widget.GraphLabel;
import com.dalnetec.widget.OnLayoutNotificationLayout;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class ForecastActivity extends DCIActivity implements Refreshable, ForecastListener {
  /**
   * Together with panelMode this selects the view: when panelMode is true, dailyMode picks the
   * daily table (true) or the hourly table (false); when panelMode is false the graphs are shown.
   * Both are saved by saveState and reloaded in onStart.
   */
  private boolean dailyMode = true;
  private boolean panelMode = true;
  /**
   * Index into showGraph's switch: 0 temperature with dew point, 1 temperature with apparent
   * temperature, 2 pressure, 3 precipitation, 4 wind. onNewIntent caps it at 4.
   */
  int currentGraphId = 0;
  /**
   * Graph x position loaded from preferences in onStart. The next showGraph uses it once and then
   * sets it back to 0.
   */
  private float pendingGraphValue = 0f;
  private Paint borderPaint;

  /**
   * Set in onResume from the current configuration; in landscape, showGraph gives the shown graph
   * focus.
   */
  protected boolean isLandscape;

  // Google Analytics
  private static com.google.android.apps.analytics.GoogleAnalyticsTracker analyticsTracker;
  private static String TAG = "tracker";

  // Graph page.
  GraphPanel tempPanel, apparentTempPanel, precipPanel, pressurePanel, windPanel;

  private Paint labelPaint = null;
  private Paint gridPaint = null;

  private Paint windPaint = null;
  private Paint apparentTempPaint = null;
  private Paint dewPointPaint = null;
  private Paint tempPaint = null;
  private Paint dayLabelPaint = null;
  private Paint pressurePaint = null;

  private Paint precipPaint = null;
  private Paint outlinePaint = null;
  
  private RelativeLayout progressBar;

  /**
   * Stays null until displayGraphs first runs with data. displayGraphs and showPanels treat a
   * non-null value as the sign that the graph views exist.
   */
  private LinearLayout calloutRow = null;
  private ImageView graphSelectButton = null;

  /**
   * The panel that showGraph last made visible; null until showGraph first gets past its
   * firstTitle check.
   */
  private GraphPanel currentPanel = null;
  
  private TextView firstTitle = null;
  private TextView secondTitle = null;
  
  NumberFormat numberFormat = null;

  View contentLayout = null;
  private ImageButton dailyButton;
  private ImageButton dailyBarGraphButton;
  private ImageButton hourlyBarDailyButton;

  private ImageButton hourlyButton;
  private ImageButton hourlyBarHourlyButton;
  private ImageButton hourlyBarGraphButton;
  
  // daily bar buttons
  private ImageButton dailyBarHourlyButton;
  private ImageButton dailyBarDailyButton;

  private ImageButton graphButton;
  private ScrollView dailyScroll = null;

  /**
   * Null until displayForecast builds the rows, and set back to null there to force a rebuild.
   * Several methods use it as the "rows exist" flag, and it is assigned in the same step as
   * dailyScroll and both tables.
   */
  private ScrollView hourlyScroll = null;
  private TableLayout dailyTable = null;
  private TableLayout hourlyTable = null;
  /**
   * Eight rows are built, but displayForecast fills at most seven and hides the rest.
   */
  ForecastRow[] dailyRows = null;
  private ForecastRow[] hourlyRows = null;
  private LinearLayout graphContainer = null;
  private SharedPreferences prefs = null;
  /**
   * Replaced in onCreate by the resource color; used for every text view of a row when the
   * forecast is expired.
   */
  private int expiredTextColor = 0xff8e2323;
  /**
   * The daily row that is currently expanded. It is cleared whenever the rows are rebuilt or the
   * location changes, because it would otherwise point at a removed row or at stale data.
   */
  ForecastRow openRow = null;
  /**
   * The display type (displayType in displayForecast) the daily rows were built for.
   */
  private int rowsDisplayType = -1;

  TextView firstValue = null;
  TextView secondValue = null;
  /**
   * Read by the graph listeners, which skip scrolling to the selection while it is set.
   */
  boolean updatingSelection = false;

  /**
   * Counterpart of registerListeners: onPause removes the listeners, onResume adds them, and
   * onStationChanged removes and then adds them again.
   */
  private void unregisterListeners() {
    WeatherManager.getInstance().removeForecastListener(this);
    WeatherManager.getInstance().removeRefreshListener(this);
  }

  /**
   * Returns the epoch seconds of hourOfDay:00 on the calendar day, in timeZone, that contains
   * timeStamp. Seconds and milliseconds of the input are not cleared, so they carry into the
   * result.
   */
  private static int timestampAtHour(int timeStamp, String timeZone, int hourOfDay) {
    TimeZone tz = TimeZone.getTimeZone(timeZone);
    GregorianCalendar cal = new GregorianCalendar(tz);
    // The long multiplier matters: an int product of a current epoch second and 1000 would
    // overflow.
    cal.setTime(new Date(timeStamp * 1000L));
    // GregorianCalendar is lenient by default, so an hourOfDay of 24 rolls over to 00:00 of the
    // next day. displayGraphs relies on this to find the midnight that follows a sunset.
    cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
    cal.set(Calendar.MINUTE, 0);
    return (int) (cal.getTimeInMillis() / 1000L);

  }

  // finds the daily row whose table row is the given view
  ForecastRow findRow(View view) {
    ForecastRow found = null;
    for (ForecastRow row : dailyRows) {
      if (row.row == view) found = row;
    }
    return found;
  }

  /**
   * Builds one band per day from its sunset to the next day's sunrise. The last day has no next
   * sunrise, so its night reuses the length of the previous night. One more band is then added
   * that ends at the first day's sunrise and has that same length. Example: sunsets at 1000 and
   * 2000 with the second sunrise at 1500 give bands [1000,1500] and [2000,2500], plus a leading
   * band that ends at days[0].sunrise and is 500 long. With a single day the interval stays 0, so
   * both of its bands are empty.
   */
  public static ArrayList buildNightBands(Time time, Forecast forecast, int color) {
    ArrayList bands = new ArrayList();
    float interval = 0f;
    for (int i = 0; i < forecast.days.length; i++) {
      ForecastDay day = forecast.days[i];
      ForecastDay nextDay = null;
      if (i + 1 < forecast.days.length) nextDay = forecast.days[i + 1];

      ColorBand band = new ColorBand();


      band.start = day.sunset;
      // time is moved along with the band edges, but no value from it goes into the bands.
      time.set(day.sunset * 1000L);

      if (nextDay != null) {
        band.end = nextDay.sunrise;
        time.set(nextDay.sunrise * 1000L);
        interval = band.end - band.start;
      } else {
        band.end = day.sunset + interval;
        time.set((((long) band.end) * 1000L));
      }
      band.color = color;
      bands.add(band);
    }

    // add an extra bar at the start
    ColorBand band = new ColorBand();
    // Reads days[0] after the loop, so a forecast with no days fails here.
    band.start = forecast.days[0].sunrise - interval;
    band.end = forecast.days[0].sunrise;
    band.color = color;

    bands.add(band);

    return bands;
  }

  /**
   * Hides every panel, clears the header, picks the panel for graphId, gives it a start position,
   * then shows and redraws it. Until displayGraphs has built the views, firstTitle is null and
   * only currentGraphId and the hiding of the previous panel take effect.
   */
  void showGraph(final int graphId) {
    if (null != currentPanel) currentPanel.view.setVisibility(View.GONE);
    currentGraphId = graphId;

    if (null != firstTitle) {
      tempPanel.view.setVisibility(View.GONE);
      apparentTempPanel.view.setVisibility(View.GONE);
      precipPanel.view.setVisibility(View.GONE);
      pressurePanel.view.setVisibility(View.GONE);
      windPanel.view.setVisibility(View.GONE);

      float posOffset = 0f;
      // A position restored from preferences wins once and is then cleared. Otherwise the new
      // panel takes the outgoing panel's position, so switching graphs keeps the same time in
      // view. Positions are data x (epoch seconds); a saved position of exactly 0 is treated as
      // no saved position.
      if (0f != pendingGraphValue) {
        posOffset = pendingGraphValue;
        pendingGraphValue = 0f;
      } else if (currentPanel != null)
        posOffset = currentPanel.graph.getValue();

      // set header to nothing
      if (firstTitle != null) {
        firstTitle.setText("");
        firstValue.setText("");
        secondTitle.setText("");
        secondValue.setText("");
      }

      String graphName = "";

      // graphName is used only as the analytics label sent by trackEvent at the end.
      switch (graphId) {

        case 0:
          graphName = (String) this.getText(R.string.forecast_dewpoint_hourly_graph_title);
          currentPanel = tempPanel;

          firstTitle.setText(R.string.forecast_temp_hourly_graph_title);
          firstTitle.setTextColor(getResources().getColor(R.color.forecast_temp));

          secondTitle.setText(R.string.forecast_dewpoint_hourly_graph_title);
          secondTitle.setTextColor(getResources().getColor(R.color.forecast_dewpoint));
          break;
        case 1:
          graphName = (String) this.getResources().getText(R.string.forecast_graph_apparentTemp_title);
          currentPanel = apparentTempPanel;

          firstTitle.setText(R.string.forecast_temp_hourly_graph_title);
          firstTitle.setTextColor(getResources().getColor(R.color.forecast_temp));

          secondTitle.setText(R.string.forecast_graph_apparentTemp_title);
          secondTitle.setTextColor(getResources().getColor(R.color.forecast_graph_apparent_tempcolor));
          break;
        case 2:
          graphName = (String) this.getResources().getText(R.string.forecast_graph_pressure_title);
          currentPanel = pressurePanel;

          firstTitle.setText(R.string.forecast_graph_pressure_title);
          firstTitle.setTextColor(getResources().getColor(R.color.forecast_graph_pressurecolor));
          secondTitle.setText("");
          secondValue.setText("");
          break;

        case 3:
          graphName = (String) this.getResources().getText(R.string.forecast_graph_daily_precip_title);
          currentPanel = precipPanel;

          firstTitle.setText(R.string.forecast_graph_daily_precip_title);
          firstTitle.setTextColor(getResources().getColor(R.color.forecast_graph_precipcolor));
          secondTitle.setText("");
          secondValue.setText("");
          break;

        case 4:
          graphName = (String) this.getResources().getText(R.string.forecast_wind_hourly_graph_title);
          currentPanel = windPanel;

          firstTitle.setText(R.string.forecast_wind_hourly_graph_title);
          firstTitle.setTextColor(getResources().getColor(R.color.forecast_graph_windspeedcolor));
          secondTitle.setText("");
          secondValue.setText("");
          break;

        default:
          break;
      }
      // The position is set first, then the panel is made visible and redrawn. notifySelection
      // runs last, after the header was emptied above.
      currentPanel.graph.setPendingPosition(posOffset);
      currentPanel.view.setVisibility(View.VISIBLE);
      currentPanel.graph.invalidate();
      currentPanel.graph.notifySelection();
      if (isLandscape) currentPanel.graph.requestFocus();
      trackEvent("forecast", "graph", graphName);
    }
  }

  // scrolls the graph so that its selection is in view
  static void scrollToSelection(HorizontalScrollView scroll, DCIGraphView graph) {
    int scrollX = scroll.getScrollX();
    int width = scroll.getWidth();
    float selectedX = graph.getPosition();
    if (selectedX < scrollX || selectedX > scrollX + width) scroll.scrollTo((int) selectedX - width / 2, 0);
  }

  // fades in the details of a daily row
  void showRowDetails(ForecastRow row) {
    Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
    row.extraLayout.setVisibility(View.VISIBLE);
    row.extraLayout.startAnimation(fadeIn);
  }

  /**
   * When both forecast and graphs are present, this builds the panels the first time, then resets
   * and refills all five graphs from shared day labels, midnight lines and night bands. When
   * either is null it only shows the progress bar and leaves the panels untouched.
   */
  private void displayGraphs(Forecast data, ForecastGraphs graphs) {
    if (data != null && graphs != null) {
      // Only the location's time zone is used here, for labels, midnights and weekdays.
      final SavedLocation location = DCIApplication.getLocationProvider().getCurrentLocation();

      final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

      // build the callout row and the graph panels once
      if (null == calloutRow) {
        calloutRow = (LinearLayout) contentLayout.findViewById(R.id.callout_row);

        graphSelectButton = (ImageView) contentLayout.findViewById(R.id.forecast_graph_select_button);
        if(null != graphSelectButton) {
          graphSelectButton.setOnClickListener(new GraphSelectDialogListener(this));
        }

        firstTitle = (TextView) contentLayout.findViewById(R.id.firstTitle);
        firstValue = (TextView) contentLayout.findViewById(R.id.firstValue);

        secondTitle = (TextView) contentLayout.findViewById(R.id.secondTitle);
        secondValue = (TextView) contentLayout.findViewById(R.id.secondValue);

        // wind layout
        windPanel = new GraphPanel(this);
        windPanel.view = inflater.inflate(R.layout.forecast_graph_layout, graphContainer, false);

        windPanel.scroll = (HorizontalScrollView) windPanel.view.findViewById(R.id.graph_scroll);
        windPanel.graph = (DCIGraphView) windPanel.view.findViewById(R.id.graph_dcigraph);

        windPanel.graph.setSelectionListener(new WindGraphListener(this));

        windPanel.view.setVisibility(View.GONE);
        graphContainer.addView(windPanel.view);

        // precip layout
        precipPanel = new GraphPanel(this);
        precipPanel.view = inflater.inflate(R.layout.forecast_graph_layout, graphContainer, false);

        precipPanel.scroll = (HorizontalScrollView) precipPanel.view.findViewById(R.id.graph_scroll);
        precipPanel.graph = (DCIGraphView) precipPanel.view.findViewById(R.id.graph_dcigraph);

        precipPanel.graph.setSelectionListener(new PercentGraphListener(this));

        precipPanel.view.setVisibility(View.GONE);
        graphContainer.addView(precipPanel.view);

        // pressure layout
        pressurePanel = new GraphPanel(this);
        pressurePanel.view = inflater.inflate(R.layout.forecast_graph_layout, graphContainer, false);

        pressurePanel.scroll = (HorizontalScrollView) pressurePanel.view.findViewById(R.id.graph_scroll);
        pressurePanel.graph = (DCIGraphView) pressurePanel.view.findViewById(R.id.graph_dcigraph);

        pressurePanel.graph.setSelectionListener(new DecimalGraphListener(this));

        pressurePanel.view.setVisibility(View.GONE);
        graphContainer.addView(pressurePanel.view);

        // temperature layout
        tempPanel = new GraphPanel(this);
        tempPanel.view = inflater.inflate(R.layout.forecast_graph_layout, graphContainer, false);

        tempPanel.scroll = (HorizontalScrollView) tempPanel.view.findViewById(R.id.graph_scroll);
        tempPanel.graph = (DCIGraphView) tempPanel.view.findViewById(R.id.graph_dcigraph);

        tempPanel.graph.setSelectionListener(new TempGraphListener(this));

        tempPanel.view.setVisibility(View.GONE);
        graphContainer.addView(tempPanel.view);

        // apparent temperature layout
        apparentTempPanel = new GraphPanel(this);
        apparentTempPanel.view = inflater.inflate(R.layout.forecast_graph_layout, graphContainer, false);

        apparentTempPanel.scroll = (HorizontalScrollView) apparentTempPanel.view.findViewById(R.id.graph_scroll);
        apparentTempPanel.graph = (DCIGraphView) apparentTempPanel.view.findViewById(R.id.graph_dcigraph);

        apparentTempPanel.graph.setSelectionListener(new ApparentTempGraphListener(this));


        apparentTempPanel.view.setVisibility(View.GONE);
        graphContainer.addView(apparentTempPanel.view);

        // The progress bar is hidden here only on the first build; on later calls it is left to
        // showPanels and displayForecast.
        progressBar.setVisibility(View.GONE);
      }

      Time time = new Time();

      NumberFormat formatter = NumberFormat.getInstance();
      formatter.setMinimumIntegerDigits(3);

      time.switchTimezone(location.getTimezone());

      // Each call starts all five graphs from a reset before the series, grid and shared lists
      // below are added again.
      tempPanel.graph.reset();
      apparentTempPanel.graph.reset();
      precipPanel.graph.reset();
      pressurePanel.graph.reset();
      windPanel.graph.reset();

      tempPanel.graph.invalidate();
      apparentTempPanel.graph.invalidate();
      precipPanel.graph.invalidate();
      pressurePanel.graph.invalidate();
      windPanel.graph.invalidate();

      // set up graph item ArrayLists
      ArrayList midnightPoints = new ArrayList();
      ArrayList graphLabels = new ArrayList();
      ArrayList colorBands = new ArrayList();

      float interval = 0f;
      // For each day: a name label at local noon of the sunrise's day, a vertical line at the
      // midnight after sunset, and a night band from sunset to the next sunrise, built as in
      // buildNightBands but with no leading band.
      for (int i = 0; i < data.days.length; i++) {
        ForecastDay day = data.days[i];

        // add a day label
        int labelTime = timestampAtHour(day.sunrise, location.getTimezone(), 12);
        // time is already in the location's zone (set above), so time.weekDay is the local weekday
        // of the sunrise.
        time.set(day.sunrise * 1000L);
        time.switchTimezone(location.getTimezone());

        // dayShortNameRes takes Time.weekDay unshifted (Sunday is 0), as the daily table does.
        String labelText = this.getResources().getString(AppUtils.dayShortNameRes(time.weekDay));
        GraphLabel graphLabel = new GraphLabel(labelTime, labelText);

        graphLabels.add(graphLabel);

        // add a midnight point to midnightPoints for each day
        int midnightTime = timestampAtHour(day.sunset, location.getTimezone(), 24);

        time.set(day.sunset * 1000L);
        time.switchTimezone(location.getTimezone());

        // Point stores ints, and midnightTime already fits in one; only x carries the time.
        midnightPoints.add(new Point(midnightTime, 0));

        ForecastDay nextDay = null;
        if (i + 1 < data.days.length) nextDay = data.days[i + 1];

        // add a colorband for night
        ColorBand band = new ColorBand();


        band.start = day.sunset;
        time.set(day.sunset * 1000L);
        if (nextDay != null) {
          band.end = nextDay.sunrise;
          time.set(nextDay.sunrise * 1000L);
          // interval remembers this night's length so that the last day, which has no nextDay, can
          // reuse it.
          interval = band.end - band.start;
        } else {
          band.end = day.sunset + interval;
          time.set((((long) band.end) * 1000L));
        }
        band.color = getResources().getColor(R.color.forecast_graph_nightcolor);
        colorBands.add(band);

        time.set(day.timestamp * 1000L);
      }

      // set up the precip graph points
      setupGraph(precipPanel.graph, midnightPoints, graphLabels, colorBands);
      // Precipitation uses a grid step of 10 with a "%" suffix on its labels.
      precipPanel.graph.addSeries(graphs.getPoints(10, false), precipPaint);
      precipPanel.graph.setGrid(10, labelPaint, "%");
      precipPanel.graph.invalidate();


      // set up the wind graph points
      ArrayList windPoints = graphs.getPoints(6, false);
      ArrayList pressurePoints = graphs.getPoints(9, false);
      // In unit system 1, wind and pressure points are converted before they are added, so the
      // series and the grid steps below share one unit.
      if(WeatherUnits.getUnitSystem() == 1) {
        WeatherUnits.convertPointsToKmh(windPoints);
        WeatherUnits.convertPointsToHpa(pressurePoints);
      }
      
      setupGraph(windPanel.graph, midnightPoints, graphLabels, colorBands);
      windPanel.graph.addSeries(windPoints, windPaint);
      windPanel.graph.setGrid(10, labelPaint, "");

      // set up the pressure graph points
      setupGraph(pressurePanel.graph, midnightPoints, graphLabels, colorBands);
      pressurePanel.graph.addSeries(pressurePoints, pressurePaint);
      // The pressure grid step is 50 in unit system 1 and 1 otherwise, matching the converted
      // values.
      int pressureStep = 1;
      if(1 == WeatherUnits.getUnitSystem()) {
        pressureStep = 50;
      }
      pressurePanel.graph.setGrid(pressureStep, labelPaint, "");

      // set up the temperature graph points
      ArrayList temperatureSeries = graphs.getPoints(0, false);
      ArrayList dewptPoints = graphs.getPoints(4, false);
      ArrayList apparentTempPoints = graphs.getPoints(3, false);

      // With temperature unit 1, all three temperature series are converted. temperatureSeries is
      // converted only once, because the same list is then given to both temperature graphs.
      if(WeatherUnits.getTemperatureUnit() == 1) {
        WeatherUnits.convertPointsToCelsius(temperatureSeries);
        WeatherUnits.convertPointsToCelsius(dewptPoints);
        WeatherUnits.convertPointsToCelsius(apparentTempPoints);
      }

      setupGraph(tempPanel.graph, midnightPoints, graphLabels, colorBands);
      tempPanel.graph.addSeries(temperatureSeries, tempPaint);
      tempPanel.graph.addSeries(dewptPoints, dewPointPaint);

      tempPanel.graph.setGrid(10, labelPaint, WeatherUnits.degreeSymbol);

      setupGraph(apparentTempPanel.graph, midnightPoints, graphLabels, colorBands);
      // The same temperatureSeries list that the temperature graph already holds is added here
      // too.
      apparentTempPanel.graph.addSeries(temperatureSeries, tempPaint);
      apparentTempPanel.graph.addSeries(apparentTempPoints, apparentTempPaint);
      apparentTempPanel.graph.setGrid(10, labelPaint, WeatherUnits.degreeSymbol);
    } else {
      progressBar.setVisibility(View.VISIBLE);
    }
  }

  // this sets up the elements common to all graphs
  private void setupGraph(DCIGraphView graph, ArrayList midnightPoints, ArrayList graphLabels, ArrayList colorBands) {
    // Each graph gets its own HourLabelFormatter but shares the marker, label and band lists passed
    // in.
    graph.setVerticalLines(midnightPoints, labelPaint);
    // Day names are drawn with dayLabelPaint, and the vertical midnight lines with labelPaint.
    graph.setXLabels(graphLabels, dayLabelPaint);
    graph.setBands(colorBands);
    graph.setMarker(gridPaint, new HourLabelFormatter(this));
    // The day fill color sits under the night bands set above.
    graph.setFillColor(this.getResources().getColor(R.color.forecast_graph_daycolor));
  }

  /**
   * Adds a label every two hours, starting at the first whole hour at or after the first entry and
   * stopping before the last entry's time. Example: entries from 13:20 to 20:00 give labels at
   * 14:00, 16:00 and 18:00; 20:00 is not added because the loop tests before(). It adds nothing
   * for a null or empty array, or for one entry that falls on the hour.
   */
  public static void addHourLabels(ArrayList list, ForecastEntry[] hourly, String timeZone) {
    if (hourly == null || hourly.length == 0) return;

    // get GregorianCalendar for the first hourly entry
    long start = hourly[0].timestamp * 1000L;

    TimeZone tz = TimeZone.getTimeZone(timeZone);
    GregorianCalendar cal = new GregorianCalendar(tz);
    cal.setTime(new Date(start));

    // get GregorianCalendar for the last hourly entry
    long end = hourly[hourly.length - 1].timestamp * 1000L;
    GregorianCalendar endCal = new GregorianCalendar(tz);
    endCal.setTime(new Date(end));

    // round calendar up to nearest hour
    if (cal.get(Calendar.MINUTE) > 0)
      cal.add(Calendar.MINUTE, 60 - cal.get(Calendar.MINUTE));

    while (cal.before(endCal)) {

      Time hourTime = new Time();
      hourTime.set(cal.getTimeInMillis());

      hourTime.switchTimezone(timeZone);

      String labelText = AppUtils.formatHour12(hourTime);

      // Label positions are in epoch seconds, like the rest of the graph's x values.
      GraphLabel label = new GraphLabel(cal.getTimeInMillis() / 1000L, labelText);

      list.add(label);

      // add two hours!!!
      cal.add(Calendar.HOUR, 2);
    }
  }

  /**
   * Builds the rows when they are missing or were made for the other display type. It fills up to
   * seven daily rows and twelve hourly rows with entries that are not before now, hides the unused
   * rows, and then shows the content. With null data it returns before touching any view.
   */
  private void displayForecast(Forecast data) {
    // The stored display type is inverted: 0 selects the text forecast (displayType 1), and any
    // other value selects the detail views (displayType 0).
    int storedDisplayType = DCIApplication.getPreferences().getInt("forecast_display_type", 0);
    int displayType = 1;
    if (storedDisplayType == 0) displayType = 1;
    else displayType = 0;

    Log.i("graph", "display fcst");
    if (data == null) {
      Log.i("graph", "displayForecast returning because of null data");
      return;
    }

    // Rows built for the other display type (changed in the preferences meanwhile) are built again.
    if (hourlyScroll != null && displayType != rowsDisplayType) {
      // Clearing hourlyScroll makes the block below rebuild the rows for the new type.
      dailyTable.removeAllViews();
      hourlyTable.removeAllViews();
      hourlyScroll = null;
      openRow = null;
    }

    if (hourlyScroll == null) {
      // Recorded so that a later call can tell whether the rows match the current preference.
      rowsDisplayType = displayType;

      hourlyScroll = (ScrollView) contentLayout.findViewById(R.id.forecast_panel_view_hourly);
      dailyScroll = (ScrollView) contentLayout.findViewById(R.id.forecast_panel_view_daily);

      dailyTable = (TableLayout) contentLayout.findViewById(R.id.forecast_panel_table_daily);
      hourlyTable = (TableLayout) contentLayout.findViewById(R.id.forecast_panel_table_hourly);

      // build the daily rows
      dailyRows = new ForecastRow[8];
      LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // Each row adds three children to the table in order: the row, its extra layout and a
      // one-pixel separator, so the details sit directly under their row.
      for (int i = 0; i < 8; i++) {
        dailyRows[i] = new ForecastRow();
        dailyRows[i].row = (TableRow) inflater.inflate(R.layout.forecast_row, null);
        dailyRows[i].row.setVisibility(View.GONE);
        dailyRows[i].columnOne = (TextView) dailyRows[i].row.findViewById(R.id.forecast_row_column_one);
        dailyRows[i].columnTwo = (TextView) dailyRows[i].row.findViewById(R.id.forecast_row_column_two);
        dailyRows[i].columnThree = (TextView) dailyRows[i].row.findViewById(R.id.forecast_row_column_three);

        // if we are displaying table details for a forecast
        if (displayType == 0) {
          // The two layouts fill different fields: detail mode sets daytimeText and
          // daytimeDetails, text mode sets daytimeForecast and overnightForecast. The fill code
          // further down branches on the same displayType, which rowsDisplayType keeps consistent.
          dailyRows[i].extraLayout = (OnLayoutNotificationLayout) inflater.inflate(R.layout.forecast_row_extra, null);
          dailyRows[i].daytimeIcon = (ImageView) dailyRows[i].extraLayout.findViewById(R.id.daytime_condition_icon);
          dailyRows[i].overnightIcon = (ImageView) dailyRows[i].extraLayout.findViewById(R.id.overnight_condition_icon);
          dailyRows[i].overnightText = (TextView) dailyRows[i].extraLayout.findViewById(R.id.overnight_condition_text);
          dailyRows[i].daytimeText = (TextView) dailyRows[i].extraLayout.findViewById(R.id.daytime_condition_text);
          dailyRows[i].daytimeDetails = (LinearLayout) dailyRows[i].extraLayout.findViewById(R.id.daytime_details_text);
          dailyRows[i].overnightDetails = (LinearLayout) dailyRows[i].extraLayout.findViewById(R.id.overnight_details_text);
        }
        // if we are displaying the text forecast
        else {
          dailyRows[i].extraLayout = (OnLayoutNotificationLayout) inflater.inflate(R.layout.forecast_row_text_extra, null);
          dailyRows[i].daytimeIcon = (ImageView) dailyRows[i].extraLayout.findViewById(R.id.daytime_condition_icon);
          dailyRows[i].overnightIcon = (ImageView) dailyRows[i].extraLayout.findViewById(R.id.overnight_condition_icon);
          dailyRows[i].daytimeForecast = (TextView) dailyRows[i].extraLayout.findViewById(R.id.daytime_forecast_text);
          dailyRows[i].overnightForecast = (TextView) dailyRows[i].extraLayout.findViewById(R.id.overnight_forecast_text);
        }

        dailyRows[i].icon = (ImageView) dailyRows[i].row.findViewById(R.id.forecast_row_icon);
        dailyRows[i].title = (TextView) dailyRows[i].row.findViewById(R.id.forecast_row_title);
        dailyRows[i].moreButton = (ImageView) dailyRows[i].row.findViewById(R.id.alert_row_more_button);
        // A click on a row reaches this listener; findRow maps the clicked view back to its
        // ForecastRow.
        dailyRows[i].row.setOnClickListener(new DropdownClickListener(this));
        dailyTable.addView(dailyRows[i].row);
        dailyTable.addView(dailyRows[i].extraLayout);

        LinearLayout separator = new LinearLayout(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1);
        separator.setLayoutParams(params);
        separator.setBackgroundColor(getResources().getColor(R.color.forecast_panels_sep));
        dailyTable.addView(separator);
      }

      // build the hourly rows
      hourlyRows = new ForecastRow[12];
      // Hourly rows have no extra layout, so collapseDailyRows and showRowDetails do not apply to
      // them.
      for (int i = 0; i < 12; i++) {
        hourlyRows[i] = new ForecastRow();
        hourlyRows[i].row = (TableRow) inflater.inflate(R.layout.forecast_row_hourly, null);
        hourlyRows[i].row.setVisibility(View.GONE);
        hourlyRows[i].columnOne = (TextView) hourlyRows[i].row.findViewById(R.id.forecast_row_column_one);
        hourlyRows[i].columnTwo = (TextView) hourlyRows[i].row.findViewById(R.id.forecast_row_column_two);
        hourlyRows[i].columnThree = (TextView) hourlyRows[i].row.findViewById(R.id.forecast_row_column_three);
        hourlyRows[i].icon = (ImageView) hourlyRows[i].row.findViewById(R.id.forecast_row_icon);
        hourlyRows[i].title = (TextView) hourlyRows[i].row.findViewById(R.id.forecast_row_title);
        hourlyTable.addView(hourlyRows[i].row);
        LinearLayout separator = new LinearLayout(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1);
        separator.setLayoutParams(params);
        separator.setBackgroundColor(getResources().getColor(R.color.forecast_panels_sep));
        hourlyTable.addView(separator);
      }
      // hourlyScroll is non-null by now, so collapseDailyRows runs and every new daily row starts
      // closed.
      collapseDailyRows();
    }

    Time time = new Time();

    // Locale.US keeps the digits in icon names Western whatever the device locale is; at least
    // three integer digits give names such as "condition005".
    NumberFormat formatter = NumberFormat.getInstance(Locale.US);
    formatter.setMinimumIntegerDigits(3);

    SavedLocation location = DCIApplication.getLocationProvider().getCurrentLocation();
    time.switchTimezone(location.getTimezone());

    // Daily and hourly entries before now are skipped.
    Time dayTime = new Time(Time.TIMEZONE_UTC);
    Time now = new Time(Time.TIMEZONE_UTC);
    now.setToNow();

    // set up the daily rows
    int dayCount = 0;
    // A day whose timestamp is before now is skipped without using a row, so the rows fill from
    // index 0 with the first day that is not past.
    for (int i = 0; i < data.days.length && dayCount < 7; i++) {

      if (dayCount >= dailyRows.length) break;

      ForecastDay day = data.days[i];

      dayTime.set(day.timestamp * 1000L);
      // Time.weekDay counts Sunday as 0, as dayNameRes does. time is in the location's zone, so
      // this is the local weekday of day.timestamp.
      time.set(day.timestamp * 1000L);
      int dayOfWeek = time.weekDay;

      if (dayTime.before(now)) continue;
      dailyRows[dayCount].row.setVisibility(View.VISIBLE);
      // dayNameRes returns a string resource id, which setText(int) looks up.
      dailyRows[dayCount].title.setText(AppUtils.dayNameRes(dayOfWeek));

      String dailyIconName;

      // Integer.MAX_VALUE in day.daytimeWxType selects the overnight condition offset by 100
      // instead. With at least three integer digits, icon 5 becomes "condition005" and overnight
      // type 7 becomes "condition107".
      if (day.daytimeWxType == Integer.MAX_VALUE) {
        dailyIconName = "condition" + formatter.format(day.overnightWxType + 100);
      } else {
        dailyIconName = "condition" + formatter.format(day.daytimeWxType);
      }

      // getIdentifier looks the drawable up by the built name in this package.
      dailyRows[dayCount].icon.setImageResource(getResources().getIdentifier(dailyIconName, "drawable", getPackageName()));

      dailyRows[dayCount].columnOne.setText(WeatherUnits.formatTemperature(day.daytimeHigh, false));
      dailyRows[dayCount].columnTwo.setText(WeatherUnits.formatTemperature(day.overnightLow, false));

      // set precip text
      if (ForecastDay.roundToTen(day.daytimePrecipProb) < 20 || ForecastDay.roundToTen(day.daytimePrecipProb) > 100) {
        dailyRows[dayCount].columnThree.setText("-");
        dailyRows[dayCount].precipText = "-";
      } else {
        int precip = ForecastDay.roundToTen(day.daytimePrecipProb);
        dailyRows[dayCount].columnThree.setText(precip + "%");
        dailyRows[dayCount].precipText = precip + "%";
      }

      // In detail mode, a daytimeHigh of Integer.MAX_VALUE clears the daytime icon and shows
      // dashes for sunrise and wind.
      if (displayType == 0) {// keep detail mode

        // daytime condition icon
        if (day.daytimeHigh != Integer.MAX_VALUE) dailyRows[dayCount].daytimeIcon.setImageResource(getResources().getIdentifier(dailyIconName, "drawable", getPackageName()));
        else dailyRows[dayCount].daytimeIcon.setImageBitmap(null);

        // overnight condition icon
        dailyIconName = "condition" + formatter.format(day.overnightWxType + 100);
        dailyRows[dayCount].overnightIcon.setImageResource(getResources().getIdentifier(dailyIconName, "drawable", getPackageName()));

        dailyRows[dayCount].daytimeText.setText(day.daytimeWxDescription);
        dailyRows[dayCount].overnightText.setText(day.overnightWxDescription);

        // daytime detail views
        TextView temphi = new TextView(this);
        TextView sunrise = new TextView(this);
        TextView precip = new TextView(this);
        TextView wind = new TextView(this);

        temphi.setText("High: " + WeatherUnits.formatTemperature(day.daytimeHigh, true));
        temphi.setTextColor(this.getResources().getColor(R.color.forecast_red));

        // time is in the location's zone, so the sunrise prints in local time. %l pads one-digit
        // hours with a space, which trim removes: " 6:05AM" becomes "6:05AM".
        time.set(day.sunrise * 1000L);

        if (day.daytimeHigh == Integer.MAX_VALUE) sunrise.setText("Sunrise: -");
        else sunrise.setText("Sunrise: " + time.format("%l:%M%p").trim());

        // This test uses the raw daytime probability, while the row's column three above tests the
        // rounded value.
        if (day.daytimePrecipProb < 20 || day.daytimePrecipProb > 100) precip.setText("Precip: -");
        else precip.setText("Precip: " + ForecastDay.roundToTen(day.daytimePrecipProb) + "%");
        precip.setTextColor(this.getResources().getColor(R.color.forecast_panel_precip));

        if (day.daytimeHigh == Integer.MAX_VALUE) wind.setText("Wind: -");
        else wind.setText(WeatherUnits.formatWindDescription(day.daytimeWindspeedMin, day.daytimeWindspeedMax, day.daytimeWindDirectionMin, day.daytimeWindDirectionMax));

        dailyRows[dayCount].daytimeDetails.removeAllViews();
        dailyRows[dayCount].daytimeDetails.addView(temphi);
        dailyRows[dayCount].daytimeDetails.addView(precip);
        dailyRows[dayCount].daytimeDetails.addView(wind);
        dailyRows[dayCount].daytimeDetails.addView(sunrise);

        TextView templo = new TextView(this);
        TextView sunset = new TextView(this);
        precip = new TextView(this);
        wind = new TextView(this);

        templo.setText("Low: " + WeatherUnits.formatTemperature(day.overnightLow, true));
        templo.setTextColor(this.getResources().getColor(R.color.forecast_blue));

        time.set(day.sunset * 1000L);
        sunset.setText("Sunset: " + time.format("%l:%M%p").trim());

        // Overnight precipitation is checked only against the lower bound of 20.
        if (day.overnightPrecipProb < 20) precip.setText("Precip: " + "-");
        else precip.setText("Precip: " + ForecastDay.roundToTen(day.overnightPrecipProb) + "%");
        precip.setTextColor(this.getResources().getColor(R.color.forecast_panel_precip));

        wind.setText(WeatherUnits.formatWindDescription(day.overnightWindspeedMin, day.overnightWindspeedMax, day.overnightWindDirectionMin, day.overnightWindDirectionMax));


        dailyRows[dayCount].overnightDetails.removeAllViews();
        dailyRows[dayCount].overnightDetails.addView(templo);
        dailyRows[dayCount].overnightDetails.addView(precip);
        dailyRows[dayCount].overnightDetails.addView(wind);
        dailyRows[dayCount].overnightDetails.addView(sunset);
      }

      else { // keep to text mode
        // ForecastTextFormatter.describe gets true for the daytime text and false for the
        // overnight text.
        dailyRows[dayCount].daytimeForecast.setText(ForecastTextFormatter.describe(day, true));
        dailyRows[dayCount].overnightForecast.setText(ForecastTextFormatter.describe(day, false));
        // daytime condition icon
        if (day.daytimeHigh != Integer.MAX_VALUE) dailyRows[dayCount].daytimeIcon.setImageResource(getResources().getIdentifier(dailyIconName, "drawable", getPackageName()));
        else {
          dailyRows[dayCount].daytimeIcon.setImageBitmap(null);
        }
        dailyIconName = "condition" + formatter.format(day.overnightWxType + 100);
        dailyRows[dayCount].overnightIcon.setImageResource(getResources().getIdentifier(dailyIconName, "drawable", getPackageName()));
      }

      // Colors are set in both branches because rows are reused, and a row may still carry the
      // expired color from an earlier call.
      if (data.isExpired()) {
        dailyRows[dayCount].title.setTextColor(expiredTextColor);
        dailyRows[dayCount].columnOne.setTextColor(expiredTextColor);
        dailyRows[dayCount].columnTwo.setTextColor(expiredTextColor);
        dailyRows[dayCount].columnThree.setTextColor(expiredTextColor);
      } else {
        dailyRows[dayCount].title.setTextColor(getResources().getColor(R.color.normal_text_color));
        dailyRows[dayCount].columnOne.setTextColor(getResources().getColor(R.color.forecast_red));
        dailyRows[dayCount].columnTwo.setTextColor(getResources().getColor(R.color.forecast_blue));
        dailyRows[dayCount].columnThree.setTextColor(getResources().getColor(R.color.forecast_panel_precip));
      }
      dayCount++;
    }
    // Rows left over from a longer earlier forecast are hidden.
    for (int i = dayCount; i < dailyRows.length; i++) {
      dailyRows[i].row.setVisibility(View.GONE);
      // The extra layout is hidden as well, so an expanded row that is no longer used leaves no
      // details showing.
      dailyRows[i].extraLayout.setVisibility(View.GONE);
    }

    // fill the hourly rows
    int hoursCount = 0;
    // Fills at most twelve rows and skips entries before now, like the daily loop.
    for (int i = 0; hoursCount < 12 && hoursCount < hourlyRows.length && i < data.hourly.length; i++) {

      ForecastEntry entry = data.hourly[i];

      time.set(entry.timestamp * 1000L);
      if (time.before(now)) continue;
      hourlyRows[hoursCount].row.setVisibility(View.VISIBLE);

      // "%l %P" gives the hour and a lowercase am/pm, such as " 3 pm", without trimming the pad
      // space.
      String title = time.format("%l %P");
      hourlyRows[hoursCount].title.setText(title);

      String iconName = "condition" + formatter.format(entry.getConditionIndex());

      hourlyRows[hoursCount].icon.setImageResource(getResources().getIdentifier(iconName, "drawable", getPackageName()));

      hourlyRows[hoursCount].columnOne.setText(WeatherUnits.formatTemperature(entry.temp, false));

      hourlyRows[hoursCount].columnTwo.setText(WeatherUnits.formatWindSpeedPlain(entry.windDir, entry.windSpeed));
      // Shown only when strictly above 20: 20 gives a dash and 30 gives "30%".
      if (entry.getRoundedPrecipProb() > 20) hourlyRows[hoursCount].columnThree.setText(entry.getRoundedPrecipProb() + "%");
      else hourlyRows[hoursCount].columnThree.setText("-");

      if (data.isExpired()) {
        hourlyRows[hoursCount].title.setTextColor(expiredTextColor);
        hourlyRows[hoursCount].columnOne.setTextColor(expiredTextColor);
        hourlyRows[hoursCount].columnTwo.setTextColor(expiredTextColor);
        hourlyRows[hoursCount].columnThree.setTextColor(expiredTextColor);
      } else {
        hourlyRows[hoursCount].title.setTextColor(getResources().getColor(R.color.normal_text_color));
        hourlyRows[hoursCount].columnOne.setTextColor(getResources().getColor(R.color.normal_text_color));
        hourlyRows[hoursCount].columnOne.setTextColor(getResources().getColor(R.color.normal_text_color));
        hourlyRows[hoursCount].columnTwo.setTextColor(getResources().getColor(R.color.forecast_graph_windspeedcolor));
        hourlyRows[hoursCount].columnThree.setTextColor(getResources().getColor(R.color.forecast_panel_precip));
      }
      hoursCount++;
    }
    // Hides hourly rows left over from a longer earlier forecast.
    for (int i = hoursCount; i < hourlyRows.length; i++) hourlyRows[i].row.setVisibility(View.GONE);

    contentLayout.setVisibility(View.VISIBLE);
    progressBar.setVisibility(View.GONE);
  }

  /**
   * Shows the graph page, building the graphs first if displayGraphs has not run yet. With
   * saveGraphMode set, it also switches to graph mode and saves that.
   */
  private final void showPanels(boolean saveGraphMode) {
    // if we don't have a graph layout yet, lets create one

    if (calloutRow == null) {
      // Builds the graphs from the cache; if either is null, displayGraphs shows the progress bar
      // and calloutRow stays null.
      Forecast data = WeatherManager.getInstance().getForecastCached();
      ForecastGraphs graphs = WeatherManager.getInstance().getGraphsCached();

      displayGraphs(data, graphs);
    }

    // Without graphs the progress bar that displayGraphs showed stays until the data arrives.
    if (null != calloutRow) progressBar.setVisibility(View.GONE);

    // panel elements
    if (null != hourlyScroll) hourlyScroll.setVisibility(View.GONE);
    if (null != dailyScroll) dailyScroll.setVisibility(View.GONE);
    if (null != calloutRow) calloutRow.setVisibility(View.VISIBLE);
    if (null != graphSelectButton) graphSelectButton.setVisibility(View.VISIBLE);

    // graph elements
    if (null != graphContainer) graphContainer.setVisibility(View.VISIBLE);
    if (null != currentPanel) currentPanel.view.setVisibility(View.VISIBLE);

    // saveState writes the graph mode at once instead of waiting for onPause.
    if (saveGraphMode == true) {
      dailyMode = true;
      panelMode = false;
      saveState();
    }
  }

  /**
   * Scrolls both tables back to the top and shows the progress bar. Without force it redraws at
   * once from the cache; with force it only asks WeatherManager for new data and leaves the redraw
   * to the listener callbacks added in registerListeners.
   */
  private void reloadWeather(boolean force) {
    // dailyScroll and hourlyScroll are set in the same step of displayForecast, so checking one
    // covers both.
    if (null != dailyScroll) {
      dailyScroll.scrollTo(0, 0);
      hourlyScroll.scrollTo(0, 0);
    }

    progressBar.setVisibility(View.VISIBLE);
    WeatherManager weatherManager = WeatherManager.getInstance();
    if (force) {
      weatherManager.getForecast(force);
      weatherManager.getGraphs(force);
    } else
      refreshDisplay();
  }

  /**
   * Builds the rows from the cache if needed. If the cache has no forecast, displayForecast
   * returns early, dailyScroll stays null and the progress bar stays as it is.
   */
  final void showDailyPanel() {
    if (null != calloutRow) calloutRow.setVisibility(View.GONE);
    if (null == hourlyScroll) displayForecast(WeatherManager.getInstance().getForecastCached());

    if (null != dailyScroll) {
      dailyScroll.setVisibility(View.VISIBLE);
      hourlyScroll.setVisibility(View.GONE);
      progressBar.setVisibility(View.GONE);
    }
    if (null != currentPanel) currentPanel.view.setVisibility(View.GONE);
    if (null != graphContainer) graphContainer.setVisibility(View.GONE);

    dailyMode = true;
    panelMode = true;
    trackEvent("forecast", "daily", "daily");
  }

  /**
   * Same steps as showDailyPanel for the hourly table, except that it does not change the progress
   * bar.
   */
  final void showHourlyPanel() {
    if (null != calloutRow) calloutRow.setVisibility(View.GONE);
    if (null == hourlyScroll) displayForecast(WeatherManager.getInstance().getForecastCached());

    if (null != dailyScroll) {
      dailyScroll.setVisibility(View.GONE);
      hourlyScroll.setVisibility(View.VISIBLE);
    }
    if (null != currentPanel) currentPanel.view.setVisibility(View.GONE);
    if (null != graphContainer) graphContainer.setVisibility(View.GONE);

    dailyMode = false;
    panelMode = true;
    trackEvent("forecast", "hourly", "hourly");
  }

  /**
   * Puts every daily row back to its closed state: precipitation text restored, dropdown icon
   * closed, details hidden. It does nothing before the rows exist, and its fixed count of 8
   * matches the number of rows built.
   */
  final void collapseDailyRows() {
    if (null != hourlyScroll) {
      for (int i = 0; i < 8; i++) {
        dailyRows[i].columnThree.setText(dailyRows[i].precipText);
        dailyRows[i].columnThree.setVisibility(View.VISIBLE);
        dailyRows[i].moreButton.setImageDrawable(getResources().getDrawable(R.drawable.dropdown_buttons_closed));
        dailyRows[i].extraLayout.setVisibility(View.GONE);
      }
    }
  }

  /**
   * The daily button appears three times: on the main panel, on the hourly bar and on the daily
   * bar. Disabling all three, and making them unfocusable, keeps the current mode's button from
   * being pressed or focused.
   */
  final void disableDailyButtons() {
    dailyButton.setEnabled(false);
    this.dailyBarDailyButton.setEnabled(false);
    this.hourlyBarDailyButton.setEnabled(false);

    dailyButton.setFocusable(false);
    this.dailyBarDailyButton.setFocusable(false);
    this.hourlyBarDailyButton.setFocusable(false);
  }

  final void enableDailyButtons() {
    dailyButton.setEnabled(true);
    this.hourlyBarDailyButton.setEnabled(true);
    this.dailyBarDailyButton.setEnabled(true);

    dailyButton.setFocusable(true);
    this.hourlyBarDailyButton.setFocusable(true);
    this.dailyBarDailyButton.setFocusable(true);
  }

  final void disableGraphButtons() {
    graphButton.setEnabled(false);
    this.hourlyBarGraphButton.setEnabled(false);
    this.dailyBarGraphButton.setEnabled(false);

    graphButton.setFocusable(false);
    this.hourlyBarGraphButton.setFocusable(false);
    this.dailyBarGraphButton.setFocusable(false);
  }

  final void enableGraphButtons() {
    this.hourlyBarGraphButton.setEnabled(true);
    this.hourlyBarGraphButton.setFocusable(true);
    graphButton.setEnabled(true);
    graphButton.setFocusable(true);
    this.dailyBarGraphButton.setEnabled(true);
    this.dailyBarGraphButton.setFocusable(true);
  }

  /**
   * Draws the content for the current mode: the tables need the forecast, the graphs need both
   * forecast and graphs. It then enables all nine buttons, disables the set for the current mode,
   * shows the button panel only in graph mode, and finally shows the matching view.
   */
  private void refreshDisplay() {
    Forecast data = WeatherManager.getInstance().getForecastCached();
    ForecastGraphs graphs = WeatherManager.getInstance().getGraphsCached();

    if (panelMode && data != null) displayForecast(data);
    else if (graphs != null && data != null) displayGraphs(data, graphs);

    // buttons
    hourlyButton.setEnabled(true);
    hourlyBarHourlyButton.setEnabled(true);
    dailyBarHourlyButton.setEnabled(true);

    dailyButton.setEnabled(true);
    hourlyBarDailyButton.setEnabled(true);
    dailyBarDailyButton.setEnabled(true);

    graphButton.setEnabled(true);
    hourlyBarGraphButton.setEnabled(true);
    dailyBarGraphButton.setEnabled(true);


    View buttonPanel = contentLayout.findViewById(R.id.forecast_button_panel);
    buttonPanel.setVisibility(View.GONE);
    // The three conditions below do not overlap and together cover every combination of the two
    // flags.
    if (!dailyMode && panelMode) {
      enableDailyButtons();
      disableHourlyButtons();
      enableGraphButtons();
    }

    if (dailyMode && panelMode) {
      disableDailyButtons();
      enableHourlyButtons();
      enableGraphButtons();
    }

    if (!panelMode) {
      disableGraphButtons();
      enableDailyButtons();
      enableHourlyButtons();
      buttonPanel.setVisibility(View.VISIBLE);
    }


    if (panelMode) {
      if (dailyMode) showDailyPanel();
      else
        showHourlyPanel();
    } else {
      // showGraph runs before showPanels. If the graphs are not built yet, showGraph only records
      // the id and showPanels then tries to build them from the cache.
      showGraph(currentGraphId);
      showPanels(false);
    }
  }

  final void disableHourlyButtons() {
    hourlyButton.setEnabled(false);
    this.hourlyBarHourlyButton.setEnabled(false);
    this.dailyBarHourlyButton.setEnabled(false);

    hourlyButton.setFocusable(false);
    this.hourlyBarHourlyButton.setFocusable(false);
    this.dailyBarHourlyButton.setFocusable(false);
  }

  final void enableHourlyButtons() {
    hourlyButton.setEnabled(true);
    this.hourlyBarHourlyButton.setEnabled(true);
    this.dailyBarHourlyButton.setEnabled(true);

    hourlyButton.setFocusable(true);
    this.hourlyBarHourlyButton.setFocusable(true);
    this.dailyBarHourlyButton.setFocusable(true);
  }

  private void registerListeners() {
    WeatherManager.getInstance().addForecastListener(this);
    WeatherManager.getInstance().addRefreshListener(this);
  }

  final void scrollToTop() {
    if (dailyScroll != null) dailyScroll.scrollTo(0, 0);
    if (hourlyScroll != null) hourlyScroll.scrollTo(0, 0);
  }

  /**
   * Stores both mode flags, the graph id and, when a panel exists, its current x position, which
   * onStart later loads into pendingGraphValue. commit writes synchronously. With no panel, any
   * previously saved position is kept.
   */
  private void saveState() {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean("forecast_IsDailyMode", dailyMode);
    editor.putBoolean("forecast_IsPanelMode", panelMode);
    editor.putInt("forecast_currentDailyGraphId", currentGraphId);
    if (null != currentPanel && null != currentPanel.graph)
      editor.putFloat("forecast_currentGraphValue", currentPanel.graph.getValue());
    editor.commit();
  }

  /**
   * Sets the button states for daily mode, scrolls both tables to the top, hides the graph button
   * panel and then shows the daily table.
   */
  final void switchToDailyMode() {
    disableDailyButtons();
    enableHourlyButtons();
    enableGraphButtons();
    scrollToTop();
    findViewById(R.id.forecast_button_panel).setVisibility(View.GONE);
    showDailyPanel();
  }

  final void switchToHourlyMode() {
    disableHourlyButtons();
    enableDailyButtons();
    enableGraphButtons();
    scrollToTop();
    findViewById(R.id.forecast_button_panel).setVisibility(View.GONE);
    showHourlyPanel();
  }

  @Override
  public final void onForecastReceived(Forecast newData) {
    refreshDisplay();
  }

  /**
   * The expanded row and the graph header values belong to the previous location, so they are
   * cleared when the location changes.
   */
  @Override
  public final void setCurrentLocation(SavedLocation location) {
    super.setCurrentLocation(location);

    collapseDailyRows();
    openRow = null;

    if (null != firstValue) firstValue.setText("");
    if (null != secondValue) secondValue.setText("");
  }

  @Override
  public final void onStationChanged(SavedLocation location, String icao) {
    // Listeners are removed and added again, then the view is redrawn from the cache without
    // forcing a fetch.
    super.onStationChanged(location, icao);
    unregisterListeners();
    registerListeners();
    reloadWeather(false);
  }

  @Override
  public final void trackEvent(String category, String action, String label) {
    Log.i(TAG, "tracking event=" + category + " " + action + " " + label);

    analyticsTracker.trackEvent(category, action, label);
  }

  /**
   * showPanels(true) builds the graphs if needed and saves graph mode; showGraph then picks the
   * panel, so the views exist by the time it checks firstTitle.
   */
  final protected void showGraphPanel() {
    disableGraphButtons();
    enableHourlyButtons();
    enableDailyButtons();
    findViewById(R.id.forecast_button_panel).setVisibility(View.VISIBLE);
    showPanels(true);
    showGraph(currentGraphId);
  }

  @Override
  public final void onRefresh() {
    // The refresh callback forces new forecast and graph data, unlike refresh below, which redraws
    // from the cache.
    reloadWeather(true);
  }

  @Override
  public final void refresh() {
    refreshDisplay();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // create analytics tracker
    analyticsTracker = com.google.android.apps.analytics.GoogleAnalyticsTracker.getInstance();

    prefs = PreferenceManager.getDefaultSharedPreferences(this);
    this.setContentView(R.layout.forecast);

    // Paint.setTextSize is in pixels, so these label sizes do not scale with screen density.
    gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    this.gridPaint.setColor(0xfff0f0f0);
    this.gridPaint.setStyle(Paint.Style.STROKE);
    this.gridPaint.setTextSize(26);

    labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    this.labelPaint.setColor(Color.WHITE);
    this.labelPaint.setStyle(Paint.Style.STROKE);
    this.labelPaint.setTextSize(16);

    dayLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    dayLabelPaint.setColor(0xff8a8a8a);
    dayLabelPaint.setStyle(Paint.Style.STROKE);
    dayLabelPaint.setTextSize(26);

    tempPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    tempPaint.setColor(this.getResources().getColor(R.color.forecast_temp));
    tempPaint.setStyle(Paint.Style.STROKE);
    tempPaint.setStrokeWidth(4);

    apparentTempPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    apparentTempPaint.setColor(this.getResources().getColor(R.color.forecast_graph_apparent_tempcolor));
    apparentTempPaint.setStyle(Paint.Style.STROKE);
    apparentTempPaint.setStrokeWidth(4);

    dewPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    dewPointPaint.setColor(this.getResources().getColor(R.color.forecast_dewpoint));
    dewPointPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    dewPointPaint.setStrokeWidth(4);

    precipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    precipPaint.setColor(this.getResources().getColor(R.color.forecast_graph_precipcolor));
    precipPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    precipPaint.setStrokeWidth(4);

    windPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    windPaint.setColor(this.getResources().getColor(R.color.forecast_graph_windspeedcolor));
    windPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    windPaint.setStrokeWidth(4);

    pressurePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    pressurePaint.setColor(this.getResources().getColor(R.color.forecast_graph_pressurecolor));
    pressurePaint.setStyle(Paint.Style.FILL_AND_STROKE);
    pressurePaint.setStrokeWidth(4);

    outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    outlinePaint.setColor(Color.BLACK);
    outlinePaint.setStyle(Paint.Style.STROKE);
    outlinePaint.setStrokeWidth(3);

    borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    borderPaint.setStyle(Paint.Style.STROKE);
    borderPaint.setStrokeWidth(8);
    borderPaint.setStrokeCap(Paint.Cap.ROUND);
    borderPaint.setColor(Color.BLACK);

    // No fraction digits, so values are formatted as whole numbers.
    numberFormat = NumberFormat.getInstance();
    numberFormat.setMaximumFractionDigits(0);

    expiredTextColor = getResources().getColor(R.color.expired_text_color);

    this.contentLayout = findViewById(R.id.forecast_content_layout);
    progressBar = (RelativeLayout) this.findViewById(R.id.graph_progressbar);
    graphContainer = (LinearLayout) findViewById(R.id.graph_container);

    hourlyButton = (ImageButton) findViewById(R.id.hourly_button);
    dailyButton = (ImageButton) findViewById(R.id.daily_button);
    graphButton = (ImageButton) findViewById(R.id.graph_button);

    // hourly bar buttons set

    View hourlyBar = findViewById(R.id.forecast_buttons_hourly);
    hourlyBarHourlyButton = (ImageButton) hourlyBar.findViewById(R.id.hourly_button);
    hourlyBarDailyButton = (ImageButton) hourlyBar.findViewById(R.id.daily_button);
    hourlyBarGraphButton = (ImageButton) hourlyBar.findViewById(R.id.graph_button);

    // daily bar buttons set
    View dailyBar = findViewById(R.id.forecast_buttons_daily);
    dailyBarHourlyButton = (ImageButton) dailyBar.findViewById(R.id.hourly_button);
    dailyBarDailyButton = (ImageButton) dailyBar.findViewById(R.id.daily_button);
    dailyBarGraphButton = (ImageButton) dailyBar.findViewById(R.id.graph_button);

    // All nine buttons get their own listener class, each given this activity.
    hourlyButton.setOnClickListener(new HourlyClickListener(this));
    dailyButton.setOnClickListener(new DailyClickListener(this));
    graphButton.setOnClickListener(new GraphButtonListener(this));

    hourlyBarHourlyButton.setOnClickListener(new HourlyBarHourlyListener(this));
    hourlyBarDailyButton.setOnClickListener(new HourlyBarDailyListener(this));
    hourlyBarGraphButton.setOnClickListener(new HourlyBarGraphListener(this));

    dailyBarHourlyButton.setOnClickListener(new DailyBarHourlyListener(this));
    dailyBarDailyButton.setOnClickListener(new DailyBarDailyListener(this));
    dailyBarGraphButton.setOnClickListener(new DailyBarGraphListener(this));


  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    // FORECAST_MODE 0 shows the hourly table, 1 the daily table and 2 the graphs; -1 (absent) or
    // any other value changes nothing. GRAPH_ID replaces currentGraphId only when it is 0 or more,
    // and ids past the last graph (4) select the last graph.
    int mode = intent.getIntExtra("FORECAST_MODE", -1);

    if (mode >= 0) {
      switch (mode) {
        case 0: // centers on hourly forecast
          switchToHourlyMode();
          break;
        case 1: // centers on daily forecast
          switchToDailyMode();
          break;
        case 2:// centers on doing graphs
          int intentGraphId = intent.getIntExtra("GRAPH_ID", -1);
          // Example: GRAPH_ID 7 selects graph 4, and -1 keeps the current id.
          if (intentGraphId >= 0) currentGraphId = Math.min(intentGraphId, 4);
          showGraphPanel();
          break;
      }
    }

    // ensure that we don't do the same intent twice
    setIntent(new Intent());

    super.onNewIntent(intent);
  }

  @Override
  protected void onPause() {
    super.onPause();

    // State is saved before the listeners are removed, while the current panel's position is still
    // available.
    saveState();
    unregisterListeners();
  }

  @Override
  protected void onResume() {
    super.onResume();

    SharedPreferences prefs = DCIApplication.getPreferences();

    // remember this as the most recent activity
    SharedPreferences.Editor editor = prefs.edit();
    // Written on every resume with commit, which writes synchronously.
    editor.putInt("most_recent_activity", 2);
    editor.commit();

    // The intent's mode is applied first; registerListeners and reloadWeather(false) then redraw
    // from the cache in the mode that results.
    onNewIntent(getIntent());
    Configuration config = this.getResources().getConfiguration();

    isLandscape = (config.orientation == Configuration.ORIENTATION_LANDSCAPE);

    registerListeners();
    reloadWeather(false);
  }

  @Override
  protected void onStart() {
    super.onStart();

    // onStart runs before onResume, so these saved values are in place before the first draw. The
    // first showGraph consumes pendingGraphValue.
    dailyMode = prefs.getBoolean("forecast_IsDailyMode", true);
    panelMode = prefs.getBoolean("forecast_IsPanelMode", true);
    currentGraphId = prefs.getInt("forecast_currentDailyGraphId", 0);
    pendingGraphValue = prefs.getFloat("forecast_currentGraphValue", 0f);
  }
}
