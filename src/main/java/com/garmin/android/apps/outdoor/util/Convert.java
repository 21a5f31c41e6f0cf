package com.garmin.android.apps.outdoor.util;

/**
 * A helper class for converting between units.
 *
 */
public class Convert {

	/**
	 * Double factors for callers; the float methods below use their own literals rather than
	 * these.
	 */
	public static final double KPH_TO_MPS = 0.2777777777777778;
	/**
	 * metersToKm and kmToMeters also use this, cast to float.
	 */
	public static final long METERS_TO_KM = 1000L;
	public static final double MPH_TO_MPS = 0.447047252894631;
	public static final double MPS_TO_KPH = 3.6;
	public static final double MPS_TO_MPH = 2.2369;
	public static final double MT_TO_KM = 0.001;

	/**
	 * Converts a float representing a value in liters to gallons.
	 *
	 * @param liters liters to convert to gallons
	 * @return equivalent value in gallons
	 */
	public static float litersToGallons( float liters ) {
		// Example: 10 L * 0.26417205 = 2.64 US gallons.
		return liters * 0.26417205F;
	}

	public static float gallonsToLiters( float gallons ) {
		// Reciprocal of the litersToGallons factor: 1 US gallon is 3.785 L.
		return gallons * 3.7854118F;
	}

    /**
     * Converts a float representing a kilometres per litre economy value to miles per gallon.
     *
     * @param kml the float representing the kilometres per litre fuel economy
     * @return equivalent float value in miles per gallon
     */
    public static float kmlToMpg(final float kml) {
    	// Example: 10 km/L * 2.352146 = 23.52 mpg.
    	return kml * 2.352146F;
    }

    public static float kmlToL100Km(final float kml) {
        // Example: 12.5 km/L gives 100 / 12.5 = 8 L/100 km. A kml of 0 gives positive infinity
        // under float division rather than an exception.
        return (100.0f / kml);
    }

    public static float mpgToL100Km(final float mpg) {
		// Goes through km/L: 23.52146 mpg becomes 10 km/L, then 10 L/100 km.
		return kmlToL100Km(mpgToKml(mpg));
    }

    public static float mpgToKml(final float mpg) {
    	// Divides by the same factor that kmlToMpg multiplies by, so the two round-trip.
    	return mpg / (float)2.352146;
    }

    /**
     * Converts a float representing a value in kilometres per hour (km/h)
     * to metres per second (m/s)
     *
     * @param kmh the float to convert
     * @return the km/h value converted to m/s
     */
    public static float kmhToMps(final float kmh) {
    	// Example: 36 km/h * 0.27778 = 10.0 m/s.
    	return kmh * 0.27778F;
    }

    /**
     * Converts a float representing a value in kilometres per hour (km/h) to
     * miles per hour.
     * @param kmh the value in km/h to convert
     * @return the value converted to mph
     */
    public static float kmhToMph(final float kmh) {
		return kmh * 0.6213712f;
	}

    /**
     * Converts a float representing a metres per second value into miles per hour.
     *
     * @param speedInMs - a value in metres per second
     * @return the equivalent miles per hour value
     */
    public static float mpsToMph(final float speedInMs) {
    	// Example: 10 m/s * 2.2369363 = 22.37 mph.
    	return speedInMs * 2.2369363f;
    }

    /**
     * Converts a float representing a metres per second value into feet per minute.
     *
     * @param ms - a value in metres per second
     * @return the equivalent feet per minute value
     */
    public static float mpsToFeetPerMinute(final float ms) {
    	// This is 3.28084 ft per metre times 60 seconds per minute.
    	return ms * 196.85039f;
    }

    /**
     * Converts a float representing a metres per second value into metres per minute.
     *
     * @param ms - a value in metres per second
     * @return the equivalent metres per minute value
     */
    public static float mpsToMetersPerMinute(final float ms) {
        return ms * 60;
    }

    /**
     * Converts a float representing metres per second into metres per hour.
     *
     * @param ms the metres per second value
     * @return the metres per hour value
     */
    public static float mpsToMetersPerHour(final float ms) {
        return ms * 3600;
    }

    public static float mpsToKnots( float metersPerSecond ) {
    	// One knot is 1852 m per hour, so 1 m/s = 3600 / 1852 = 1.944 knots.
    	return metersPerSecond * 1.94384449f;
    }

    /**
     * Converts a float representing a miles per hour value into metres per second
     * @param speedInMph the value in miles per hour
     * @return the value in metres per second
     */
    public static float mphToMps(final float speedInMph) {
    	// 1609.344 m / 3600 s = 0.44704 exactly.
    	return speedInMph * 0.44704F;
    }

