package com.garmin.android.gal.objs;

import android.os.Parcel;
import android.os.Parcelable;

import com.garmin.android.framework.util.location.AddressAttribute;
import com.garmin.android.gal.internal.GalCreator;

/**
 * A city, state, postal code or country.
 */
public class CSC extends SearchResult
{
	/**
	 * The type id 1008 is supplied by getType rather than by a constructor argument.
	 */
	public static Parcelable.Creator<CSC> CREATOR = new GalCreator<CSC>(CSC.class);	
	
	static public final int CITY_REGION = 0;
	static public final int COUNTRY_REGION = 1;
	static public final int POSTAL_CODE_REGION = 2;
	static public final int STATE_REGION = 3;
	
	/**
	 * This flag is not parceled. Both constructors reset it to false, so it is lost after a round
	 * trip through a Parcel.
	 */
	boolean mSearchAll;
	
	/**
	 *  Construct an empty CSC.
	 */
	protected CSC() 
	{ 
		super();
		mSearchAll = false;
	}
	

	/**
	 * Construct and initialize from a parcel.
	 * 
	 * @param aParcel Reference to communication channel.
	 */
	public CSC(Parcel aParcel) 
	{
		super(aParcel);
		mSearchAll = false;
	}

	/**
	 * <p>Returns the object type identification number.</p>
	 * 
	 *  @return Object type id number
	 */	
	public int getType()
	{
		return 1008;
	}
	
	/**
	 * Used by parcelable interface to serialized the body of the object in the events driver.
	 * 
	 * @param aParcel Message channel (or share memory pointer) to the data layer.
	 */
	protected void writeObjectBody(Parcel aParcel, int aFlags)
	{
		// CSC adds nothing to the parcel, so its wire format is the same as SearchResult's.
		super.writeObjectBody(aParcel, aFlags);

	}
	
	/**
	 * Used by parcelable interface to de-serialized the body of the object in the events driver.
	 * 
	 * @param aParcel Message channel (or share memory pointer) to the data layer.
	 */
	protected void readObjectBody(Parcel aParcel)
	{
		super.readObjectBody(aParcel);
	}
	
    /**
	 * Converts this object into a CityStateCountryStrings structure.
	 * 
	 * @return CityStateCountryStrings containing the strings.
	 */
	public CityStateCountryStrings toCityStateCountryStrings()
	{
    	String city = "";
    	String postal = "";
    	String cOutputAbb = "";
    	// The type stays POSTAL_CODE_REGION only for states, and then city stays empty. The postal
    	// code and country abbreviation are always empty.
    	int type = CSC.POSTAL_CODE_REGION;
    	
    	if(!isState())
    	{
    		type = CSC.CITY_REGION;
    		city = getName();
    	}		        	

        String sOutput = getFullStateName();
        String sOutputAbb = getStateName();
        String cOutput = getCountry();
    	
		return new CityStateCountryStrings(city, postal, sOutput, sOutputAbb, cOutput, cOutputAbb, type); 
	}    
	
	/**
	 * Returns something like "Sedona, AZ"
	 */
	public String getCityName()
	{
		String name = getName();
		String stateName = getStateName();
		// "Sedona" with "AZ" gives "Sedona, AZ". If either part is empty, the name is returned
		// alone.
		if (name.length()>0 && stateName.length()>0)
		{
			name += ", " + stateName;
		}
		return name;
	}
	
	/**
	 * Whether this city, postal code or state has extended postal codes.
	 */
	public boolean hasExtendedPostalCodes()
	{
		// An absent flag reads as false.
		return getAttributes().getBoolean("have_extended_postal_codes", false);
	}
	
	/**
	 * Returns whether this object offers the street name before the house number when 
	 * returning Addresses.
	 */
	public boolean isStreetNameFirst()
	{
		return getAttributes().getBoolean("street_name_first", false);
	}
	
	/**
	 * Returns whether the postal code is reversed.
	 */
	public boolean isPostalCodeReversed()
	{
		return getAttributes().getBoolean("reverse_postal_code", false);
	}
	
	/**
	 * Returns the country name.
	 */
	public String getCountry()
	{
		return AddressAttribute.getAddress(this).getCountryName();
	}
	
	/**
	 * Is this object a whole state?
	 */
	public boolean isState()
	{
		return getAttributes().getBoolean("is_state", false);
	}	
	private String getStateName() 
	{
		return AddressAttribute.getAddress(this).getAdminArea();
	}
	/**
	 * Full state name, or the empty string if there is none.
	 */
	public String getFullStateName() 
	{
		return AddressAttribute.getAddress(this).getExtras().getString("full_state", "");
	}
	
	public int getRegionType()
	{
		// A missing region type is treated as a city.
		return getAttributes().getInt("csc_region_type", CITY_REGION);
	}
	
    public String getDisplayName()
    {
    	String displayName = "";
    	
    	switch(this.getRegionType())
    	{
    		case CITY_REGION: 
    			displayName = getCityName();
    			break;	
    			
    		case STATE_REGION:
    			displayName = getFullStateName();
    			break;
    			
    		case COUNTRY_REGION:
    			displayName = getCountry();
    			break;
    			
    		// Postal codes get a fixed placeholder here, not the code itself.
    		case POSTAL_CODE_REGION:
    			displayName = "<Postcal Code>";
    			break;
    			
    		// Any region type outside 0 to 3 gets this placeholder text.
    		default:
    			displayName = "<Invalid Region Type>";
    	}
    	
    	return displayName;
    }	
    
    public void setSearchAll( boolean searchAll )
    {
    	mSearchAll = searchAll;
    }
    
    public boolean isSearchAll()
    {
    	return mSearchAll;
    }
}
