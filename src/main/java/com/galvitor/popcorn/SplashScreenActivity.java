/*
 * Shows the splash layout for three seconds, then opens MainActivity if the "logged" preference in
 * "POPCORN_APP" is "yes", otherwise LoginSignUpActivity, and finishes itself.
 */
package com.galvitor.popcorn;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.StrictMode;

public class SplashScreenActivity extends Activity {
SharedPreferences preferences;
@SuppressLint("NewApi")
@Override
protected void onCreate(Bundle savedInstanceState) 
{
super.onCreate(savedInstanceState);
setContentView(R.layout.splash_screen);
    // permitAll stops StrictMode from flagging disk or network work on the main thread.
    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
    StrictMode.setThreadPolicy(policy);

// onTick does nothing, so only the end of the 3000 ms matters.
new CountDownTimer(3000, 1000)
{

public void onTick(long millisUntilFinished) {
}

public void onFinish() {

    preferences = getSharedPreferences("POPCORN_APP", Context.MODE_PRIVATE);
    // A missing key defaults to "no", so a first launch goes to login.
    String log = preferences.getString("logged", "no");
    if (log.equals("yes")) {

        Intent intent = new Intent(getBaseContext(), MainActivity.class);
        startActivity(intent);
    } else {
        Intent intent = new Intent(getBaseContext(), LoginSignUpActivity.class);
        startActivity(intent);
    }

    // close the splash screen once the timer has run out
    finish();
}
}.start();

}
}
