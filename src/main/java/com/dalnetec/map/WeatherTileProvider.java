/*
 * Weather map provider that builds LabeledTiles of station observations. getTile fetches a tile's
 * station list from the content cache endpoint, stores it as the tile's labels and queues the tile
 * with TileProviderHandler, which starts one lookup per station. drawWeatherIcons later turns one
 * station's CurrentConditions into up to five labels in fixed slots. release makes getTile return
 * null, and setMetrics sets the size used for label text.
 */
package com.dalnetec.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.dalnetec.currents.CurrentConditions;
import com.dalnetec.location.ScoredEntry;
import com.dalnetec.location.StationListParser;
import com.dalnetec.mycast.full.R;
import com.dalnetec.network.CacheEndpoint;
import com.dalnetec.network.request.ObsStationsRequest;
import com.dalnetec.service.ServiceClient;
import com.dalnetec.units.AppUtils;

import java.net.URI;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WeatherTileProvider extends TileProvider
{
    private static final String logTag = WeatherTileProvider.class.getSimpleName();
    /**
     * Cleared by release; getTile copies it into a local before use.
     */
    private TileProviderHandler handler;
    /**
     * Passed to every new LabeledTile as its text size.
     */
    private int iconSizePx;
    /**
     * Centered, anti-aliased paint that is shared by every LabeledTile this provider creates.
     */
    private final TextPaint labelPaint;
    private boolean released;

    public WeatherTileProvider(TileProviderHandler handler)
    {
        released = false;
        this.handler = handler;
        labelPaint = new TextPaint();
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(25.0f);
    }

    /**
     * Runs only while the tile is fetching (mode 1) or done (MODE_UPDATE). Integer.MAX_VALUE means
     * that value is missing. Slots: 0 temperature, 1 condition icon, 2 dew point, 3 wind speed, 4
     * wind arrow.
     */
    public static void drawWeatherIcons(Context context, LabeledTile labeledTile, CurrentConditions currentConditions, ScoredEntry station) {
        if (labeledTile.getMode() == 1 || labeledTile.getMode() == LabeledTile.MODE_UPDATE) {
            BitmapFactory.Options options = AppUtils.createBitmapOptions();
            int textColor = context.getResources().getColor(R.color.forecast_red);
            int dewPointColor = context.getResources().getColor(R.color.forecast_dewpoint);
            int windColor = context.getResources().getColor(R.color.forecast_graph_windspeedcolor);

            // set temperature label
            if (currentConditions.getTemp() != Integer.MAX_VALUE) {
                labeledTile.addLabel(new TemperatureLabel(currentConditions.getTemp(), station.latitude, station.longitude, station.priority, textColor), 0);
            }

            // set weather icon
            if (currentConditions.getWxTypeCode() != Integer.MAX_VALUE) {
                // Locale.US with at least three integer digits zero-pads the code, so code 5 gives
                // status_icon_condition005.
                NumberFormat formatter = NumberFormat.getInstance(Locale.US);
                formatter.setMinimumIntegerDigits(3);
                String iconName  = new StringBuilder("status_icon_condition").append(formatter.format(currentConditions.getWxTypeCode())).toString();
                int iconId = context.getResources().getIdentifier(iconName,"drawable",context.getPackageName());

                Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), iconId, options);
                // If the icon does not decode, slot 1 is left empty.
                if (bmp!=null) {
                    float scaleWidth  = (float) 0.8;
                    float scaleHeight = (float) 0.8;
                    Matrix matrix = new Matrix();
                    // Scales the icon to 80 percent, so a 100 px icon becomes 80 px; the original
                    // is recycled once the scaled copy exists.
                    matrix.postScale(scaleWidth, scaleHeight);

                    // "RECREATE" THE NEW BITMAP
                    Bitmap resizedBitmap = Bitmap.createBitmap(bmp, 0, 0,bmp.getWidth(), bmp.getHeight(), matrix, true);
                    bmp.recycle();
                    labeledTile.addLabel(new TileImage(resizedBitmap, station.latitude, station.longitude, station.priority), 1);
                }
            }

            // set dew point label
            if (currentConditions.getDewPoint() != Integer.MAX_VALUE) {
                labeledTile.addLabel(new TemperatureLabel(currentConditions.getDewPoint(), station.latitude, station.longitude, station.priority, dewPointColor), 2);
            }

            int windSpeed = currentConditions.getWindSpeed();
            // set wind speed
            if (windSpeed >= 0 && windSpeed != Integer.MAX_VALUE) {
                labeledTile.addLabel(new WindSpeedLabel(windSpeed, station.latitude, station.longitude, station.priority, windColor), 3);
            }

            // set wind direction arrow
            int imageId;

            // The arrow grows with speed: a missing direction or speed, or a speed under 4, gets
            // wind_arrow_0; 4 to 9 gets arrow_1, 10 to 19 arrow_2, 20 to 29 arrow_3, 30 to 39
            // arrow_4, and 40 and up arrow_5. A speed of 25 picks wind_arrow_3.
            if (currentConditions.getWindDirection() != Integer.MAX_VALUE && windSpeed != Integer.MAX_VALUE && windSpeed >= 4) {
                if (windSpeed < 10) {
                    imageId = R.drawable.wind_arrow_1;
                } else if (windSpeed < 20) {
                    imageId = R.drawable.wind_arrow_2;
                } else if (windSpeed < 30) {
                    imageId = R.drawable.wind_arrow_3;
                } else if (windSpeed < 40) {
                    imageId = R.drawable.wind_arrow_4;
                } else {
                    imageId = R.drawable.wind_arrow_5;
                }
            } else {
                imageId = R.drawable.wind_arrow_0;
            }
            Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), imageId, options);
            Matrix matrix = new Matrix();
            // Rotation by the direction in degrees is applied only to arrows 1 to 5, so a missing
            // direction, which always gives wind_arrow_0, is never used.
            matrix.postRotate(currentConditions.getWindDirection());
            // If the arrow fails to decode, only slot 4 stays empty; the earlier slots have
            // already been added.
            if (bmp == null) {
                return;
            }
            if (imageId != R.drawable.wind_arrow_0) {
                Bitmap rotatedBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
                labeledTile.addLabel(new TileImage(rotatedBitmap, station.latitude, station.longitude, station.priority), 4);
            } else {
                labeledTile.addLabel(new TileImage(bmp, station.latitude, station.longitude, station.priority), 4);
            }
        }
    }

    @Override
    public final TileBitmap getTile(TileSpec tile) {
        LabeledTile labeledTile = null;

        // After release, or with no handler, this returns null without any fetch.
        if (!released && handler != null) {
            labeledTile = new LabeledTile(tile, labelPaint);
            labeledTile.setTextSize(iconSizePx);

            // The station list is fetched only when the tile has no labels yet.
            if (labeledTile.getLabels() == null) {
                ObsStationsRequest requestParams = new ObsStationsRequest(tile);
                ServiceClient client = new ServiceClient();
                Bundle options = new Bundle();
                StationListParser parser = new StationListParser();
                options.putInt("content_type", 1);

                List<ScoredEntry> scoredEntries;

                URI uri = CacheEndpoint.getInstance().buildUri(requestParams.getUrl(), requestParams.buildQuery());
                int statusCode = client.fetch(uri, options, parser);

                // A 404 gives an empty station list, so the tile is still queued with nothing to
                // draw. When the parser reports a log, the tile is dropped and null is returned;
                // otherwise the parsed stations become the labels.
                if (statusCode == 404) {
                    scoredEntries = new ArrayList<ScoredEntry>();
                } else if (parser.hasLog()) {
                    scoredEntries = null;
                } else {
                    scoredEntries = parser.getStations();
                }

                if (scoredEntries != null) {
                    labeledTile.setLabels(scoredEntries);
                } else {
                    return null;
                }
            }

            // MODE_UNINITIALIZED lets TileProviderHandler.dispatchRequest start the per-station lookups.
            labeledTile.setMode(LabeledTile.MODE_UNINITIALIZED);
            // The field is re-read into a local and checked again because release may have cleared
            // it during the fetch above, in which case no tile is returned.
            TileProviderHandler current = handler;
            if (current != null)
                current.queueRequest(labeledTile);
            else
                labeledTile = null;
        }
        return labeledTile;
    }

    /**
     * Sets released so later getTile calls return null, and drops the handler reference.
     */
    public final void release()
    {
        released = true;
        handler = null;
    }

    @Override
    public final void setMetrics(DisplayMetrics displayMetrics)
    {
        // super stores metrics first, because applyDimension below reads that field.
        super.setMetrics(displayMetrics);
        // At density 2.0 this is 32 px. It stays 0 until setMetrics is called.
        iconSizePx = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, metrics);
    }
}
