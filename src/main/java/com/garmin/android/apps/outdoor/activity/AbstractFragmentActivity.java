package com.garmin.android.apps.outdoor.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.MenuItem;

import com.garmin.android.apps.outdoor.R;

public abstract class AbstractFragmentActivity extends Activity {
	public static final String FRAGMENT_TAG = "main";

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		onSetContentView();

		// Only on a fresh start. After recreation the fragment manager restores the tagged
		// fragment itself, so adding it again would put a second copy in the container.
		if (savedInstanceState == null) {
			final Fragment frag = createFragment();
			if (frag != null) {
				getFragmentManager().beginTransaction().add(R.id.container, frag, FRAGMENT_TAG).commit();
			}
		}
	}
	
	protected void onSetContentView() {
		setContentView(R.layout.fragment_activity);
	}
	
	/**
	 * Pushes a fragment onto the back stack. When the back button is pressed, it will pop back
	 * to the previous fragment in the stack.
	 * 
	 * @param fragment The fragment to be pushed onto the back stack.
	 */
	protected void pushFragment(final Fragment fragment) {
		final FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.container, fragment);
		ft.addToBackStack(null);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.commit();
	}
	
	public Fragment getCurrentFragment() {
		return getFragmentManager().findFragmentById(R.id.container);
	}

	/**
	 * May return null, in which case nothing is added to the container.
	 */
	protected abstract Fragment createFragment();

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = true;
		
		switch (item.getItemId()) {
		// The home button always closes this activity and reports RESULT_FIRST_USER to the caller
		// instead of leaving the choice to the superclass.
		case android.R.id.home:
			setResult(RESULT_FIRST_USER);
			finish();
			break;
			
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		
		return handled;
	}
}
