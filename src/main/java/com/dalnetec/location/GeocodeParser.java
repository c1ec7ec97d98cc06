package com.dalnetec.location;

import android.location.Address;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.dalnetec.response.XmlResponseHandler;

/**
 * Keeps only place elements whose class is in the boundary set and whose type is in the settlement
 * set, turning each into a SavedLocation.
 */
public final class GeocodeParser extends PoiParser
    implements XmlResponseHandler
{

    /**
     * State codes used by parseAddress: city 0, admin 1, country 2, country code 3, postcode 4.
     * The value -1 means the text is ignored.
     */
    private static final int adminState = 1;
    private static final String classAttribute = "class";
    private static final int cityState = 0;
    private static final int countryCodeState = 3;
    private static final int countryState = 2;
    private static final int postcodeState = 4;
    private static final String placeTag = "place";

    public GeocodeParser()
    {
    }

    /**
     * Called with the parser on a place start tag. The lat and lon attributes are parsed as
     * doubles.
     */
    private static SavedLocation parseAddress(XmlPullParser xmlpullparser)
        throws IOException, XmlPullParserException
    {
        // The address locale is fixed to US, whatever the device locale.
        Address address = new Address(Locale.US);
        address.setLatitude(Double.parseDouble(xmlpullparser.getAttributeValue(null, "lat")));
        address.setLongitude(Double.parseDouble(xmlpullparser.getAttributeValue(null, "lon")));
        // No text is stored until a known child tag starts.
        int i = -1;
        String s;
        // read child elements until the closing place tag
        do
        {
            // The loop ends on the event named place, which is the closing tag. Text events have a
            // null name.
            xmlpullparser.next();
            s = xmlpullparser.getName();
            // Event 2 is START_TAG and 4 is TEXT.
            switch (xmlpullparser.getEventType())
            {
            case 2:
                String s2 = xmlpullparser.getName();
                // Any other child tag sets the state to -1, so its text is skipped.
                i = PlaceTypeSets.cityTypes.contains(s2) ? 0
                        : "state".equals(s2) ? 1
                        : "country".equals(s2) ? 2
                        : "country_code".equals(s2) ? 3 : "postcode".equals(s2) ? 4 : -1;
                break;

            // Event 3 is END_TAG: text after a closing tag belongs to no field.
            case 3:
                i = -1;
                break;

            case 4:
                switch (i)
                {
                case 0:
                    // Only the first city-type tag's text becomes the locality.
                    if (TextUtils.isEmpty(address.getLocality()))
                    {
                        address.setLocality(xmlpullparser.getText());
                        String s1 = "got name " + xmlpullparser.getText() + " for CITY";
                    }
                    break;

                case 1:
                    address.setAdminArea(xmlpullparser.getText());
                    break;

                // Country names (state 2) are not stored. Only the code is kept, in upper case.
                case 3:
                    address.setCountryCode(xmlpullparser.getText().toUpperCase(Locale.US));
                    break;

                case 4:
                    address.setPostalCode(xmlpullparser.getText());
                    break;

                default:
                    break;
                }
                break;

            default:
                break;
            }
        } while (!"place".equals(s));
        return new SavedLocation(address);
    }

    @Override
    public final void parse(XmlPullParser xmlpullparser)
    {
        try
        {
            // Stops at END_DOCUMENT (1). Nested places are consumed by parseAddress.
            while (xmlpullparser.next() != 1)
            {
                switch (xmlpullparser.getEventType())
                {
                case 2:
                    if ("place".equals(xmlpullparser.getName()))
                    {
                        String s = xmlpullparser.getAttributeValue(null, "class");
                        String s2 = xmlpullparser.getAttributeValue(null, "type");
                        if (PlaceTypeSets.placeBoundaryTypes.contains(s) && PlaceTypeSets.settlementTypes.contains(s2))
                        {
                            SavedLocation savedlocation = parseAddress(xmlpullparser);
                            results.add(savedlocation);
                        } else
                        {
                            String s3 = (new StringBuilder("location not valid- type: ")).append(s2).append(" class: ").append(s).toString();
                        }
                    }
                    break;

                default:
                    break;
                }
            }
        }
        catch (Exception exception)
        {
            // a malformed response keeps the places parsed so far
        }
    }
}
