package com.evretor.dini.feedbackkiosk.SuperClass;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base activity class with abstract
 */
public abstract class BaseActivity extends AppCompatActivity
{
	public boolean isLoading = false;
	public boolean isEnabled = true;

	// abstract
	public abstract void initViews();
	public abstract void initListeners();
	public abstract void initData();
	public abstract void initToolbar();

	//typefaces
	public static Typeface regularFont, semiboldFont, boldFont;
	
	/**
	 * Oncreate function
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Subclass hooks run in this fixed order, right after the base onCreate.
		initViews();
		initListeners();
		initData();
        initToolbar();
        
        // The fonts are static and reloaded on every onCreate, but only after the four hooks
        // return, so the hooks cannot rely on them being set.
        regularFont = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Regular.ttf");
        semiboldFont = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Semibold.ttf");
        boldFont = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Bold.ttf");
	}	
}
