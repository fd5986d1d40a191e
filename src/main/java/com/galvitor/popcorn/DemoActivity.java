package com.galvitor.popcorn;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * First-run introduction shown over MainActivity while no "device_token" is stored. Its button
 * stores this device's token and uncovers the main screen; Back leaves without storing it.
 */
public class DemoActivity extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.demo_screen);
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.rgb(234, 92, 92)));
		getSupportActionBar().setTitle("  Popcorn");

		Typeface museoSansRegular = Typeface.createFromAsset(getAssets(),
				"MuseoSans_500.ttf");
		((TextView) findViewById(R.id.demo_intro)).setTypeface(museoSansRegular, Typeface.BOLD);
		((TextView) findViewById(R.id.demo_badge)).setTypeface(museoSansRegular, Typeface.BOLD);
		Button beginButton = (Button) findViewById(R.id.demo_begin);
		beginButton.setTypeface(Typeface.createFromAsset(getAssets(), "MuseoSans_700.otf"));

		beginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The app has no push registration, so the device's own id stands as its token.
				SharedPreferences.Editor edit = getSharedPreferences("POPCORN_APP",
						MODE_PRIVATE).edit();
				edit.putString("device_token", Settings.Secure.getString(
						getContentResolver(), Settings.Secure.ANDROID_ID));
				edit.commit();
				finish();
			}
		});
	}
}
