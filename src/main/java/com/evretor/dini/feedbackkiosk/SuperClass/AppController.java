package com.evretor.dini.feedbackkiosk.SuperClass;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Application class holding the singleton instance and the request queue
 */
public class AppController extends Application
{

	/**
	 * Tag
	 */
	public static final String TAG = AppController.class.getSimpleName();

	/**
	 * Singleton instance
	 */
	private static AppController instance;

	/**
	 * Request queue
	 */
	private  RequestQueue requestQueue;
	
	/**
	 * Gets singleton instance
	 */
	public static synchronized AppController getInstance() 
	{
		// Null until onCreate has run, so a call made before the application is created returns
		// null.
		return instance;
	}

	/**
	 * Adds request to the queue
	 */
	public <T> void addToRequestQueue(Request<T> req) 
	{
		req.setTag(TAG);
		getRequestQueue().add(req);
	}

	/**
	 * Adds request to the queue
	 */
	public <T> void addToRequestQueue(Request<T> req, String tag) 
	{
		// A null or empty tag falls back to TAG, so every queued request carries a tag.
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		getRequestQueue().add(req);
	}
	
	/**
	 * Gets request queue
	 */
	public RequestQueue getRequestQueue() 
	{
		// Created on first use with the application context, so the queue is not tied to any
		// activity.
		if (requestQueue == null) 
			requestQueue = Volley.newRequestQueue(getApplicationContext());

		return requestQueue;
	}

	/**
	 * Stores the instance
	 */
	@Override
	public void onCreate() 
	{
		super.onCreate();
		instance = this;
	}
}
