package com.dalnetec.location;

import android.location.Address;

import java.io.IOException;
import java.util.LinkedList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.dalnetec.response.ResponseBase;
import com.dalnetec.response.XmlResponseHandler;

/**
 * Turns Poi elements into SavedLocations appended to results. Results must be assigned before
 * parse runs.
 */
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
    public void parse(XmlPullParser xmlpullparser)
    {
        try
        {
            Address address = new Address(Locale.US);
            while (xmlpullparser.next() != 1)
            {
                switch (xmlpullparser.getEventType())
                {
                case 2:
                    if (xmlpullparser.getName().equals("Poi"))
                    {
                        // the name attribute holds "city, region"
                        String s = xmlpullparser.getAttributeValue(null, "name");
                        // Example: "Springfield, IL" gives city Springfield and region IL. The
                        // name must contain a comma.
                        String city = s.split("\\,")[0].trim();
                        String region = s.split("\\,")[1].trim();
                        address.setLocality(city);
                        address.setAdminArea(region);
                        Double double1 = Double.parseDouble(xmlpullparser.getAttributeValue(null, "lat"));
                        Double double2 = Double.parseDouble(xmlpullparser.getAttributeValue(null, "lon"));
                        address.setLatitude(double1);
                        address.setLongitude(double2);
                    }
                    break;

                // Event 3 is END_TAG. A location is added only when its Poi element closes.
                case 3:
                    if (xmlpullparser.getName().equals("Poi") && address.hasLatitude() && address.hasLongitude())
                    {
                        results.add(new SavedLocation(address));
                    }
                    break;

                default:
                    break;
                }
            }
        }
        catch (XmlPullParserException xmlpullparserexception)
        {
            // Results parsed before the error are kept.
            xmlpullparserexception.printStackTrace();
        }
        catch (IOException ioexception)
        {
            ioexception.printStackTrace();
        }
    }
}
