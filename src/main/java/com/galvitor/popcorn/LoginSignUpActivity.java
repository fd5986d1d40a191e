/*
 * Login and sign-up screen: each button shows a spinner, runs one function that sends the username
 * and password fields to PopcornGateway and stores the reply in jsonResponse, then a second that
 * closes the spinner and parses that reply. On status 200 the auth token, user id and a "logged"
 * flag go into the "POPCORN_APP" preferences and MainActivity starts with the user id; any other
 * status toasts the server's "message". The fields jsonResponse and mProgress are shared between
 * the click handlers and the two processing methods.
 */
package com.galvitor.popcorn;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.galvitor.popcorn.data.UserDataBean;
import com.galvitor.popcorn.gateway.PopcornGateway;
import com.galvitor.popcorn.utils.MtThread;
import com.galvitor.popcorn.utils.VoidFunction;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class LoginSignUpActivity extends SherlockFragmentActivity {

	/**
	 * Written by the worker function and read by the processing method; each button press
	 * overwrites it.
	 */
	HttpResponse jsonResponse;
	/**
	 * Set to null after cancel, so it is non-null only while a request is in flight.
	 */
	ProgressDialog mProgress;
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_sign_up_screen);
		// actionBar
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.rgb(234, 92, 92)));
		getSupportActionBar().setTitle("  Popcorn");
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		
		// Final so the anonymous functions below can read them; their text is read when the worker
		// function runs, not at click time.
		final EditText user = (EditText) findViewById(R.id.editText1);
		final EditText pwd = (EditText) findViewById(R.id.editText2);
		Button signupButton = (Button) findViewById(R.id.button1);
		Button loginButton = (Button) findViewById(R.id.button2);
		Typeface museoSansBold = Typeface.createFromAsset(getAssets(),
				"MuseoSans_700.otf");
		signupButton.setTypeface(museoSansBold);
		loginButton.setTypeface(museoSansBold);
		
		Typeface museoSansRegular = Typeface.createFromAsset(getAssets(),
				"MuseoSans_500.ttf");
		user.setTypeface(museoSansRegular);
		pwd.setTypeface(museoSansRegular);
		

		signupButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mProgress = new ProgressDialog(LoginSignUpActivity.this);
				// Not cancelable, so the dialog stays until uiFunction cancels it.
				mProgress.setCancelable(false);
				mProgress.setMessage("Registering..");
				mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mProgress.show();
				VoidFunction threadFunction = new VoidFunction() {
					public void Function() {
						jsonResponse = PopcornGateway.registerUser(user
								.getEditableText().toString(), pwd
								.getEditableText().toString());

					}
				};

				// Reads jsonResponse, so it depends on threadFunction having run before it.
				VoidFunction uiFunction = new VoidFunction() {
					public void Function() {
						mProgress.cancel();
						mProgress = null;
						processRegistrationData();
					}
				};
				// The order in the array matters: the gateway call first, then the dismissal and
				// parsing.
				new MtThread().execute(new VoidFunction[] {
						threadFunction, uiFunction });
			}
		});

		
		loginButton.setOnClickListener(new View.OnClickListener() {
			
					@Override
					public void onClick(View v) {
				
						// Same flow as sign-up, calling loginUser and processLoginData instead.
						mProgress = new ProgressDialog(LoginSignUpActivity.this);
						  mProgress.setCancelable(false);
						  mProgress.setMessage("Logging in..");
						  mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						  mProgress.show();
						  VoidFunction threadFunction = new VoidFunction() {
								 public void Function() {
									 jsonResponse = PopcornGateway.loginUser(user.getEditableText().toString(), pwd.getEditableText().toString());
								 }
								
							 };
							
							
							VoidFunction uiFunction = new VoidFunction() {
								 public void Function() {
									 mProgress.cancel();
									 mProgress = null;
									 processLoginData();
								 }
								};
							new MtThread().execute(new VoidFunction[] { threadFunction, uiFunction});
					}
				});
	
		}
	
	
	private void processLoginData() {
		
		// Any exception, including a missing key or a non-JSON error body, ends the method with no
		// message shown.
		try{
			// Only 200 counts as success; every other status is read as a JSON error body.
			if(jsonResponse.getStatusLine().getStatusCode()==200){
		
		try {
			HttpEntity httpEntity = jsonResponse.getEntity();
			String json = EntityUtils.toString(httpEntity);
			
			
			UserDataBean userData = new UserDataBean();
			
			// The body must have auth_token at the top level and a "user" object holding id and
			// the other fields; a missing key throws before anything is stored or started.
			JSONObject userJSON = new JSONObject(json);
			JSONObject data = userJSON.getJSONObject("user");
			
			userData.setAuth_token(userJSON.getString("auth_token"));
			userData.setCreated_at(data.getString("created_at"));
			userData.setDevice_token(data.getString("device_token"));
			userData.setEmail(data.getString("email"));
			userData.setExplorer(data.getString("explorer"));
			userData.setId(data.getString("id"));
			String userid = data.getString("id");
			userData.setLatitude(data.getString("latitude"));
			userData.setUpdated_at(data.getString("updated_at"));
			userData.setUsername(data.getString("username"));
			
			// Only the token, the user id and the "yes" flag are persisted; the rest of the local
			// UserDataBean is dropped when the method returns.
			preferences = getSharedPreferences("POPCORN_APP",
					MODE_PRIVATE);
			SharedPreferences.Editor edit = preferences.edit();
			edit.putString("auth_token", userData.getAuth_token());
			edit.putString("logged", "yes");
			edit.putString("user_id", userid);
			// commit writes synchronously, so the values are stored before MainActivity starts.
			edit.commit();
			
			
			Intent intent = new Intent(getBaseContext(), MainActivity.class);
			intent.putExtra("user_id", userid);
			startActivity(intent);
			// Finishing takes this screen off the back stack, so Back from MainActivity does not
			// return here.
			finish();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		}else{
			
			HttpEntity httpEntity = jsonResponse.getEntity();
			String json = EntityUtils.toString(httpEntity);
			JSONObject userJSON = new JSONObject(json);
			// The error body must hold a "message" string; without it the outer catch swallows the
			// failure.
			String messageString = userJSON.getString("message");
			
			Toast.makeText(this, messageString, Toast.LENGTH_SHORT).show();
			
		}
		}catch(Exception e){};
	}

	
	private void processRegistrationData() {
		try{
		if(jsonResponse.getStatusLine().getStatusCode()==200)
		{	  
			      HttpEntity httpEntity =jsonResponse.getEntity();
			      String json = EntityUtils.toString(httpEntity);
			     
				 
				 UserDataBean userData = new UserDataBean();
				 
				 JSONObject userJSON = new JSONObject(json);
				 JSONObject data = userJSON.getJSONObject("user");
				 userData.setAuth_token(userJSON.getString("auth_token"));
				 // Unlike login, registration also reads a top-level "status", and the id goes
				 // only into userid, not the bean.
				 userData.setStatus(userJSON.getString("status"));
				 userData.setCreated_at(data.getString("created_at"));
				 userData.setDevice_token(data.getString("device_token"));
				 userData.setEmail(data.getString("email"));
				 userData.setExplorer(data.getString("explorer"));
				 String userid = data.getString("id");
				 userData.setLatitude(data.getString("latitude"));
				 userData.setUpdated_at(data.getString("updated_at"));
				 userData.setUsername(data.getString("username"));
				 
				 
				 preferences = getSharedPreferences("POPCORN_APP",
					         MODE_PRIVATE);
				 SharedPreferences.Editor edit = preferences.edit();
				  edit.putString("auth_token", userData.getAuth_token());
				  // Same three keys as processLoginData writes, so both paths leave identical
				  // preference state.
				  edit.putString("user_id", userid);
			      edit.putString("logged", "yes");
			      edit.commit();
			      
			    
				  
				Intent intent = new Intent(getBaseContext(),MainActivity.class);
				intent.putExtra("user_id", userid);
				startActivity(intent);
				finish();
		}else{
			// Error handling mirrors processLoginData: the "message" field is toasted.
			HttpEntity httpEntity = jsonResponse.getEntity();
			String json = EntityUtils.toString(httpEntity);
			JSONObject userJSON = new JSONObject(json);
			String messageString = userJSON.getString("message");
			
			Toast.makeText(this, messageString, Toast.LENGTH_SHORT).show();
			
		}
		}catch(Exception e){};
}
}
