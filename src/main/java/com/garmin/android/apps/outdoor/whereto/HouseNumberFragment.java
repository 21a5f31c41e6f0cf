/*
 * Collects a house number in an EditText that is placed in the activity's action bar as a custom
 * view rather than in the fragment's own view. onCreateView inflates the field, prefills it from
 * the HOUSENUM_ARG argument and binds the hosting activity as the listener when it implements
 * HouseNumberEntryListener. The keyboard's Next action and the menu_next item both go through
 * entryComplete, which stores the text and hands it to the listener. onResume and onPause show and
 * hide the custom action-bar view and the soft keyboard, and onResume puts the last delivered text
 * back in the field.
 */
package com.garmin.android.apps.outdoor.whereto;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.R;

public class HouseNumberFragment extends Fragment {

   /**
    * Argument key for an initial house number; an empty string leaves the field blank.
    */
   public static final String HOUSENUM_ARG = "house";
   
   public interface HouseNumberEntryListener {
      public void onHouseNumberEntryComplete(String houseNum);
   }
   
   private EditText mHouseNumber;
   /**
    * Text last delivered to the listener; set only in entryComplete and written back into the
    * field on each resume.
    */
   private String mHouseNumberQuery;
   private HouseNumberEntryListener mListener;
   
   @Override
   public void onCreate(Bundle savedInstanceState) {
      // Without this flag onCreateOptionsMenu is not called and the menu_next item never appears.
      setHasOptionsMenu(true);
      super.onCreate(savedInstanceState);
   }
   
   @Override
   public void onResume() {
      super.onResume();
      if (mHouseNumber != null) {
         if (mHouseNumberQuery != null) {
            mHouseNumber.setText(mHouseNumberQuery);
         }
         mHouseNumber.requestFocus();
         
         getActivity().getActionBar().setDisplayShowCustomEnabled(true);
      }
      InputMethodManager imm = (InputMethodManager)getActivity().
               getSystemService(Context.INPUT_METHOD_SERVICE);
      // SHOW_FORCED runs on every resume, even when mHouseNumber is null, unlike the block above.
      imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
   }
   
   @Override
   public void onPause() {
      super.onPause();
      
      getActivity().getActionBar().setDisplayShowCustomEnabled(false);
      
      if (mHouseNumber != null) {
         InputMethodManager imm = (InputMethodManager)getActivity().
                  getSystemService(Context.INPUT_METHOD_SERVICE);
         // The field's window token tells the input manager which window's keyboard to hide, so
         // this is skipped when no field was inflated.
         imm.hideSoftInputFromWindow(mHouseNumber.getWindowToken(), 0);
      }
   }
   
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, 
            Bundle savedInstanceState) {
      // Inflated with no parent because the view is attached to the action bar below, not to
      // container.
      View view = inflater.inflate(R.layout.house_number, null);
      mHouseNumber = (EditText)view.findViewById(R.id.house_number);
      
      Bundle args = this.getArguments();
      if (args != null) {
         String house = args.getString(HOUSENUM_ARG, "");
         if (!house.isEmpty()) {
            mHouseNumber.setText(house);
         }
      }
      
      mHouseNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
         
         @Override
         public boolean onEditorAction(TextView v, int actionId, 
                  KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
               entryComplete();
            }
            // Returning false leaves the default editor-action handling in place after
            // entryComplete has run.
            return false;
         }
      });
      
      ActionBar actionBar = getActivity().getActionBar();
      actionBar.setCustomView(view);
      actionBar.setDisplayShowCustomEnabled(true);
      actionBar.setDisplayShowTitleEnabled(false);
      
      if (getActivity() instanceof HouseNumberEntryListener) {
         mListener = (HouseNumberEntryListener)getActivity();
      }
      // The fragment's own view comes from the base class; the input field lives only in the
      // action bar.
      return super.onCreateView(inflater, container, savedInstanceState);
   }
   
   @Override
   public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      inflater.inflate(R.menu.house_number, menu);
      super.onCreateOptionsMenu(menu, inflater);
   }
   
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean retVal = true;
      
      switch (item.getItemId()) {
         case R.id.menu_next:
            entryComplete();
            break;
         default:
            retVal = super.onOptionsItemSelected(item);
      }
      
      return retVal;
   }
   
   private void entryComplete() {
      // Without a listener the text is neither stored nor delivered, so the next onResume does not
      // restore it.
      if (mListener != null) {
         mHouseNumberQuery = mHouseNumber.getText().toString();
         mListener.onHouseNumberEntryComplete(mHouseNumberQuery);
      }
   }
   
   /**
    * Get current search string.
    */
   public String getSearchString() {
      // Returns an empty string until onCreateView has created the field.
      return mHouseNumber != null ? mHouseNumber.getText().toString() : "";
   }
}
