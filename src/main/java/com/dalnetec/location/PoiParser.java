/*
 * Parses an XML POI response. Each Poi element's name, lat and lon attributes fill an Address, and
 * the closing Poi tag appends a SavedLocation built from it to the results list, which subclasses
 * such as GeocodeParser also fill. Parse errors are printed and end the parse, keeping the
 * locations already added.
 */
package com.dalnetec.location;

import android.location.Address;

import java.io.IOException;
import java.util.LinkedList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.dalnetec.response.ResponseBase;
import com.dalnetec.response.XmlResponseHandler;

public class PoiParser extends ResponseBase
    implements XmlResponseHandler
{

    private String currentTag;
    public String lastValue;
    public LinkedList results;
    /**
     * The search term these results answer.
     */
    public String query;

    public PoiParser()
    {
    }

    @Override
    public void parse(XmlPullParser parser)
    {
        try
        {
            // One Address is reused for every Poi; each start tag overwrites its fields before the
            // matching end tag adds the location.
            Address address = new Address(Locale.US);
            while (parser.next() != XmlPullParser.END_DOCUMENT)
            {
                switch (parser.getEventType())
                {
                case XmlPullParser.START_TAG:
                    if (parser.getName().equals("Poi"))
                    {
                        // the name attribute holds "city, region"
                        String name = parser.getAttributeValue(null, "name");
                        // For "Springfield, IL" this gives city "Springfield" and region "IL"; a
                        // name without a comma throws at index 1, and neither catch below handles
                        // that exception.
                        String city = name.split("\\,")[0].trim();
                        String region = name.split("\\,")[1].trim();
                        address.setLocality(city);
                        address.setAdminArea(region);
                        Double latitude = Double.parseDouble(parser.getAttributeValue(null, "lat"));
                        Double longitude = Double.parseDouble(parser.getAttributeValue(null, "lon"));
                        address.setLatitude(latitude);
                        address.setLongitude(longitude);
                    }
                    break;

                // A location is added only when its Poi element closes.
                case XmlPullParser.END_TAG:
                    // Both coordinates are set once a Poi start tag has parsed them.
                    if (parser.getName().equals("Poi") && address.hasLatitude() && address.hasLongitude())
                    {
                        results.add(new SavedLocation(address));
                    }
                    break;

                default:
                    break;
                }
            }
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