    /**
     * Converts a float representing a metres per second value into kilometres
     * per hour
     *
     * @param speedInMs - a value in metres per second
     * @return the equivalent kilometres per hour value
     */
    public static float mpsToKmh(final float speedInMs) {
    	// m/s * 60 seconds in 1 min * 60 min in 1 hour * 1 km in 1000m
    	return speedInMs * 3.6f;
    }

	/**
	 * Converts a float value of meters to kilometers.
	 *
	 * @param meters value in meters
	 * @return kilometers equivalent of <code>meters</code>
	 */
	public static float metersToKm( float meters ) {
		return meters / (float)METERS_TO_KM;
	}

	/**
	 * Converts float value of kilometers to meters.
	 *
	 * @param km value in kilometers
	 * @return meters equivalent of <code>km</code>
	 */
	public static float kmToMeters( float km ) {
		return km * (float)METERS_TO_KM;
	}

	/**
	 * Converts a float value of meters to miles.
	 *
	 * @param meters value in meters
	 * @return miles equivalent of <code>meters</code>
	 */
	public static float metersToMiles( float meters ) {
		// 1,609.344 meters in a mile
		return meters / 1609.344F;
	}

	/**
	 * Converts float value of miles to meters.
	 *
	 * @param miles value in miles
	 * @return meters equivalent of <code>miles</code>
	 */
	public static float milesToMeters( float miles ) {
		return miles * 1609.344F;
	}

	public static float metersToNauticalMiles( float meters ) {
		// 1km = 0.539956803 Nautical miles, therefore to convert meters
		// to Nautical miles we take (0.539956803 / 1000)
		return meters * 0.000539956803f;
	}

	public static float nauticalMilesToMeters( float nauticalMiles ) {
		// Divides by the same factor metersToNauticalMiles multiplies by, so 1 nautical mile gives
		// about 1852 m.
		return nauticalMiles / 0.000539956803f;
	}

	/**
	 * Converts float value of meters to feet.
	 *
	 * @param meters value in meters
	 * @return feet equivalent of <code>meters</code>
	 */
	public static float metersToFeet( float meters ) {
		// Example: 100 m * 3.28084 = 328.08 ft. feetToMeters divides by the same factor.
		return meters * 3.28084f;
	}

	/**
	 * Converts float value of feet to meters.
	 *
	 * @param feet value in feet
	 * @return meters equivalent of <code>feet</code>
	 */
	public static float feetToMeters( float feet ) {
		return feet / 3.28084f;
	}

	/**
	 * Converts a float value in meters to fathoms. (1 fathom is approximately equal to 1.83 meters)
	 *
	 * @param meters value in meters to convert to fathoms.
	 * @return fathoms equivalent of <code>meters</code>
	 */
	public static float metersToFathoms( float meters ) {
		// 0.54680663 is 1 / 1.8288, the number of fathoms in one metre. fathomsToMeters divides by
		// it.
		return meters * 0.54680663f;
	}

	/**
	 * Converts a float value in fathoms to meters. (1 fathom is approximately equal to 1.83 meters)
	 *
	 * @param fathoms to convert to meters
	 * @return meters equivalent of <code>fathoms</code>
	 */
	public static float fathomsToMeters( float fathoms ) {
		// 1.828800036576001F = 1 fathom in meters
		return fathoms / 0.54680663f;
	}

	/**
	 * Example: 9.144 m is 30 ft, which is 10 yd.
	 */
	public static float metersToYards( float meters ) {
		// 1 yard appears to always be 3 feet
		return metersToFeet( meters ) / 3;
	}

	public static float yardsToMeters( float yards ) {
		// 1 yard appears to always be 3 feet
		return feetToMeters( yards * 3 );
	}

	public static float milesToKm( float miles ) {
		// Example: 26.2 mi * 1.609344 = 42.16 km.
		return miles * 1.609344F;
	}

	public static float kmToMiles( float km ) {
		return 0.6213712f * km;
	}

	public static float inToMm( float in ) {
		// 1 inch is exactly 25.4 mm.
		return in * 25.4F;
	}

	public static float mmToIn( float mm ) {
		return mm / 25.4F;
	}

	/**
	 * Calculates the value of <code>deg</code> degrees celcius in Kelvin.
	 *
	 * @param deg value of degree celcius
	 * @return equivalent Kelvin value
	 */
	public static float celsiusToKelvin( float deg ) {
		return deg + 273.15f;
	}

