/*
 * Home dashboard card that shows up to five upcoming forecast rows from the cached forecast.
 * Subclasses choose daily (day name, high, low) or hourly (time, temperature, wind) through
 * getViewType and supply the launch arguments through getArgs. buildContent inflates the rows once
 * and fills them. onShown refills them from the cache on each showing, and onActivate opens the
 * forecast activity. The parallel view arrays are shared by index between buildContent, showData
 * and clearData.
 */
package com.dalnetec.forecast;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnetec.DCIApplication;
import com.dalnetec.home.DashboardController;
import com.dalnetec.home.ViewHomeItem;
import com.dalnetec.mycast.full.R;
import com.dalnetec.units.AppUtils;
import com.dalnetec.units.WeatherUnits;
import com.dalnetec.weather.WeatherManager;

import java.text.NumberFormat;
import java.util.Locale;

public abstract class ForecastHomeCard extends ViewHomeItem {
	private final SharedPreferences prefs;
	
	/**
	 * Parallel arrays of length NUM_ROWS; index i refers to the views of row i.
	 */
	private ImageView[] conditionImages;
	private TextView[] highViews;
	private TextView[] lowViews;
	private TextView leftLabel;
	private TextView rightLabel;
	
    private LinearLayout rowLayout;
    private TextView[] nameViews; 
    
    /**
     * Fixes the row count for the view arrays, the inflate loop, clearData and both fill loops.
     */
    private static final int NUM_ROWS = 5;
    
    /**
     * Values returned by getViewType. Anything other than DAILY_VIEW is displayed with the
     * hourly layout.
     */
    static final int DAILY_VIEW = 1;
    static final int HOURLY_VIEW = 2;
	
	public ForecastHomeCard(Context context, DashboardController controller) {
		super(context, controller);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		setTitle("Forecast");
	}
	
	/**
	 * Supplies the extras for the intent started by onActivate.
	 */
	protected abstract Bundle getArgs();
	
	/**
	 * A null forecast or no current location leaves the views untouched. The content is built on
	 * first use.
	 */
	private void showData(final Forecast f) {
		// Both a forecast and a current location are needed, because the location's timezone
		// drives the times shown.
		if (f != null && DCIApplication.getLocationProvider().getLocation() != null) {
			// Building here also fills the views, because buildContent calls showData once
			// contentView is set.
			if (contentView == null) {
				buildContent();
			}
			
			if (getViewType() == ForecastHomeCard.DAILY_VIEW) {
                final Time wxRowTime = new Time();
                // Day names come from weekDay, computed in the location's timezone rather than the
                // device's.
                wxRowTime.switchTimezone(DCIApplication.getLocationProvider().getLocation().getTimezone());

                leftLabel.setText("High");
                rightLabel.setText("Low");
	        	
				// Three-digit padding forms drawable names such as condition007 for type 7.
				NumberFormat formatter = NumberFormat.getInstance(Locale.US);
                formatter.setMinimumIntegerDigits(3);

				Time now = new Time(Time.TIMEZONE_UTC);
				now.setToNow();
				int filledViews = 0;
				// Walks entries in order and skips those before now. Timestamps are seconds,
				// widened to long milliseconds to avoid int overflow. It stops after NUM_ROWS
				// rows; rows left unfilled keep their earlier text.
				for (int i=0; i<f.daily.length; i++) {
					if (filledViews == NUM_ROWS) {
						break;
	                }
	
					// set time from unix timestamp
					wxRowTime.set(f.daily[i].timestamp * 1000L);
	
					// skip forecasts that are already in the past
					if (wxRowTime.before(now)) continue;
	
	                // filledViews, not i, picks the row, so skipped past entries leave no gaps.
	                nameViews[filledViews].setText(AppUtils.dayShortNameRes(wxRowTime.weekDay));
                    
					highViews[filledViews].setText(WeatherUnits.formatTemperature(f.daily[i].daytimeHigh, false));
					lowViews[filledViews].setText(WeatherUnits.formatTemperature(f.daily[i].overnightLow, false));
	                
	                // The icon is found by name at run time.
	                String iconName = "condition" + formatter.format(f.daily[i].daytimeWxType);
	                conditionImages[filledViews].setImageResource(getContext().getResources()
	                		.getIdentifier(iconName, "drawable", getContext().getPackageName()));
	                
	                filledViews++;
				}			
			}
			else {
				Time hrTime = new Time();
				hrTime.switchTimezone(DCIApplication.getLocationProvider().getLocation().getTimezone());
				
				// In hourly mode the two value columns hold temperature and wind instead of high
				// and low.
				leftLabel.setText("Temp");
                rightLabel.setText("Wind");
                
                NumberFormat formatter = NumberFormat.getInstance(Locale.US);
                formatter.setMinimumIntegerDigits(3);
                
				Time now = new Time(Time.TIMEZONE_UTC);
				now.setToNow();
				int filledViews = 0;
				for (int i=0; i<f.hourly.length; i++) {
					if (filledViews == NUM_ROWS) {
						break;
	                }
	
					// set time from unix timestamp
					hrTime.set(f.hourly[i].timestamp * 1000L);
	
					// skip forecasts that are already in the past
					if (hrTime.before(now)) continue;

					String time = AppUtils.formatTime(hrTime, false, true);
					nameViews[filledViews].setText(time);
					
					highViews[filledViews].setText(WeatherUnits.formatTemperature(
							f.hourly[i].temp, false));
					lowViews[filledViews].setText(WeatherUnits.formatWindSpeedPlain(
							Integer.MAX_VALUE, f.hourly[i].windSpeed));

					// Night entries add 100 to the type, so type 3 at night loads condition103.
					String iconName = "condition" + formatter.format(f.hourly[i].getConditionIndex());
	                conditionImages[filledViews].setImageResource(getContext().getResources()
	                		.getIdentifier(iconName, "drawable", getContext().getPackageName()));
	                
	                filledViews++;
				}		
			}
			
            setSnapshotEnabled(true);
			requestRefresh();
		}
	}
	
