/*
 * Shows a menu screen. Its back button closes the screen, and its three web buttons each open
 * WebViewActivity with a different URL_TYPE value; the subscription button has no action.
 */
package com.calvirio.issue.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.calvirio.issue.R;

public class MenuButtonActivity extends Activity implements View.OnClickListener
{
	Context mContext;
	LinearLayout back;
	Button subscription;
	Button facebook;
	Button twitter;
	Button web;
	
	@Override
 	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu00view);
		mContext = this;
		// Runs after setContentView because findViewById only searches the layout already set.
		initializeView();
	}
	
	private void initializeView()
	{
		back = (LinearLayout) findViewById(R.id.back);
		subscription = (Button) findViewById(R.id.subscription);
		facebook = (Button) findViewById(R.id.facebook);
		twitter = (Button) findViewById(R.id.twitter);
		web = (Button) findViewById(R.id.web);
		
		// All five views share this activity as listener, and onClick tells them apart by view id.
		back.setOnClickListener(this);
		subscription.setOnClickListener(this);
		facebook.setOnClickListener(this);
		twitter.setOnClickListener(this);
		web.setOnClickListener(this);
	}
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.back:
				finish();
				break;
			case R.id.subscription:
				break;
			case R.id.facebook:
				// Starting WebViewActivity
				 Intent in = new Intent(this, WebViewActivity.class);
				 // The three web cases differ only in this extra, so its key and the values
				 // facebook, twitter and web must match what WebViewActivity reads.
				 in.putExtra("URL_TYPE", "facebook");
		        startActivity(in);
				break;
			case R.id.twitter:
				// Starting WebViewActivity
				 Intent twitterie = new Intent(this, WebViewActivity.class);
				 twitterie.putExtra("URL_TYPE", "twitter");
		        startActivity(twitterie);
				break;
			case R.id.web:
				// Starting WebViewActivity
				 Intent webIntent = new Intent(this, WebViewActivity.class);
				 webIntent.putExtra("URL_TYPE", "web");
				 startActivity(webIntent);
				break;

			// Clicks from any other view are ignored.
			default:
				break;
		}
	}
}