	/**
	 * Calculates the value of <code>deg</code> Kelvin in degree celcius.
	 *
	 * @param deg value in Kelvin
	 * @return equivalent degree celcius value
	 */
	public static float kelvinToCelsius( float deg ) {
		return deg - 273.15f;
	}

	/**
	 * Calculates the value of <code>deg</code> degrees celcius in Farenheit.
	 *
	 * @param celcius value of degree celcius
	 * @return equivalent Farenheit value
	 */
	public static float celsiusToFarenheit( float celcius ) {
		// Example: 100 C * 9 / 5 + 32 = 212 F. The operand is a float, so there is no integer
		// truncation.
		return (celcius * 9) / 5 + 32;
	}

	/**
     * Converts kilopascals to pounds per square inch
     * @param kPa the value in kPa
     * @return the value converted to psi
     */
    public static float kPaToPSI( float kPa ) {
    	return kPa * 0.14503263f;
    }

    public static float kPaToTorr( float kPa ) {
    	// Example: 101.325 kPa * 7.500617 = 760 Torr.
    	return kPa * 7.500617f;
    }

    public static float kPaToMbar( float kPa ) {
    	// 1 kPa is 10 millibar, which equals 10 hPa, so this and kPaTohPa return the same value.
    	return kPa * 10.0F;
    }

    public static float kPaTohPa( float kPa ) {
    	return kPa * 10.0F;
    }

    /**
	 * Converts pounds per square inch (psi) to kilopascals.
	 * @param psi number of pounds per square inch
	 * @return equivalent value in kPa
	 */
	public static float psiToKPa( float psi ) {
		// Example: 32 psi * 6.895 = 220.6 kPa.
		return psi * 6.895f;
	}

	public static float litersPerSecToGallonsPerSec( float liters ) {
		return liters * 0.26417205F;
	}

    public static float ms2ToG( float ms2 ) {
    	// Multiplies by the reciprocal of standard gravity: 9.80665 m/s2 * 0.10197 = 1.0 g.
    	return ms2 * 0.10197F;
    }

    /**
     * Converts a float representing a value in watts to horsepower.
     *
     * @param watts watts to convert to horsepower
     * @return equivalent value in horsepower
     */
    public static float wattsToHp( float watts ) {
    	// Uses 746 W per horsepower; 7460 W gives 10 hp.
    	return watts / 746F;
    }

    public static float ftLbPerSecondToHp( float ftLbPerSecond ) {
    	// 550 foot-pounds per second is one mechanical horsepower.
    	return ftLbPerSecond / 550.0F;
    }

	/**
	 * Converts float value of kilograms to pounds.
	 *
	 * @param kg value in kilograms
	 * @return pounds equivalent of <code>kg</code>
	 */
	public static float kgToLb( float kg ) {
		// Example: 10 kg * 2.2046225 = 22.05 lb. lbToKg divides by the same factor, so values
		// round-trip.
		return kg * 2.2046225f;
	}

	/**
	 * Converts float value of pounds to kilograms.
	 *
	 * @param lbs value in pounds
	 * @return kilograms equivalent of <code>lbs</code>
	 */
	public static float lbToKg( float lbs ) {
		return lbs / 2.2046225f;
	}

	/**
	 * Converts float value of Pascals to inches of mercury.
	 * @param pa the value in Pascals
	 * @return the value in inches of mercury
	 */
	public static float paToInHg( float pa ) {
		return pa / 3386.389F;
	}

	public static float kPaToInHg( float kpa ) {
		// Scales to pascals first: 101.325 kPa becomes 101325 Pa, which is 29.92 inHg.
		return paToInHg(1000F*kpa);
	}

	/**
	 * Converts a float value from inches of mercury to Pascals.
	 * @param inhg the value in inches of mercury
	 * @return a float representing the value converted to Pascals
	 */
	public static float inHgToPa( float inhg ) {
		return inhg * 3386.389F;
	}

	public static float inHgToKpa( float inhg ) {
		// Example: 29.92 inHg is 101321 Pa, which is 101.32 kPa.
		return Convert.inHgToPa(inhg)/1000;
	}

	/**
	 * Converts a float value from inches of mercury to pounds per square inch.
	 * @param inhg a float value representing inches of mercury
	 * @return a float value representing pounds per sqaure inch
	 */
	public static float inHgToPsi( float inhg ) {
		// Example: 29.92 inHg * 0.491098 = 14.69 psi.
		return inhg * 0.491098f;
	}

