/*
 * Checks the GAL layer against fixed expectations in three Robolectric tests. Parcel tests go
 * through roundTrip, which writes an object and reads it back through a given creator. Search
 * tests use search, which wraps a fixed list of named results in a GalIteratorAsyncTask; a
 * Recorder logs each listener event as a string, so one assert compares the whole event sequence.
 */
package com.garmin.android.gal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.location.Location;
import android.os.Parcel;

import com.garmin.android.apps.outdoor.Host;
import com.garmin.android.framework.util.location.LocationProjection;
import com.garmin.android.framework.util.math.SemicircleMath;
import com.garmin.android.gal.internal.GalIteratorAsyncTask;
import com.garmin.android.gal.objs.AsyncResultIterator;
import com.garmin.android.gal.objs.BoundingBox;
import com.garmin.android.gal.objs.Street;
import com.garmin.android.gal.objs.CommentAttribute;
import com.garmin.android.gal.objs.ElevationDepthAttribute;
import com.garmin.android.gal.objs.GalObject;
import com.garmin.android.gal.objs.ISearchResultListener;
import com.garmin.android.gal.objs.ResultIterator;
import com.garmin.android.gal.objs.SearchResult;
import com.garmin.android.gal.objs.SemicirclePoint;
import com.garmin.android.gal.objs.UdbDataAttribute;

/** The GAL layer's rules that the screens rest on: parcels, streamed searches, semicircle geometry. */
@RunWith(RobolectricTestRunner.class)
public class GalLayerTest {

    /**
     * Writes, rewinds and reads back through the given creator, so a field that write and read
     * handle in a different order or type shows up as a wrong value.
     */
    private static <T> T roundTrip(android.os.Parcelable object, android.os.Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        object.writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data; without rewinding, the creator would
        // start reading there.
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    @Test
    public void placesAndSerializedObjectsSurviveAParcel() {
        Street city = new Street();
        city.setName("Main Street");
        city.setPosition(38.85, -94.8);
        // These values go in through static attribute helpers, not setters, and are read back the
        // same way, so they must travel in the parcel with the name and position.
        UdbDataAttribute.setUdbWptIdx(city, 7);
        CommentAttribute.setComment(city, "home");
        ElevationDepthAttribute.setElevation(city, 320f);

        // The base creator builds the subclass that the parcel's type names.
        SearchResult copy = roundTrip(city, SearchResult.CREATOR);
        assertTrue(copy instanceof Street);
        assertEquals("Main Street", copy.getName());
        assertEquals(-94.8, copy.getLon(), 0);
        assertEquals(7, UdbDataAttribute.getUdbWptIdx(copy));
        assertEquals("home", CommentAttribute.getComment(copy));
        assertEquals(320f, ElevationDepthAttribute.getElevation(copy), 0);

        // The first point comes back as the NE corner and the second as the SW corner, so a copy
        // that swaps or drops a corner fails.
        BoundingBox box = new BoundingBox(new SemicirclePoint(100, -200), new SemicirclePoint(-300, 400));
        GalObject boxCopy = roundTrip(box, GalObject.CREATOR);
        assertTrue(boxCopy instanceof BoundingBox);
        assertEquals(100, ((BoundingBox) boxCopy).getNEC().getLat());
        assertEquals(400, ((BoundingBox) boxCopy).getSWC().getLon());
    }

    /** Records what a search tells its listener, in order. */
    private static class Recorder implements ISearchResultListener<SearchResult> {
        final List<String> calls = new ArrayList<String>();

        public void newResult(SearchResult result) {
            calls.add(result.getName());
        }

        public void searchCancelled() {
            calls.add("cancelled");
        }

        public void searchCancelRequested() {
            calls.add("cancel requested");
        }

        public void searchComplete() {
            calls.add("complete");
        }

        public void searchError() {
            calls.add("error");
        }
    }

    /**
     * Each name becomes a plain SearchResult, and the task's iterator hands out exactly that list,
     * so the test fixes what the search yields.
     */
    private static GalIteratorAsyncTask<SearchResult> search(Recorder recorder, String... names) {
        final List<SearchResult> results = new ArrayList<SearchResult>();
        for (String name : names) {
            SearchResult result = new SearchResult();
            result.setName(name);
            results.add(result);
        }
        return new GalIteratorAsyncTask<SearchResult>(recorder, SearchResult.class) {
            @Override
            public ResultIterator getIterator() {
                return new AsyncResultIterator(results);
            }
        };
    }

    @Test
    public void aSearchDeliversEachResultThenEndsOnce() {
        Recorder done = new Recorder();
        search(done, "a", "b", "c").execute();
        // The recorder is read only after Host.idle() returns, so every listener call must have
        // happened by then.
        Host.idle();
        assertEquals(Arrays.asList("a", "b", "c", "complete"), done.calls);

        Recorder cancelled = new Recorder();
        GalIteratorAsyncTask<SearchResult> task = search(cancelled, "a");
        // Cancelling before execute must still report both cancel events, in order, with no result
        // and no complete.
        task.cancelSearch();
        task.execute();
        Host.idle();
        assertEquals(Arrays.asList("cancel requested", "cancelled"), cancelled.calls);
    }

    @Test
    public void semicirclesAndProjectionsAgreeWithKnownValues() {
        // A semicircle is 180/2^31 degrees, so 90 degrees is 2^30 = 1073741824 and -45 degrees is
        // -2^29 = -536870912.
        assertEquals(1073741824, SemicircleMath.decmalToSemicircle(90.0));
        assertEquals(-536870912, SemicircleMath.decmalToSemicircle(-45.0));
        assertEquals(90.0, SemicircleMath.semicircleToDecmal(1073741824), 0);

        // One degree of longitude on the equator is 111319.49 m on the WGS 84 ellipsoid.
        assertArrayEquals(new double[] { 0, 1 }, LocationProjection.projectPoint(0, 0, 90, 111319.49), 1e-6);

        // A 10 km projection on bearing 30 from 45N 7E must measure back as 10000 m within 1 cm by
        // Android's distanceBetween.
        double[] north = LocationProjection.projectPoint(45, 7, 30, 10000);
        float[] distance = new float[1];
        Location.distanceBetween(45, 7, north[0], north[1], distance);
        assertEquals(10000, distance[0], 0.01);
    }
}
