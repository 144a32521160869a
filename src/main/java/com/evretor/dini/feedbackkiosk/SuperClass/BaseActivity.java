package com.evretor.dini.feedbackkiosk.SuperClass;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base activity class with abstract
 */
public abstract class BaseActivity extends AppCompatActivity
{
	public boolean isDummyMode = false;
	public boolean isWithoutTables = true;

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
		
        // The fonts are static and reloaded on every onCreate, before the four hooks, so the hooks
        // can use them.
        regularFont = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Regular.ttf");
        semiboldFont = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Semibold.ttf");
        boldFont = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Bold.ttf");
        
		// Subclass hooks run in this fixed order, right after the fonts are loaded.
		initViews();
		initListeners();
		initData();
        initToolbar();
	}	
}