	/**
	 * Converts a float value from pounds per square inch to inches of mercury.
	 * @param psi a float value representing pounds per square inch
	 * @return a float value representing inches of mercury
	 */
	public static float psiToInHg( float psi ) {
		// Reciprocal of the inHgToPsi factor: 14.696 psi gives 29.92 inHg.
		return psi * 2.036254f;
	}

	/**
	 * Converts a float value from hecto Pascals to Pascals.
	 * @param hPa a float value representing hecto Pascals
	 * @return a float value in Pascals
	 */
	public static float hPaToPa( float hPa ) {
		return hPa * 100.0f;
	}

	/**
	 * Converts a float value from Pascals to hecto Pascals.
	 * @param pa a float value representing Pascals.
	 * @return a float value in hecto Pascals
	 */
	public static float paTohPa( float pa ) {
		return pa / 100.0f;
	}

	/**
	 * Converts a float value from Millibars to Pascals.
	 * @param mb a float value representing millibars.
	 * @return a float value in Pascals
	 */
	public static float mbToPa( float mb ) {
		// Millibar and hectopascal are the same size, so this matches hPaToPa.
		return mb * 100.0f;
	}

	/**
	 * Converts a float value from Pascals to Millibars.
	 * @param pa a float value representing Pascals.
	 * @return a float value in Millibars
	 */
	public static float paToMb( float pa ) {
		return pa / 100.0f;
	}

    /**
     * Calculates the BHP for a given power in kW.
     *
     * @param powerKW - the engine power in kW
     * @return the BHP equivalent
     */
    public static float kwToBhp( final float powerKW ) {
    	// Example: 100 kW * 1.34 = 134.
    	return 1.34f * powerKW;
    }

    /**
     * Calculates the mils for a given angle in degrees.
     *
     * @param angle - the angle in degrees
     * @return the angle converted to mils.
     */
    public static float degreesToMils( final float angle ) {
    	// A circle is 6400 mils, so 90 degrees gives 1600.
    	return angle * (6400F / 360F);
    }

    public static String degreesToDirectionalLetters( float heading ) {
    	// Same eight-sector rounding as CompassHeading; 0 and 360 both give north.
    	return CompassHeading.toString( heading );
    }

   /**
	* This method converts Square meters into Square feet(sqft)
	* @param sqMeters Square meters
	* @return Square feet
	*/
	 public static double squareMetersToSquareFeet(final double sqMeters) {
		 // 1SM is set to 10.76391sqft so squareMetersToSquareFeet is defined as
		 // square meters multiple by 10.76391
		 return sqMeters * 10.76391f;
	 }

	/**
	 * This method converts Square meters into Square yard(sqyd)
	 * @param sqMeters Square meters
	 * @return Square yard
	*/
	 public static double squareMetersToSquareYard(final double sqMeters) {
		 // 1SM is set to 1.196sqyd so squareMetersToSquareYard is defined as
		 // square meters multiple by 1.196f
		 return sqMeters * 1.196f;
	 }

	/**
	 * This method converts Square meters into Acres(ac)
	 * @param sqMeters Square meters
	 * @return Acres
	*/
	 public static double squareMetersToAcres(final double sqMeters) {
		 // 1SM is set to 0.0002471049956511706ac so squareMetersToAcres is defined as
		 // square meters multiple by 0.000247105f
		 return sqMeters * 0.000247105f;
	}


	/**
	* This method converts Square meters into hectare(ha)
	* @param sqMeters Square meters
	* @return hectare
	*/
	public static double squareMetersToHectare(final double sqMeters) {
		// 1SM is set to 1ha = 10 ^ -4,    0.0001 ha so squareMetersToHectare is defined as
		// square meters multiple by 0.0001f
		return sqMeters * 0.0001f;
	}

	/**
	* This method converts Square meters into Square Kilometers(sqkm)
	* @param sqMeters Square meters
	* @return Square Kilometers
	*/
	public static double squareMetersToSquareKm(final double sqMeters) {
		//1SM is set to 1Sq. Km = 1 x 10 ^6m2  so squareMetersToSquareKm is defined as
		// square meters divide 1 * 10^6
		return sqMeters / (1 * 10f * 10f * 10f * 10f * 10f * 10f);
	}

	/**
	* This method converts Square meters into Square Miles(sqmi)
	* @param sqMeters Square meters
	* @return Square Miles
	*/
	public static double squareMetersToSquareMiles(final double sqMeters) {
		//1SM is set to 0.0000003861sqmi so squareMetersToSquareMiles is defined as
		// square meters multiple by 0.0000003861
		return sqMeters * 0.0000003861;
	}

}
