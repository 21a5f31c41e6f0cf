package com.garmin.android.apps.outdoor.util;

import android.location.Address;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.garmin.android.apps.outdoor.settings.RouteSettings.RouteActivity;
import com.garmin.android.framework.util.location.AddressAttribute;
import com.garmin.android.framework.util.location.AddressFormatter;
import com.garmin.android.framework.util.location.Place;
import com.garmin.android.gal.objs.SearchResult;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helper methods for working with geo: URIs as defined by RFC 5870.
 * When generating geo: URIs from a Place object, some of the fields may not be supported in the
 * current Place implementation.
 * When reading a geo: URI, the leading coordinates are treated as a latitude,longitude pair.
 * The only free-text parsed in a geo: URI is the query or title.  If any other free-text is
 * included in the URI, it will be safely ignored, but also won't be placed anywhere in the
 * generated Place.
 */
public class GeoUriHelper {

	/**
	 * Create a Geo Uri with the coordinates, name and address of the supplied place.
	 * @param place			The place to describe; must have a latitude and longitude
	 * @return Uri instance for this geo URI, null for error
	 */
    public Uri createGeoUriFromPlace( Place place ) {
    	// Stays null when the place lacks either coordinate.
    	Uri uri = null;

    	// We must have a lat/lon; else we cannot generate a geo uri
    	if( place.hasLatitude() && place.hasLongitude() ) {
    		StringBuilder strBuilder = new StringBuilder();
    		boolean hasDelimiter = false;

    		strBuilder.append( "geo:" ).append( place.getLat() );
    		strBuilder.append( "," ).append( place.getLon() );

    		// Display label:
    		//	Only do if:
    		//		- Name is present
    		//		- Name is not already the start of the full address
    		//
    		boolean showLabelName = true;
    		String labelName = place.getName();

    		// Formats the address first, then reads the full address to compare it with the name.
    		if( AddressAttribute.hasAddress(place) ) {
    			AddressFormatter.formatAddress(place);
    			String fullAddress = AddressFormatter.getFullAddress( place );

    			// A null name becomes an empty prefix. Every string starts with that, so a place
    			// with an address and no name also hides the label.
    			if( !TextUtils.isEmpty(fullAddress) && fullAddress.startsWith( labelName != null ? labelName.trim() : "" ) ) {
    				showLabelName = false;
    			}
    		}

    		if( showLabelName && labelName != null ) {
    			// The name is percent-encoded and sent as the n parameter.
    			strBuilder.append( "?n=" ).append( Uri.encode(labelName) );
    			hasDelimiter = true;
    		}

    		// Address lines:
    		//	No restrictions on whether this is generated; case of address lines and name being both filled
    		//	is allowed.  Some fields may be lost on parse.
    		//
    		if( AddressAttribute.hasAddress(place) ) {
    			// The first parameter takes '?'; later ones take '&'.
    			if( !hasDelimiter ) {
    				strBuilder.append( "?" );
    				hasDelimiter = true;
    			}
    			else {
    				strBuilder.append( "&" );
    			}

    			Address address = AddressAttribute.getAddress(place);
    			// Address lines are numbered from one, as a1, a2 and so on. With no lines the loop
    			// adds nothing.
    			for( int i = 0; i <= address.getMaxAddressLineIndex(); i++ ) {
    				strBuilder.append( "a" + (i + 1) + "=" ).append( Uri.encode(address.getAddressLine(i)) );

    				if( i != address.getMaxAddressLineIndex() ) {
    					strBuilder.append( "&" );
    				}
    			}

    			if( address.getPhone() != null ) {
    				if( !hasDelimiter ) {
        				strBuilder.append( "?" );
        				hasDelimiter = true;
        			}
    				else {
    					strBuilder.append( "&" );
    				}

    				strBuilder.append( "t=" ).append( address.getPhone() );
    			}
    		}

    		uri = Uri.parse( strBuilder.toString() );
    	}

        return uri;
    }

