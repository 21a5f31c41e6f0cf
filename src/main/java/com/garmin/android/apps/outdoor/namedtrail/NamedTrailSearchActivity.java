/*
 * Hosts a NamedTrailSearchFragment built from the intent extras and opens NamedTrailReviewActivity
 * for a tapped result. When launched with ACTION_PICK, an OK result from a started activity is
 * passed back as this activity's result and the activity finishes. Back cancels any running search
 * before normal back handling.
 */
package com.garmin.android.apps.outdoor.namedtrail;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.garmin.android.apps.outdoor.activity.AbstractFragmentActivity;
import com.garmin.android.apps.outdoor.fragment.SearchResultFragment;
import com.garmin.android.apps.outdoor.service.GarminOsService;
import com.garmin.android.gal.objs.SearchResult;

public class NamedTrailSearchActivity extends AbstractFragmentActivity
    implements SearchResultFragment.OnSearchResultSelectedListener<SearchResult> {

    private String mAction;
    private final static int REQ_CODE_POINT_PICK = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mAction stays null when the service check fails, so onActivityResult then forwards
        // nothing.
        if (GarminOsService.ensureGarminOsAvailable(this)) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            mAction = getIntent().getAction();
        }
    }

    @Override
    protected Fragment createFragment() {
        NamedTrailSearchFragment f = new NamedTrailSearchFragment();
        f.setArguments(getIntent().getExtras());
        return f;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (Intent.ACTION_PICK.equals(mAction)) {
            // Non-OK results are ignored and the search screen stays open.
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    @Override
    public void itemClicked(SearchResult place) {
        Intent intent = new Intent(this, NamedTrailReviewActivity.class);
        place.attachToIntent(intent);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        NamedTrailSearchFragment f = (NamedTrailSearchFragment)getCurrentFragment();
        // getCurrentFragment may return null, for example before any fragment is added.
        if (f != null) {
            f.cancelSearch();
        }

        super.onBackPressed();
    }

}
