/*
 * A LinearLayout whose onMeasure passes the width measure spec for both dimensions, so the
 * parent's height constraint is ignored and the view comes out square; the three constructors only
 * forward to LinearLayout for creation in code or from XML.
 */
package com.evretor.dini.feedbackkiosk.Models;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class GridViewLayout extends LinearLayout
{
	public GridViewLayout(Context context)
	{
		super(context);
	}

	public GridViewLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public GridViewLayout(Context context, AttributeSet attrs, int defStyle) 
	{
        super(context, attrs, defStyle);
	}
	
	// measures with the width for both sides, keeping the layout square
	@Override
	 public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
	      // The height spec is replaced outright, so any height given in XML or by the parent has
	      // no effect here.
	      super.onMeasure(widthMeasureSpec, widthMeasureSpec);    
	}
}