	/**
	 * Creates a Place object from the provided geo: Uri.
	 * Only the coordinates, zoom level and query are used.
	 * @param geoInput	A geo: Uri.
	 * @return A formed Place object, null if an invalid geo: Uri.
	 */
	public static Place createPlaceFromGeoUri( Uri geoInput ) {
		// Null for a non-geo scheme, a body that doesn't match, or an unparsable coordinate or
		// zoom.
		Place place = null;

        // Scheme must be "geo", per RFC 5870.
        if( geoInput.getScheme().equalsIgnoreCase("geo") ) {
        	double lat = 0.;
        	double lon = 0.;
        	boolean validCoords = false;

        	String desc = null;
        	Integer zoom = null;

        	// RFC 5870 doesn't specific an order for parameters so we must treat all as optional.
    		// The only 'required' param is a latitude and longitude value pair, which
    		// is strictly ordered.
        	Pattern latLonPattern =
        			Pattern.compile( "\\A(-?(?:[0-9]*\\.[0-9]+|[0-9]+)),(-?(?:[0-9]*\\.[0-9]+|[0-9]+))(?:,(-?(?:[0-9]*\\.[0-9]+|[0-9]+)))?(?:(?:[\\?&]z=([0-9]+))|(?:[\\?&](?:q=)?([^\\?&]+))|(?:;crs=(\\w+))|(?:;u=([0-9]+)))*\\z" );
            // Matched against the part after 'geo:'. Groups: 1 lat, 2 lon, 3 optional altitude, 4
            // zoom, 5 free text, 6 crs, 7 uncertainty. For repeated parameters, each group keeps
            // only its last match.
            Matcher latLonMatcher = latLonPattern.matcher( geoInput.getSchemeSpecificPart() );
        	if( latLonMatcher.matches() ) {
        		try {
					lat = Double.parseDouble( latLonMatcher.group( 1 ) );
					validCoords = true;
				}
        		catch( Exception e ) {
				}

        		try {
        			if( validCoords ) {
        				lon = Double.parseDouble( latLonMatcher.group( 2 ) );
        			}
				}
        		catch( Exception e ) {
        			validCoords = false;
				}

        		try {
        			// Parse the height if present.  We don't store height in the current model so don't do anything with it.
        			if( validCoords ) {
        				// Result is discarded. When altitude is absent the group is null,
        				// parseDouble throws, and the catch leaves validCoords as it was.
        				Double.parseDouble( latLonMatcher.group( 3 ) );
        			}
				}
        		catch( Exception e ) {
				}

        		try {
        			// The rest are all optional and can be in any order.
        			// At this time, we support parsing title and zoom level.
        			if( validCoords ) {
        				String zoomparam = latLonMatcher.group( 4 );
        				if( zoomparam != null && zoomparam.length() > 0 ) {
							// Example: 'z=12' gives zoom 12. A value beyond int range throws and
							// rejects the whole URI.
							zoom = Integer.parseInt( zoomparam );
						}
        			}
        		}
        		catch( NumberFormatException nfe ) {
        			// An unparsable zoom level makes the whole URI invalid
        			validCoords = false;
        		}

        		if( latLonMatcher.matches() ) {
        			// Any '?' or '&' parameter other than z= lands here, with a leading q=
        			// stripped; '?q=coffee' gives 'coffee'.
        			String query = latLonMatcher.group( 5 );
        			if( query != null && query.length() > 0 ) {
	        			desc = query;
        			}
        		}

        		// Ignore the reminaing parameters...

    			// Now we know whether to treat it as geo coords or a query string
        		if( validCoords ) {
        			// We use the app's built-in model in creating a place
        			place = new SearchResult();

        			// When text is present, the parsed lat and lon are dropped and the place
        			// carries only the text, at 0,0.
        			if( desc != null ) {
        				// Coords + text is not a supported format
        				// Treat as a query
        				place.setPosition( 0., 0. );
        				place.setName( desc );
        			}
        			else {
                		place.setPosition( lat, lon );

            			// Set name to be coords
            			String coord = "Coordinates";

            			if( zoom != null ) {
            				Bundle bundle = new Bundle();
        					// Zoom travels as the "zoom" int in the place's attribute bundle.
        					bundle.putInt( "zoom", zoom );
        					place.setAttributes( bundle );
            			}
            			// The name is the literal word, not the coordinate values.
            			place.setName( coord );
        			}
            	}
        		else {
        			// Invalid coordinates or zoom level
        			place = null;
        		}
            }
        }

        return place;
	}

