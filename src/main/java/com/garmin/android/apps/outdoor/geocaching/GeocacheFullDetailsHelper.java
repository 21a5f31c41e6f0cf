/*
 * Fills the geocache details card with three collapsible sections (description, hint and
 * inventory) and wires a toggle button to each section so it can be shown or hidden.
 * populateLayout looks up every view by id, registers the three checked-change listeners, and
 * uppercases the toggle labels. It then builds the description as HTML from the short and long
 * texts and gives it clickable links. It sets the hint as plain text and joins the non-empty
 * inventory item names into one linked list. Each text view falls back to a localized "none
 * available" string when its content is empty.
 */
package com.garmin.android.apps.outdoor.geocaching;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.garmin.android.apps.outdoor.R;
import com.garmin.android.gal.objs.GeocacheDetails;
import com.garmin.android.gal.objs.GeocacheInventory;
import com.garmin.android.gal.objs.SearchResult;

/**
 * A helper class for the descriptions, hints, and inventories from a geocache search result.
 */
public class GeocacheFullDetailsHelper
{
    public static final int LAYOUT = R.layout.geocache_full_details;
    public static final int RESOURCE_ID = R.id.geocache_full_details_layout;
    
    private static TextView getTextView(final ViewGroup layout, final int textViewId)
    {
        return (TextView)layout.findViewById(textViewId);
    }
    
    private static ToggleButton getToggleButton(final ViewGroup layout, final int toggleButtonId)
    {
        return (ToggleButton)layout.findViewById(toggleButtonId);
    }
    
    /**
     * Any null or zero-length text, including an empty Spanned, shows noneLabel instead. The view
     * is made visible in both cases, so a text view hidden in the layout always appears once
     * populated.
     */
    private static void setTextOrNoneLabelOnTextView(final TextView textView, final CharSequence text, final String noneLabel)
    {
        if ((text == null) || (text.length() == 0))
        {
            textView.setText(noneLabel);
        }
        else
        {
            textView.setText(text);
        }
        
        textView.setVisibility(View.VISIBLE);
    }
    
    /**
     * Replaces both the on and off labels with upper-case copies in the default locale.
     */
    private static void changeToggleButtonToUpper(ToggleButton toggleButton)
    {
        final String textOn = toggleButton.getTextOn().toString();
        toggleButton.setTextOn(textOn.toUpperCase());
        
        final String textOff = toggleButton.getTextOff().toString();
        toggleButton.setTextOff(textOff.toUpperCase());
        
        // ToggleButton only copies textOn or textOff into its displayed text when setChecked runs,
        // so the unchanged state is set again to refresh the label. Because the state does not
        // change, the checked-change listeners registered earlier do not fire here.
        boolean isChecked = toggleButton.isChecked();
        toggleButton.setChecked(isChecked);
    }
    
