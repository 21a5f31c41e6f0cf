/*
 * Reads adventure values from a Place's attributes under the fixed keys declared here, with each
 * static getter fetching one typed value. It also keeps a table that maps activity names to
 * AdventureActivityType constants. That table is built once, when the class is loaded. The
 * activity getter returns the raw stored int, not an enum constant.
 */
package com.garmin.android.gal.objs;

import com.garmin.android.framework.util.location.Place;

import java.util.HashMap;

public class AdventureInfoAttribute 
{
	/**
	 * Keys looked up in Place.getAttributes(). The value stored under each key must have the type
	 * its getter reads: a float for distance and an int for each of the others.
	 */
	public static final String ADVENTURE_ACTIVITY = "adventure_activity";
	public static final String ADVENTURE_COMPLETE = "adventure_complete";
	public static final String ADVENTURE_DIFFICULTY = "adventure_difficulty";
	public static final String ADVENTURE_DISTANCE = "adventure_distance";
	public static final String ADVENTURE_DURATION = "adventure_duration";
	public static final String ADVENTURE_RATING = "adventure_rating";
	
	public enum AdventureActivityType {
		Hiking,
		OffRoading,
		Bicycling,
		DirtBiking,
		Motorcycling,
		Walking,
		RockClimbing,
		Touring,
		Mountaineering,
		Hunting,
		Skiing,
		Snowboarding,
		MountainBiking,
		Geocaching,
		Gliding,
		HorsebackRiding,
		Trekking,
		CrossCountrySkiing,
		SceningDrive,
		Running,
		Custom
	}
	
	/**
	 * Built once during static initialisation. Lookups are exact and case-sensitive, so "hiking"
	 * finds nothing while "Hiking" finds Hiking.
	 */
	private static HashMap<String, AdventureActivityType> mTypeMap = initTypeMap();
	/**
	 * Registers all 21 constants, each keyed by the exact text of its own name, so the map accepts
	 * the same strings as valueOf. The difference is that get returns null for an unknown name,
	 * whereas valueOf throws.
	 */
	private static HashMap<String, AdventureActivityType> initTypeMap()
	{
		HashMap<String, AdventureActivityType> typeMap = new HashMap<String, AdventureActivityType>();
		typeMap.put("Hiking", AdventureActivityType.Hiking);
		typeMap.put("OffRoading", AdventureActivityType.OffRoading);
		typeMap.put("Bicycling", AdventureActivityType.Bicycling);
		typeMap.put("DirtBiking", AdventureActivityType.DirtBiking);
		typeMap.put("Motorcycling", AdventureActivityType.Motorcycling);
		typeMap.put("Walking", AdventureActivityType.Walking);
		typeMap.put("RockClimbing", AdventureActivityType.RockClimbing);
		typeMap.put("Touring", AdventureActivityType.Touring);
		typeMap.put("Mountaineering", AdventureActivityType.Mountaineering);
		typeMap.put("Hunting", AdventureActivityType.Hunting);
		typeMap.put("Skiing", AdventureActivityType.Skiing);
		typeMap.put("Snowboarding", AdventureActivityType.Snowboarding);
		typeMap.put("MountainBiking", AdventureActivityType.MountainBiking);
		typeMap.put("Geocaching", AdventureActivityType.Geocaching);
		typeMap.put("Gliding", AdventureActivityType.Gliding);
		typeMap.put("HorsebackRiding", AdventureActivityType.HorsebackRiding);
		typeMap.put("Trekking", AdventureActivityType.Trekking);
		typeMap.put("CrossCountrySkiing", AdventureActivityType.CrossCountrySkiing);
		typeMap.put("SceningDrive", AdventureActivityType.SceningDrive);
		typeMap.put("Running", AdventureActivityType.Running);
		typeMap.put("Custom", AdventureActivityType.Custom);
		return typeMap;
	}
	
	/**
	 * Reports whether the key is present at all, which the value returned by getDifficulty does
	 * not tell a caller.
	 */
	public static boolean hasAdventureDifficulty(Place aPlace) {
	    return aPlace.getAttributes().containsKey(ADVENTURE_DIFFICULTY);
	}
	
	public static final float getDistance(Place placeObj)
	{
		return placeObj.getAttributes().getFloat(ADVENTURE_DISTANCE);
	}
	
	public static final int getDuration(Place placeObj)
	{
		return placeObj.getAttributes().getInt(ADVENTURE_DURATION);
	}
	
	public static final int getDifficulty(Place placeObj)
	{
		return placeObj.getAttributes().getInt(ADVENTURE_DIFFICULTY);
	}
	
	public static final int getRating(Place placeObj)
	{
		return placeObj.getAttributes().getInt(ADVENTURE_RATING);
	}
	
	/**
	 * Returns the stored int code rather than an AdventureActivityType, so callers must do any
	 * mapping to the enum themselves.
	 */
	public static final int getActivity(Place placeObj)
	{
		return placeObj.getAttributes().getInt(ADVENTURE_ACTIVITY);
	}
	
	/**
	 * Completion is kept as an int flag. Any nonzero value counts as completed, for example 1 or
	 * -1.
	 */
	public static final boolean isCompleted(Place placeObj)
	{
		return (placeObj.getAttributes().getInt(ADVENTURE_COMPLETE) != 0);
	}
}