	/**
	 * Uses the first ll=lat,lon pair found and names the place after it, for example "38.5,
	 * -94.2". Returns null if there is none.
	 */
	public static Place createPlaceFromGoogleNavUri( Uri googleNavUri ) {
		Place place = null;

		Pattern latLonPattern =
				Pattern.compile( "ll=(-?(?:[0-9]*\\.[0-9]+|[0-9]+)),(-?(?:[0-9]*\\.[0-9]+|[0-9]+))" );
		Matcher matcher = latLonPattern.matcher( googleNavUri.getSchemeSpecificPart() );
		boolean validCoords = false;
		double lat = 0;
		double lon = 0;

		// find() rather than matches(), so ll= may appear anywhere among the parameters.
		if( matcher.find() ) {
			try {
				lat = Double.parseDouble( matcher.group( 1 ) );
				validCoords = true;
			}
			catch( Exception e ) {
			}

			if( validCoords ) {
				try {
					lon = Double.parseDouble( matcher.group( 2 ) );
				}
				catch( Exception e ) {
					validCoords = false;
				}
			}
		}

		if( validCoords ) {
			place = new SearchResult();
			place.setLat( lat );
			place.setLon( lon );
    		place.setName( lat + ", " + lon );
		}

		return place;
	}

	/**
	 * Parses the query information from a google maps navigation deep link.
	 * @param googleNavUri
	 * @return	The query part of the link if is; null otherwise
	 */
	public static String getQueryFromGoogleNavUri( Uri googleNavUri ) {
		String query = null;

		// A q parameter holds a search string or coordinates
		Pattern queryPattern =
				Pattern.compile( "q=([^&]*)" );
		// Takes the first q= only. The value runs up to the next '&' and may be empty.
		Matcher matcher = queryPattern.matcher( googleNavUri.getSchemeSpecificPart() );

		if( matcher.find() ) {
			query = matcher.group( 1 );
		}

		return query;
	}

	/**
	 * Parses the routing mode from a google maps navigation deep link.
	 * @param googleNavUri
	 * @return	The routing mode if it is; null otherwise
	 */
	public static RouteActivity getModeFromGoogleNavUri( Uri googleNavUri ) {
		RouteActivity activity = null;
		// A mode parameter is like so:
		//		mode=w

		Pattern modePattern =
				Pattern.compile( "mode=([^&]*)" );
		// Only the first mode= is read. Values other than w, b or d return null, the same as no
		// parameter.
		Matcher matcher = modePattern.matcher( googleNavUri.getSchemeSpecificPart() );

		if( matcher.find() ) {
			// mode of transportation, as follows:
			//     w - walk
			//     b - bike
			//     d - drive
			// If this parameter is not specified the routing mode is left unchanged.
			String mode = matcher.group( 1 );
			if( mode.equalsIgnoreCase( "w" ) ) {
				activity = RouteActivity.RTE_ACTIVITY_PEDESTRIAN_WALKING;
			}
			else if( mode.equalsIgnoreCase( "b" ) ) {
				activity = RouteActivity.RTE_ACTIVITY_CYCLING;
			}
			else if( mode.equalsIgnoreCase( "d" ) ) {
				activity = RouteActivity.RTE_ACTIVITY_AUTOMOBILE;
			}
		}

		return activity;
	}
}