    /**
     * Populates all the views in the layout with data for the search result.
     * @param context the context to use to populate the layout
     * @param layout the layout to fill
     * @param searchResult the search result to obtain the data from
     * @param details a GeocacheDetails object containing the descriptions and hint
     * @param inventoryItems a GeocacheInventory array containing any inventory items for the geocache
     */
    public static void populateLayout(final Context context,
                                      final ViewGroup layout,
                                      final SearchResult searchResult,
                                      final GeocacheDetails details,
                                      final GeocacheInventory[] inventoryItems)
    {
        final TextView descriptionTextView = getTextView(layout, R.id.description);
        final TextView hintTextView = getTextView(layout, R.id.hint);
        final TextView inventoryTextView = getTextView(layout, R.id.inventory);
        
        final ToggleButton descriptionToggleButton = getToggleButton(layout, R.id.description_label);
        final ToggleButton hintToggleButton = getToggleButton(layout, R.id.hint_label);
        final ToggleButton inventoryToggleButton = getToggleButton(layout, R.id.inventory_label);
        
        final View descriptionLayout = layout.findViewById(R.id.description_layout);
        final View hintLayout = layout.findViewById(R.id.hint_layout);
        final View inventoryLayout = layout.findViewById(R.id.inventory_layout);
        
        final View descriptionTitleLayout = layout.findViewById(R.id.description_title_layout);
        final View hintTitleLayout = layout.findViewById(R.id.hint_title_layout);
        final View inventoryTitleLayout = layout.findViewById(R.id.inventory_title_layout);
        
        // All three listeners follow one pattern. Expanding shows the body, switches the title to
        // the plain card top and drops the title's bottom margin so the title joins the body.
        // Collapsing hides the body, switches the title to the shadowed card top and copies the
        // body's bottom margin onto the title, so the spacing below the section stays the same.
        descriptionToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    if (isChecked)
                    {
                        descriptionLayout.setVisibility(View.VISIBLE);
                        descriptionTitleLayout.setBackgroundResource(R.drawable.card_top);
                        final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)descriptionTitleLayout.getLayoutParams();
                        // The title and body form one card while expanded, so no gap may separate
                        // them.
                        lp.bottomMargin = 0;
                        descriptionTitleLayout.setLayoutParams(lp);
                    }
                    else
                    {
                        descriptionLayout.setVisibility(View.GONE);
                        descriptionTitleLayout.setBackgroundResource(R.drawable.card_top_shadow);
                        final ViewGroup.MarginLayoutParams dlp = (ViewGroup.MarginLayoutParams)descriptionLayout.getLayoutParams();
                        final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)descriptionTitleLayout.getLayoutParams();
                        // The title takes over the spacing that the now-gone body had provided.
                        // For example, if the body's bottom margin is 8px, the collapsed title
                        // also gets 8px.
                        lp.bottomMargin = dlp.bottomMargin;
                        descriptionTitleLayout.setLayoutParams(lp);
                    }
                }
            });
        
        // Same expand and collapse behaviour as the description section, applied to the hint
        // views.
        hintToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    if (isChecked)
                    {
                        hintLayout.setVisibility(View.VISIBLE);
                        hintTitleLayout.setBackgroundResource(R.drawable.card_top);
                        final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)hintTitleLayout.getLayoutParams();
                        lp.bottomMargin = 0;
                        hintTitleLayout.setLayoutParams(lp);
                    }
                    else
                    {
                        hintLayout.setVisibility(View.GONE);
                        hintTitleLayout.setBackgroundResource(R.drawable.card_top_shadow);
                        final ViewGroup.MarginLayoutParams hlp = (ViewGroup.MarginLayoutParams)hintLayout.getLayoutParams();
                        final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)hintTitleLayout.getLayoutParams();
                        lp.bottomMargin = hlp.bottomMargin;
                        hintTitleLayout.setLayoutParams(lp);
                    }
                }
            });
        
        // Same expand and collapse behaviour as the description section, applied to the inventory
        // views.
        inventoryToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    if (isChecked)
                    {
                        inventoryLayout.setVisibility(View.VISIBLE);
                        inventoryTitleLayout.setBackgroundResource(R.drawable.card_top);
                        final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)inventoryTitleLayout.getLayoutParams();
                        lp.bottomMargin = 0;
                        inventoryTitleLayout.setLayoutParams(lp);
                    }                    
                    else
                    {
                        inventoryLayout.setVisibility(View.GONE);
                        inventoryTitleLayout.setBackgroundResource(R.drawable.card_top_shadow);
                        final ViewGroup.MarginLayoutParams ilp = (ViewGroup.MarginLayoutParams)inventoryLayout.getLayoutParams();
                        final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)inventoryTitleLayout.getLayoutParams();
                        lp.bottomMargin = ilp.bottomMargin;
                        inventoryTitleLayout.setLayoutParams(lp);
                    }
                }
            });
        
        // Runs after the listeners are set. It keeps each button's checked state, so the initial
        // visibility comes from the layout, not from these listeners.
        changeToggleButtonToUpper(descriptionToggleButton);
        changeToggleButtonToUpper(hintToggleButton);
        changeToggleButtonToUpper(inventoryToggleButton);
            
        // The short description is trimmed so that whitespace-only text counts as empty.
        String description = details.getShortDescription().trim();
        
        if (description.isEmpty())
        {
            // With no short description, the long description is used as is, untrimmed. If it is
            // also empty, the none label is shown.
            description = details.getLongDescription();
        }
        else
        {
            String longDescription = details.getLongDescription().trim();
            if (!longDescription.isEmpty())
            {
                // Both parts are treated as HTML, so a break tag separates them. For example,
                // "Park" and "Near bench" become "Park<br>Near bench".
                description = description + "<br>" + longDescription;
            }
        }
        
        setTextOrNoneLabelOnTextView(descriptionTextView, Html.fromHtml(description), context.getResources().getString(R.string.no_description_available));
        // LinkMovementMethod makes the URL spans produced by Html.fromHtml, and those added by
        // GeocacheCodes.addLinks, respond to taps.
        descriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());
        GeocacheCodes.addLinks(descriptionTextView);
        
        // The hint is set as given, without HTML parsing or link handling.
        setTextOrNoneLabelOnTextView(hintTextView, details.getHint(), context.getResources().getString(R.string.no_hint_available));
        
        // Accumulates names as a CharSequence through TextUtils.concat so that each name's URL
        // span survives the joining.
        CharSequence fullInventoryText = "";
        for (final GeocacheInventory inventoryItem : inventoryItems)
        {
            final SpannableString itemName = new SpannableString(inventoryItem.getName().trim());
            // Names that are empty after trimming are skipped entirely, so they add neither a line
            // nor a separator.
            if (itemName.length() != 0)
            {
                // A trackable code in the id takes precedence over one in the ref
                String trackableCode = null;
                final String ref = inventoryItem.getRef();
                final String id = inventoryItem.getId();
                
                if (ref != null)
                {
                    if ((GeocacheCodes.getCodeTypeForCode(ref) == GeocacheCodes.CodeType.GroundspeakTrackable) || (GeocacheCodes.getCodeTypeForCode(ref) == GeocacheCodes.CodeType.GroundspeakTravelbug))
                    {
                        trackableCode = ref;
                    }
                }
                
                // This check runs after the ref check, so a matching id overwrites a ref that was
                // already chosen.
                if (id != null)
                {
                    if ((GeocacheCodes.getCodeTypeForCode(id) == GeocacheCodes.CodeType.GroundspeakTrackable) || (GeocacheCodes.getCodeTypeForCode(id) == GeocacheCodes.CodeType.GroundspeakTravelbug))
                    {
                        trackableCode = id;
                    }
                }
                
                if (trackableCode != null)
                {
                    // The link spans the whole trimmed name, so the full line is tappable and
                    // opens the trackable's URL.
                    itemName.setSpan(new NoUnderlineURLSpan(GeocacheCodes.getUrlForCode(trackableCode)), 0, itemName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                
                // The newline goes only between names, never before the first. For example, names
                // "Coin", "" and "Bug" give "Coin\nBug".
                if (fullInventoryText.length() != 0)
                {
                    fullInventoryText = TextUtils.concat(fullInventoryText, "\n", itemName);
                }
                else
                {
                    fullInventoryText = TextUtils.concat(fullInventoryText, itemName);
                }
            }
        }
        
        // If no item has a non-empty name, the text stays empty and the none label is shown.
        setTextOrNoneLabelOnTextView(inventoryTextView, fullInventoryText, context.getResources().getString(R.string.no_inventory_available));
        // Needed so the trackable URL spans on item names can be tapped.
        inventoryTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
