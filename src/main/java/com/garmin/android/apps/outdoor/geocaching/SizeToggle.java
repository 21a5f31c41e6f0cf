/*
 * An image button that flips its selected state on each click, so a selector drawable can show an
 * on and off look; each of the three constructors registers the button as its own click listener.
 */
package com.garmin.android.apps.outdoor.geocaching;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

public class SizeToggle extends ImageButton implements View.OnClickListener
{

    public SizeToggle( Context context, AttributeSet attrs, int defStyle )
    {
        super( context, attrs, defStyle );
        setOnClickListener( this );
    }

    public SizeToggle( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        setOnClickListener( this );
    }

    public SizeToggle( Context context )
    {
        super( context );
        setOnClickListener( this );
    }

    @Override
    public void onClick( View v )
    {
        this.setSelected( !this.isSelected() );
    }

}
