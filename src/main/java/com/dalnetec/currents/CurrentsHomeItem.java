/*
 * Dashboard tile showing the latest observation as a condition icon, description, temperature,
 * feels-like and wind. buildContent inflates the tile's views and binds the cached observation
 * when a current location exists, onShown rebinds the cached observation, and onActivate opens
 * CurrentsActivity.
 */
package com.dalnetec.currents;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnetec.DCIApplication;
import com.dalnetec.home.DashboardController;
import com.dalnetec.home.ViewHomeItem;
import com.dalnetec.mycast.full.R;
import com.dalnetec.units.WeatherUnits;
import com.dalnetec.weather.WeatherManager;

import java.text.NumberFormat;
import java.util.Locale;

public final class CurrentsHomeItem extends ViewHomeItem {
  private ImageView conditionImage = null;
  private TextView conditionLabelText = null;
  private TextView feelsLikeLabel = null;
  private TextView feelsLikeValueText = null;
  private TextView tempText = null;
  private TextView windLabel = null;
  private TextView windValueText = null;

  /**
   * Does nothing for null, so the tile keeps its previous contents.
   */
  private void bindCondition(CurrentConditions condition) {
    if (condition != null) {
      // Builds the views lazily; buildContent assigns contentView before it calls back into this
      // method, so the nested call skips this branch.
      if (contentView == null) {
        buildContent();
      }

      NumberFormat format = NumberFormat.getInstance(Locale.US);

      // Pads the code to three ASCII digits, whatever the device locale, e.g. type code 7 gives
      // "condition007".
      format.setMinimumIntegerDigits(3);
      String iconName = "condition" + format.format(condition.getWxTypeCode());
      // getIdentifier looks the drawable up by name at run time and returns 0 when no drawable has
      // that name.
      conditionImage.setImageResource(getContext().getResources().
                                      getIdentifier(iconName, "drawable",
                                                    getContext().getPackageName()));

      conditionLabelText.setText(condition.getWxDescription());
      tempText.setText(WeatherUnits.formatTemperatureWithUnit(condition.getTemp()));
      feelsLikeLabel.setText(R.string.currents_home_item_feels_like);
      feelsLikeValueText.setText(WeatherUnits.formatTemperatureWithUnit(condition.getApparentTemp()));
      feelsLikeValueText.
        setTextColor(getContext().getResources().
                     getColor(R.color.forecast_graph_apparent_tempcolor));
      feelsLikeValueText.setVisibility(View.VISIBLE);
      feelsLikeLabel.setVisibility(View.VISIBLE);
      windLabel.setText(R.string.currents_home_item_wind);
      windValueText.setText(WeatherUnits.formatWindSpeed(condition.getWindDirection(),
                                                         condition.getWindSpeed()));
      windValueText.
        setTextColor(getContext().getResources().
                     getColor(R.color.forecast_graph_windspeedcolor));
      setSnapshotEnabled(true);
      requestRefresh();
    }
  }

  private void clearViews() {
    // Skipped before the views exist, since the view fields are still null then.
    if (contentView != null) {
      conditionImage.setImageBitmap(null);
      conditionLabelText.setText("");
      feelsLikeLabel.setText("");
      feelsLikeValueText.setText("");
      tempText.setText("");
      windLabel.setText("");
      windValueText.setText("");
    }
  }

  public CurrentsHomeItem(Context context, DashboardController controller) {
    super(context, controller);
    // Title and label are both the fixed text "Currents".
    setTitle("Currents");
  }

  @Override
  public final CharSequence getLabel() {
    return "Currents";
  }

  @Override
  protected final void buildContent() {
    LayoutInflater inflater =
      (LayoutInflater)getContext().
      getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    // Inflated without a parent view.
    contentView =
      inflater.inflate(R.layout.currents_home_item, null);

    conditionImage =
      (ImageView)contentView.findViewById(R.id.currents_home_item_condition_image_view);

    conditionLabelText =
      (TextView)contentView.findViewById(R.id.currents_home_item_condition_text_view);

    feelsLikeLabel =
      (TextView)contentView.findViewById(R.id.currents_home_item_feels_like_label_text_view);

    feelsLikeValueText =
      (TextView)contentView.findViewById(R.id.currents_home_item_feels_like_text_view);

    tempText =
      (TextView)contentView.findViewById(R.id.currents_home_item_temp_text_view);

    windLabel =
      (TextView)contentView.findViewById(R.id.currents_home_item_wind_label_text_view);
    windValueText =
      (TextView)contentView.findViewById(R.id.currents_home_item_wind_text_view);

    // Without a current location, or with nothing cached, the tile is cleared instead of bound.
    if (DCIApplication.getLocationProvider().getCurrentLocation() != null) {
      CurrentConditions condition =
        WeatherManager.getInstance().getCurrentsCached();

      if (condition != null) {
        bindCondition(condition);
      } else {
        clearViews();
      }
    } else {
      clearViews();
    }
  }

  @Override
  protected final void onActivate() {
    // FLAG_ACTIVITY_REORDER_TO_FRONT brings a CurrentsActivity already in the task to the front
    // instead of starting another.
    controller.launchIntent(new Intent(getContext(),
                                       CurrentsActivity.class).
                            addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
  }

  @Override
  protected final void onShown() {
    // Rebinds from the cache; a null cache leaves the tile as it was.
    CurrentConditions conditions =
      WeatherManager.getInstance().getCurrentsCached();

    bindCondition(conditions);
  }

  @Override
  public final boolean showsCurrents() {
    return true;
  }
}