	/**
	 * Blanks the icon and both values of every row but leaves the name column; it does nothing
	 * before the content is built.
	 */
	private void clearData() {
		if (this.contentView != null) {
			for (int i = 0; i < NUM_ROWS; i++) {
				conditionImages[i].setImageBitmap(null);
				highViews[i].setText("");
				lowViews[i].setText("");
			}
		}
	}
	
	/**
	 * Read by buildContent when colouring rows and by each showData call to choose the layout and
	 * data.
	 */
	protected abstract int getViewType();
	
	@Override
	protected final void buildContent() {
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // Assigned before showData runs below, so showData does not call buildContent again.
        this.contentView = inflater.inflate(R.layout.forecast_home_item, null);
        
        this.rowLayout = (LinearLayout)this.contentView.findViewById(R.id.forecast_home_item_linear_layout);
        
        // initialize arrays
        this.conditionImages = new ImageView[NUM_ROWS];
        this.nameViews = new TextView[NUM_ROWS];
        this.highViews = new TextView[NUM_ROWS];
        this.lowViews = new TextView[NUM_ROWS];
        
        
        this.leftLabel = (TextView)this.rowLayout.findViewById(R.id.forecast_home_item_left_column_label);
        this.rightLabel = (TextView)this.rowLayout.findViewById(R.id.forecast_home_item_right_column_label);
        
        // each row holds a condition icon, a name and two values
        for(int i = 0; i < NUM_ROWS; i++) {
            final LinearLayout row = (LinearLayout)inflater.inflate(R.layout.forecast_home_item_row, null);
            
            this.conditionImages[i] = (ImageView)row.findViewById(R.id.forecast_home_item_row_condition_image_view);
            this.nameViews[i] = (TextView)row.findViewById(R.id.forecast_home_item_row_name);
            this.highViews[i] = (TextView)row.findViewById(R.id.forecast_home_item_row_hi);
            this.lowViews[i] = (TextView)row.findViewById(R.id.forecast_home_item_row_lo);
            
            // Hourly rows show wind in the right column, so it takes the wind graph colour; this
            // is set only once, at build time.
            if (getViewType() == ForecastHomeCard.HOURLY_VIEW) {
                lowViews[i].setTextColor(this.getContext().getResources().getColor(R.color.forecast_graph_windspeedcolor));
            }
            
            rowLayout.addView(row);
        }
		
        if (DCIApplication.getLocationProvider().getLocation() != null) {  		
    		Forecast f = WeatherManager.getInstance().getForecastCached();
    		if (f != null) {
                showData(f);
    		} else {
    	        this.clearData();
            }
        
        } else {
            this.clearData();
        }
        
	}
	
	
    @Override
    protected final void onItemClick() {
        super.onItemClick();
    }   

	/**
	 * Opens the forecast activity with the subclass's arguments; REORDER_TO_FRONT brings an
	 * existing instance forward instead of stacking a new one.
	 */
	@Override
	protected final void onActivate() {
		// Load up the Forecast activity
		Intent intent = new Intent(getContext(), ForecastActivity.class)
			.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); 
		intent.putExtras(getArgs());
		controller.launchIntent(intent);
	}
	
	/**
	 * Refills the rows from the cached forecast each time the card is shown; a null cache leaves
	 * the views unchanged.
	 */
	@Override
    protected final void onShown() {
		Forecast f = WeatherManager.getInstance().getForecastCached();
		showData(f);
    }
	
	@Override
	public final boolean showsForecast() {
		// Shown again when a new forecast arrives
		return true;
	}
}
