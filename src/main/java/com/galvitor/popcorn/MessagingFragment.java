/*
 * Shows a location-based message feed, lets the user post text with an optional photo, and keeps
 * the list current by polling. fetchMessages and verifyUpdateOnChats each pass MtThread two
 * functions: one makes the gateway call and stores the raw JSON in a field, the other works on
 * views. updateUI reads that shared response and either draws a locked-area screen or hands off to
 * createList, which rebuilds the whole feed. Location updates and each finished send start a
 * CountDownTimer if none is running. Each poll compares the post count with the list on screen and
 * either rebuilds it or adds a "messages available" banner.
 */
package com.galvitor.popcorn;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.galvitor.popcorn.data.MessageDataBean;
import com.galvitor.popcorn.gateway.PopcornGateway;
import com.galvitor.popcorn.utils.MtDrawableManager;
import com.galvitor.popcorn.utils.MtThread;
import com.galvitor.popcorn.utils.VoidFunction;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every view here is built in code and placed inside layouts from messaging_fragment. Sizes come
 * from the width and height fields, which must be set before any builder runs.
 */
public class MessagingFragment extends SherlockFragment

{

	/**
	 * Holds the raw JSON from the last fetchMessages call. updateUI and createList read it, and
	 * the banner tap overwrites it with updatedResponse.
	 */
	String response;
	public static EditText editMessage;
	/**
	 * Static, so it holds its value across fragment instances. The send step reads it, then
	 * recycles it and sets it back to null once it is compressed, so a photo goes out with one
	 * post only.
	 */
	public static Bitmap capturedBitmap = null;
	/**
	 * The posts currently drawn, rebuilt by each createList call. verifyUpdateOnChats compares its
	 * size with the newest poll to decide between a rebuild and a banner.
	 */
	ArrayList<MessageDataBean> messageDataList;
	private ArrayList<MessageDataBean> messageUpdatedDataList;
	/**
	 * Filled by the poll's gateway call and parsed in the poll's second function. It only becomes
	 * response when the banner is tapped.
	 */
	private String updatedResponse;
	View messageView;
	ScrollView scroll;
	/**
	 * Scroll offsets saved just before the old ScrollView is thrown away, so a rebuilt list can
	 * return to the same place.
	 */
	int scrollPositionX = 0;
	int scrollPositionY = 0;
	private SharedPreferences preferences;
	private boolean isTimerRunning;
	/**
	 * False after create or resume, so the next build jumps to the newest end. It is set true once
	 * that first jump runs, and later rebuilds restore the saved offsets instead.
	 */
	private boolean scrollFlag;
	/**
	 * Full display size in pixels, read once in onCreateView. Most widths and heights below are
	 * derived from these.
	 */
	int height, width;
	private ProgressDialog mProgress;
	private CountDownTimer timer;
	Location mLocation;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{

		messageView = inflater.inflate(R.layout.messaging_fragment, container, false);
		// Every gateway call reads "auth_token" from this file.
		preferences = getActivity().getSharedPreferences("POPCORN_APP", Context.MODE_PRIVATE);
		scrollFlag = false;
		// Starts network location updates and seeds mLocation from the passive provider's last
		// fix. The fetch below therefore already has whatever fix was cached.
		getLocationOfUser();

		DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
		width = displayMetrics.widthPixels;
		height = displayMetrics.heightPixels;

		RelativeLayout createMessage = (RelativeLayout) messageView.findViewById(R.id.create_message);
		createMessage.setBackgroundResource(R.drawable.textlines);
		createMessage.setFocusable(true);
		createMessage.setFocusableInTouchMode(true);
		Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), "MuseoSans_500.ttf");

		Button btnPic = new Button(getActivity());
		// The id lets the text field use RIGHT_OF 100 to sit beside this button. Both views share
		// the createMessage parent.
		btnPic.setId(100);
		btnPic.setTextColor(Color.WHITE);
		btnPic.setTypeface(typeFace, Typeface.NORMAL);
		btnPic.setBackgroundResource(R.drawable.pic);
		btnPic.setTextSize(14);
		// These sizes are raw pixels, not dp, so the button has the same pixel size on every
		// screen density.
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(60, 58);
		params3.setMargins(5, 15, 10, 0);
		params3.addRule(RelativeLayout.CENTER_VERTICAL);
		btnPic.setLayoutParams(params3);
		createMessage.addView(btnPic);

		btnPic.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Opens CaptureActivity. Nothing here waits for a result; the send step only
				// checks capturedBitmap when SEND is pressed.
				Intent i = new Intent(getActivity(), CaptureActivity.class);
				getActivity().startActivity(i);
			}

		});

		editMessage = new EditText(getActivity());
		editMessage.setPadding(10, 0, 0, 0);
		editMessage.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE);
		editMessage.setTypeface(typeFace);
		editMessage.setHint(" Say something nice.");
		// The field takes what the picture and SEND buttons leave. For example, width 480 and
		// height 800 give a 250 × 57 pixel field.
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(width - 230, height / 14);
		editMessage.setLayoutParams(params2);
		params2.setMargins(5, 10, 5, 5);
		hideSoftKeyboard(editMessage);
		createMessage.addView(editMessage);
		// params2 is the same object already set on the view, so this rule still applies at the
		// next layout pass.
		params2.addRule(RelativeLayout.RIGHT_OF, 100);

		Button send = new Button(getActivity());
		send.setText("SEND");
		send.setTextColor(Color.WHITE);
		send.setTypeface(typeFace, Typeface.NORMAL);
		send.setBackgroundResource(R.drawable.send_button);
		send.setTextSize(14);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 58);
		params1.setMargins(5, 15, 10, 0);
		params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params1.addRule(RelativeLayout.CENTER_VERTICAL);
		send.setLayoutParams(params1);

		send.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The text is read, then the field is cleared before the blank check. A
				// whitespace-only entry is therefore erased but never sent.
				final String text = editMessage.getEditableText().toString();
				editMessage.setText("");
				if (!text.trim().equals(""))
				{
					mProgress = new ProgressDialog(getActivity());
					mProgress.setCancelable(false);
					mProgress.setMessage("Sending...");
					mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					mProgress.show();

					VoidFunction threadFunction = new VoidFunction()
					{

						public void Function()
						{
							// With no photo an empty byte array is sent, so the gateway always
							// receives a non-null array.
							byte[] data = "".getBytes();
							if (capturedBitmap != null)
							{
								ByteArrayOutputStream stream = new ByteArrayOutputStream();
								// JPEG at quality 100. The bitmap is recycled right after, so it
								// must not be drawn anywhere once it has been sent.
								capturedBitmap.compress(CompressFormat.JPEG, 100, stream);
								data = stream.toByteArray();
								capturedBitmap.recycle();
								capturedBitmap = null;

							}
							// The trimmed text, the current fix (possibly null if none has arrived
							// yet), the image bytes and the fixed file name "test.jpg" go in one
							// call.
							PopcornGateway.postTextAndImage(preferences.getString("auth_token", ""), text.trim(),
									mLocation, data, "test.jpg");

						}
					};

					VoidFunction uiFunction = new VoidFunction()
					{

						public void Function()
						{
							// Closes the non-cancelable spinner, then reloads the feed so the new
							// post shows. It also starts polling if no timer is running.
							mProgress.cancel();
							mProgress = null;
							fetchMessages();
							if (!isTimerRunning)
								createTimer();
						}
					};

					MtThread t = new MtThread();
					t.execute(threadFunction, uiFunction);

				}
			}

		});
		createMessage.addView(send);
		// The first load. Together with onResume this means a freshly created fragment fetches
		// twice.
		fetchMessages();
		return messageView;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Resetting the flag makes the reload after a resume jump to the newest end instead of
		// restoring the old offset.
		scrollFlag = false;
		fetchMessages();

	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// The location listener and the poll timer would otherwise outlive this view.
		((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE))
				.removeUpdates(locationListener);
		// timer is null if no send or location fix ever started one. Clearing the flag lets a
		// later view start a new timer.
		if (timer != null)
			timer.cancel();
		isTimerRunning = false;
	}
		

	private void fetchMessages()
	{

		VoidFunction threadFunction = new VoidFunction()
		{

			public void Function()
			{
				// Sends the saved token and the current fix, which can be null. The result lands
				// in the shared response field for updateUI.
				response = PopcornGateway.fetchMessages(preferences.getString("auth_token", ""), mLocation);
			}
		};

		VoidFunction uiFunction = new VoidFunction()
		{

			public void Function()
			{
				updateUI();

			}
		};

		MtThread t = new MtThread();
		t.execute(threadFunction, uiFunction);

	}

	protected void updateUI()
	{
		// The gateway's failure text gets a toast. The JSON parse below then throws on it and the
		// empty catch leaves the screen as it was.
		if (response.equalsIgnoreCase("Network Error Occured")) {
			Toast.makeText(getActivity(),
					"Network Error Occured. Please check your network connection", Toast.LENGTH_SHORT)
					.show();
		}
		try
		{
			JSONObject lockCity = new JSONObject(response);
			// A status of "0" means the area is locked: the feed is replaced with a count, an
			// image and an invite button. Any other status draws the posts.
			if (lockCity.getString("status").equals("0"))
			{
				RelativeLayout lin = (RelativeLayout) messageView.findViewById(R.id.main_layout);
				lin.removeAllViews();

				LinearLayout list = new LinearLayout(getActivity());
				// The id lets the invite button below use BELOW 100 inside main_layout.
				list.setId(100);
				list.setOrientation(LinearLayout.VERTICAL);
				RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
				list.setLayoutParams(params1);
				Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), "MuseoSans_500.ttf");

				TextView text = new TextView(getActivity());
				text.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				// For example, "users" of "3" reads "3 more users needed to unlock this area".
				text.setText(lockCity.getString("users") + " more users needed to unlock this area");
				text.setTextSize(18);
				text.setGravity(Gravity.CENTER);
				text.setPadding(5, 20, 5, 10);
				text.setTypeface(typeFace, Typeface.NORMAL);
				list.addView(text);
				RelativeLayout imageRow = new RelativeLayout(getActivity());
				RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				imageRow.setLayoutParams(params3);

				ImageView image = new ImageView(getActivity());
				RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params2.addRule(RelativeLayout.CENTER_IN_PARENT);
				image.setLayoutParams(params2);
				image.setBackgroundResource(R.drawable.lockcity);
				imageRow.addView(image);

				list.addView(imageRow);

				TextView blankSpace = new TextView(getActivity());
				blankSpace.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 40));
				list.addView(blankSpace);

				lin.addView(list);

				Button invite = new Button(getActivity());
				// Half the screen wide and a tenth high. For 480 × 800 that is 240 × 80 pixels.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						width / 2, height / 10);
				params.addRule(RelativeLayout.BELOW, 100);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				invite.setLayoutParams(params);
				invite.setBackgroundResource(R.drawable.invite);
				invite.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						showOptionsDialog();
					}

				});
				lin.addView(invite);

			}
			else
			{
				// Any status other than "0" is drawn as a feed. A missing "status" key throws and
				// lands in the empty catch instead.
				createList();
			}
		}
		catch (Exception e)
		{
			
		}

	}

	private void createList()
	{

		// An empty response draws nothing and leaves the previous screen in place.
		if (!response.equals(""))
		{

			messageDataList = new ArrayList<MessageDataBean>();
			Log.d("data : ", response);
			try
			{
				JSONObject json = new JSONObject(response);
				System.out.println("feb4 jsonjson " + json.toString());
				JSONArray arr = json.getJSONArray("posts");
				for (int i = 0; i < arr.length(); i++)
				{

					JSONObject postData = arr.getJSONObject(i);
					JSONObject userData = postData.getJSONObject("user");
					MessageDataBean data = new MessageDataBean();

					// getString throws if a key is missing. The catch then ends parsing, and rows
					// parsed before the bad post are still drawn.
					data.setPost_content(postData.getString("content"));
					data.setPost_created_at(postData.getString("created_at"));
					data.setPost_id(postData.getString("id"));
					data.setPost_latitude(postData.getString("latitude"));
					data.setPost_longitude(postData.getString("longitude"));
					data.setPost_updated_at(postData.getString("updated_at"));
					data.setPost_user_id(postData.getString("user_id"));

					data.setCreated_at(userData.getString("created_at"));
					data.setDevice_token(userData.getString("device_token"));
					data.setEmail(userData.getString("email"));
					data.setExplorer(userData.getString("explorer"));
					data.setId(userData.getString("id"));
					data.setLatitude(userData.getString("latitude"));
					data.setLongitude(userData.getString("longitude"));
					data.setUpdated_at(userData.getString("updated_at"));
					data.setUsername(userData.getString("username"));
					data.setPhoto_url(postData.getJSONObject("photo").getString("url"));

					messageDataList.add(data);

				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			// On the first build scroll is still null. The exception is swallowed and both offsets
			// stay 0.
			try{
			scrollPositionX = scroll.getScrollX();
			scrollPositionY = scroll.getScrollY();
			}
			catch(Exception e){}
			
			RelativeLayout lin = (RelativeLayout) messageView.findViewById(R.id.main_layout);
			lin.removeAllViews();
			lin.invalidate();
			
			scroll = new ScrollView(getActivity());
			// Leaves room for two bars of about a ninth of the screen each. For height 800: 800/9
			// = 88, 88 × 2 = 176, and 800 − 176 − 5 = 619 pixels.
			scroll.setLayoutParams(new LayoutParams(width, height - (height / 9) * 2 - 5));
			LinearLayout list = new LinearLayout(getActivity());
			list.setLayoutParams(new LayoutParams(width, height - (height / 9) * 2 - 5));
			list.setOrientation(LinearLayout.VERTICAL);

			// The list is walked backwards, so the last post in the JSON array is drawn at the top
			// and post 0 at the bottom.
			for (int i = messageDataList.size() - 1; i >= 0; i--)
			{
				// A final copy of the index, because the long-press handlers below run later and
				// need to know which post was pressed.
				final int j = i;
				LinearLayout row = new LinearLayout(getActivity());
				row.setLayoutParams(new LayoutParams(width, LayoutParams.WRAP_CONTENT));
				row.setOrientation(LinearLayout.VERTICAL);

				LinearLayout listItem = new LinearLayout(getActivity());
				listItem.setLayoutParams(new LayoutParams(width, LayoutParams.WRAP_CONTENT));
				listItem.setOrientation(LinearLayout.HORIZONTAL);

				LinearLayout first_line = new LinearLayout(getActivity());
				first_line.setLayoutParams(new LayoutParams(width - 100, LayoutParams.WRAP_CONTENT));
				first_line.setOrientation(LinearLayout.HORIZONTAL);

				TextView text = new TextView(getActivity());

				// Any value other than the exact string "false" counts as an explorer. Such users
				// get a 14 × 24 badge and a narrower name field (width − 100 instead of width −
				// 45).
				if (!messageDataList.get(i).getExplorer().equals("false"))
				{

					// add image
					ImageView image = new ImageView(getActivity());
					LinearLayout.LayoutParams im = new LinearLayout.LayoutParams(14, 24);
					im.setMargins(18, 20, 4, 0);
					image.setLayoutParams(im);
					image.setImageResource(R.drawable.badge);
					image.setBackgroundColor(Color.BLACK);
					first_line.addView(image);

					text.setPadding(0, 15, 5, 5);
					text.setLayoutParams(new LayoutParams(width - 100, LayoutParams.WRAP_CONTENT));
				}
				else
				{
					text.setLayoutParams(new LayoutParams(width - 45, LayoutParams.WRAP_CONTENT));
					text.setPadding(18, 15, 5, 5);
				}

				text.setTextColor(Color.RED);
				Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), "MuseoSans_500.ttf");
				text.setTypeface(typeFace, Typeface.NORMAL);
				text.setTextSize(15);
				text.setText(messageDataList.get(i).getUsername());

				first_line.addView(text);
				listItem.addView(first_line);

				// time
				TextView time = new TextView(getActivity());
				time.setSingleLine(true);
				time.setLayoutParams(new LayoutParams(100, LayoutParams.WRAP_CONTENT));
				time.setPadding(5, 15, 10, 5);
				time.setGravity(Gravity.RIGHT);
				time.setTextColor(Color.GRAY);

				// Builds "now" without zero padding, for example month 3 rather than 03.
				// SimpleDateFormat still reads these single-digit numbers when getDifference
				// parses them.
				Calendar c = Calendar.getInstance();
				int month = c.get(Calendar.MONTH);
				month++;
				String date = c.get(Calendar.YEAR) + "-" + month + "-" + c.get(Calendar.DAY_OF_MONTH)
						+ " " + c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE) + ":"
						+ c.get(Calendar.SECOND);

				// The current time is the end point and the post's updated_at is the start, so the
				// label shows how long ago the post was last changed.
				time.setText(getDifference(date, messageDataList.get(i).getPost_updated_at()));

				listItem.addView(time);
				row.addView(listItem);

				// text
				LinearLayout listItem2 = new LinearLayout(getActivity());
				listItem2.setLayoutParams(new LayoutParams(width, LayoutParams.WRAP_CONTENT));
				listItem2.setOrientation(LinearLayout.HORIZONTAL);
				TextView content = new TextView(getActivity());
				content.setLayoutParams(new LayoutParams(width - 95, LayoutParams.WRAP_CONTENT));
				content.setPadding(18, 0, 5, 5);
				content.setTextColor(Color.BLACK);
				content.setTextSize(15);
				content.setTypeface(typeFace, Typeface.NORMAL);
				content.setText(messageDataList.get(i).getPost_content());
				listItem2.addView(content);

				String photoUrl = messageDataList.get(i).getPhoto_url();

				// A thumbnail is only added when the URL contains ".png" or ".jpg". The bitmap is
				// loaded into the 80 × 80 view by MtDrawableManager.
				if (photoUrl.contains(".png") || photoUrl.contains(".jpg"))
				{

					ImageView photo = new ImageView(getActivity());
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(80, 80);
					photo.setPadding(0, 0, 0, 5);
					lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					lp.setMargins(0, 0, 5, 5);
					photo.setLayoutParams(lp);
					MtDrawableManager.getInstance().fetchBitmapOnThread(photoUrl, photo, getActivity());
					listItem2.addView(photo);
				}

				row.addView(listItem2);

				// Post 0 is drawn last, so skipping its divider leaves no line under the bottom
				// row.
				if (i != 0)
				{
					View line = new View(getActivity());
					line.setLayoutParams(new LayoutParams(width, 1));
					line.setPadding(0, 5, 0, 7);
					line.setBackgroundColor(Color.GRAY);
					row.addView(line);
				}

				// A long press opens a dialog with a reply action and a report action for the
				// pressed post.
				row.setOnLongClickListener(new OnLongClickListener()
				{

					public boolean onLongClick(View v)
					{
						final Dialog dialogFlagRevertComment = new Dialog(getActivity());
						dialogFlagRevertComment.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialogFlagRevertComment.setContentView(R.layout.layout_dialog_flag_revert_comment);

						ImageView ivRevertButton = (ImageView) dialogFlagRevertComment
								.findViewById(R.id.dialogButtonRevert);
						ivRevertButton.setOnClickListener(new View.OnClickListener()
						{

							@Override
							public void onClick(View arg0)
							{

								// Replying pre-fills "@username" and moves the cursor to the end,
								// so the user types straight after the mention.
								editMessage.setText("@" + messageDataList.get(j).getUsername());
								editMessage.setSelection(editMessage.getText().length());
								editMessage.setFocusable(true);
								editMessage.requestFocus();
								dialogFlagRevertComment.dismiss();

							}
						});

						ImageView ivFlagButton = (ImageView) dialogFlagRevertComment
								.findViewById(R.id.dialogButtonFlag);
						ivFlagButton.setOnClickListener(new View.OnClickListener()
						{

							@Override
							public void onClick(View arg0)
							{

								AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
										getActivity());
								alertDialogBuilder.setTitle("Report Post");
								// set dialog message
								alertDialogBuilder
										.setMessage("Are you sure you'd like to report this post?")
										.setCancelable(false)
										.setNegativeButton("No",
												new DialogInterface.OnClickListener()
												{
													public void onClick(DialogInterface dialog, int id)
													{
														dialog.cancel();
													}
												})
										.setPositiveButton("Yes",
												new DialogInterface.OnClickListener()
												{
													public void onClick(DialogInterface dialog, int id)
													{
														dialog.cancel();
														// The token and post id are read when Yes is tapped,
														// using the list as it stands then.
														new ReportPostAsyncTask(preferences.getString("auth_token",
																""), messageDataList.get(j).getPost_id())
																.execute();
													}
												});
								AlertDialog alertDialog = alertDialogBuilder.create();

								// show it
								alertDialog.show();
								dialogFlagRevertComment.dismiss();

							}
						});

						dialogFlagRevertComment.show();

						// Returning false reports the long press as not consumed.
						return false;
					}
				});

				list.addView(row);
			}

			// A 100-pixel blank row at the end keeps the bottom post from sitting flush against
			// the edge.
			TextView content1 = new TextView(getActivity());
			content1.setLayoutParams(new LayoutParams(width, 100));
			list.addView(content1);

			scroll.addView(list);
			lin.addView(scroll);

			// post() defers the scroll until after the new views are laid out. Scrolling before
			// that would have no content height to scroll through.
			if (!scrollFlag)
			{
				scroll.post(new Runnable()
				{
					public void run()
					{
						try{
							scroll.fullScroll(ScrollView.FOCUS_DOWN);
							scrollFlag = true;
						}
						catch(Exception e){}
					}
				});

			}
			else
			{
				scroll.post(new Runnable()
				{
					public void run()
					{
						
						try{
							// Puts the new ScrollView back at the offsets saved from the old one.
							// If the list got shorter, scrollTo clamps to the new range.
							scroll.scrollTo(scrollPositionX, scrollPositionY);
							Log.d("Scroll position :- ", "x " + scrollPositionX + "," + "y"
							+ scrollPositionY);
						}
						catch(Exception e){}
						

					}
				});

			}
		}
	}

	private void createTimer()
	{
		// Ticks about every 20 s over 60 s, which gives roughly three polls. It is started only
		// from the send step or a location update. onFinish clears the flag so the next trigger
		// can start another timer. onDestroyView cancels it.
		timer = new CountDownTimer(60000L, 20000L)
		{

			@Override
			public void onTick(long millisUntilFinished)
			{
				System.out.println("febfeb CountDownTimer ");
				isTimerRunning = true;
				verifyUpdateOnChats();
			}

			@Override
			public void onFinish()
			{
				isTimerRunning = false;
			}
		}.start();

	}

	protected void verifyUpdateOnChats()
	{

		VoidFunction threadFunction = new VoidFunction()
		{

			public void Function()
			{
				updatedResponse = PopcornGateway.fetchMessages(
						preferences.getString("auth_token", ""), mLocation);
			}
		};

		VoidFunction uiFunction = new VoidFunction()
		{

			@Override
			public void Function()
			{
				// Parses the poll's response the same way createList does, but into a separate
				// list so the screen is not touched yet.
				messageUpdatedDataList = new ArrayList<MessageDataBean>();
				Log.d("data : ", updatedResponse);
				try
				{
					JSONObject json = new JSONObject(updatedResponse);
					JSONArray arr = json.getJSONArray("posts");
					for (int i = 0; i < arr.length(); i++)
					{

						JSONObject postData = arr.getJSONObject(i);
						JSONObject userData = postData.getJSONObject("user");
						MessageDataBean data = new MessageDataBean();

						data.setPost_content(postData.getString("content"));
						data.setPost_created_at(postData.getString("created_at"));
						data.setPost_id(postData.getString("id"));
						data.setPost_latitude(postData.getString("latitude"));
						data.setPost_longitude(postData.getString("longitude"));
						data.setPost_updated_at(postData.getString("updated_at"));
						data.setPost_user_id(postData.getString("user_id"));

						data.setCreated_at(userData.getString("created_at"));
						data.setDevice_token(userData.getString("device_token"));
						data.setEmail(userData.getString("email"));
						data.setExplorer(userData.getString("explorer"));
						data.setId(userData.getString("id"));
						data.setLatitude(userData.getString("latitude"));
						data.setLongitude(userData.getString("longitude"));
						data.setUpdated_at(userData.getString("updated_at"));
						data.setUsername(userData.getString("username"));
						data.setPhoto_url(postData.getJSONObject("photo").getString("url"));

						messageUpdatedDataList.add(data);
					}
					// With no list on screen yet, or as many posts as it shows, the poll rebuilds
					// the screen. Otherwise it leaves the list, so the banner below stays until
					// tapped.
					if (messageDataList == null || messageDataList.size() == messageUpdatedDataList.size())
						fetchMessages();
					// A count difference adds a gray banner on top of main_layout. For example, 10
					// posts on screen and 12 polled gives "2 messages available." Each poll that
					// still sees a difference adds another banner.
					if (messageDataList.size() != messageUpdatedDataList.size())
					{
						DisplayMetrics displayMetrics = getActivity().getResources()
								.getDisplayMetrics();
						int width = displayMetrics.widthPixels;
						int height = displayMetrics.heightPixels;
						Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(),
								"MuseoSans_500.ttf");
						final TextView text = new TextView(getActivity());
						text.setLayoutParams(new LayoutParams(width, 60));
						text.setBackgroundColor(Color.GRAY);
						text.setTextColor(Color.WHITE);
						text.setText(messageUpdatedDataList.size() - messageDataList.size()
								+ " messages available.");
						text.setGravity(Gravity.CENTER);
						text.setTypeface(typeFace);
						RelativeLayout lin = (RelativeLayout) messageView
								.findViewById(R.id.main_layout);
						// No layout rules are set, so the banner sits at the top-left of the
						// RelativeLayout, over the feed.
						lin.addView(text);

						text.setOnClickListener(new View.OnClickListener()
						{

							@Override
							public void onClick(View v)
							{
								text.setVisibility(View.GONE);
								// Tapping hides the banner and redraws the list from the newer
								// response.
								response = updatedResponse;
								updateUI();

							}
						});
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

			}
		};

		MtThread t = new MtThread();
		t.execute(threadFunction, uiFunction);
	}

	private void getLocationOfUser()
	{

		LocationManager locManager = (LocationManager) getActivity().getSystemService(
				Context.LOCATION_SERVICE);

		// Asks for network fixes at least 5 s and 500 m apart. Each fix goes through
		// updateWithNewLocation.
		locManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000L, 500.0f,
				locationListener);
		// Can be null when no fix is cached. Gateway calls then receive a null location until the
		// listener delivers one.
		mLocation = locManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);

	}

	/**
	 * Shows the coordinates in a toast. With a fix it also keeps it in mLocation, sends it to the
	 * gateway and starts the poll timer if it is idle. A null location only shows "No location
	 * found".
	 */
	private void updateWithNewLocation(Location location)
	{
		String latLongString;
		if (location != null)
		{
			// Stored before the background call, so setLocationForUser and any later fetch see
			// this fix.
			mLocation = location;
			double lat = location.getLatitude();
			double lng = location.getLongitude();

			latLongString = "Lat:" + lat + "\nLong:" + lng;

			VoidFunction threadFunction = new VoidFunction()
			{

				@Override
				public void Function()
				{
					PopcornGateway.setLocationForUser(mLocation,
							preferences.getString("auth_token", ""));

				}
			};

			VoidFunction uiFunction = new VoidFunction()
			{

				@Override
				public void Function()
				{
					// A location update keeps polling alive: once a 60 s timer has finished, the
					// next fix starts another.
					if (!isTimerRunning)
						createTimer();
				}
			};

			MtThread t = new MtThread();
			t.execute(threadFunction, uiFunction);
		}
		else
		{
			latLongString = "No location found";
		}

		Toast.makeText(getActivity(), "Your Current Position is:\n" + latLongString, Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Held in a final field so onDestroyView can pass the same instance to removeUpdates.
	 */
	private final LocationListener locationListener = new LocationListener()
	{
		public void onLocationChanged(Location location)
		{
			// Called when a new location is found by the network location
			// provider.
			updateWithNewLocation(location);
		}

		public void onStatusChanged(String provider, int status, Bundle extras)
		{
		}

		public void onProviderEnabled(String provider)
		{
		}

		public void onProviderDisabled(String provider)
		{
			// Treated like a missing fix: only the "No location found" toast is shown, and
			// mLocation keeps its last value.
			updateWithNewLocation(null);
		}
	};

	private void showOptionsDialog()
	{
		// The dialog is 100 pixels narrower than the screen. For width 480: 380 wide, with each
		// icon 120 × 160.
		int layoutWidth = width - 100;
		final Dialog d = new Dialog(getActivity());
		d.setTitle("Popcorn");
		LinearLayout lin = new LinearLayout(getActivity());
		lin.setOrientation(LinearLayout.VERTICAL);
		lin.setBackgroundColor(Color.BLACK);
		lin.setGravity(Gravity.CENTER);
		lin.setLayoutParams(new LayoutParams(layoutWidth, LayoutParams.WRAP_CONTENT));

		LinearLayout lin1 = new LinearLayout(getActivity());
		lin1.setOrientation(LinearLayout.HORIZONTAL);
		lin1.setLayoutParams(new LayoutParams(layoutWidth, LayoutParams.WRAP_CONTENT));
		lin1.setGravity(Gravity.CENTER);
		lin1.setPadding(10, 30, 10, 10);

		// Email Intent call
		ImageView img1 = new ImageView(getActivity());
		img1.setLayoutParams(new LayoutParams(width / 4, width / 3));
		img1.setBackgroundResource(R.drawable.email);
		lin1.addView(img1);
		img1.setOnClickListener(new OnClickListener()
		{

			public void onClick(View v)
			{
				// A mailto URI with no recipient; the subject and body are URI-encoded so spaces
				// and punctuation survive.
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:?"
						+ "subject=" + Uri.encode("Popcorn") + "&body="
						+ Uri.encode("Check out this new messaging app Popcorn.")));
				startActivity(intent);
				d.dismiss();
			}
		});

		View space = new View(getActivity());
		space.setLayoutParams(new LayoutParams(20, 10));
		lin1.addView(space);

		// Text Message intent Call
		ImageView img2 = new ImageView(getActivity());
		img2.setLayoutParams(new LayoutParams(width / 4, width / 3));
		img2.setBackgroundResource(R.drawable.text);
		lin1.addView(img2);
		img2.setOnClickListener(new OnClickListener()
		{

			public void onClick(View v)
			{
				// Opens the messaging app with an empty recipient, passing the body through the
				// sms_body extra.
				Intent sendIntent = new Intent(Intent.ACTION_VIEW);
				sendIntent.setData(Uri.parse("sms:"));
				sendIntent.putExtra("sms_body", "Check out this new messaging app Popcorn.");
				startActivity(sendIntent);
				d.dismiss();

			}
		});

		lin.addView(lin1);

		Button cancel = new Button(getActivity());
		cancel.setTextColor(Color.BLUE);
		cancel.setBackgroundColor(Color.TRANSPARENT);
		cancel.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		cancel.setText("Cancel");
		cancel.setGravity(Gravity.CENTER);

		cancel.setOnClickListener(new OnClickListener()
		{

			public void onClick(View v)
			{
				d.dismiss();
			}
		});

		lin.addView(cancel);

		// requestWindowFeature must come before setContentView or Dialog throws. It also hides the
		// title set above.
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(lin, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		d.show();
	}

	private void hideSoftKeyboard(EditText editText)
	{
		// Acts only when the focused view is an EditText, and then uses the given field's window
		// token to hide the keyboard.
		if (getActivity().getCurrentFocus() != null)
		{
			if (getActivity().getCurrentFocus() instanceof EditText)
			{
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			}
		}
	}

	private String getDifference(String datestop, String datestart)
	{
		String returnString = "";

		try
		{
			// The start time is read as UTC, while dateFormat reads the end time in the device's
			// default zone. The difference therefore includes the device's offset from UTC.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date d1 = simpleDateFormat.parse(datestart);

			// in milliseconds
			long diff = dateFormat.parse(datestop).getTime() - d1.getTime();

			// Each unit is taken modulo the next one up. For diff = 90,000 ms: 90 s % 60 = 30 s,
			// and 1 minute with 0 hours, so the result is "1m".
			long diffSeconds = diff / 1000 % 60;
			long diffMinutes = diff / (60 * 1000) % 60;
			long diffHours = diff / (60 * 60 * 1000) % 24;
			long diffDays = diff / (24 * 60 * 60 * 1000);
			long diffWeek = diff / (7 * 24 * 60 * 60 * 1000);
			// 30 × 24 × 60 × 60 × 1000 = 2,592,000,000, which exceeds the int range, so the L
			// forces long arithmetic. The week product, 604,800,000, fits in an int.
			long diffMonth = diff / (30L * 24 * 60 * 60 * 1000);

			// The largest nonzero unit wins. For example, 10 days is 1 whole week, so the label is
			// "1w" rather than "10d".
			if (diffMonth != 0)
			{
				returnString = String.valueOf(diffMonth) + "M";
			}
			else if (diffWeek != 0)
			{
				returnString = String.valueOf(diffWeek) + "w";
			}
			else if (diffDays != 0)
			{
				returnString = String.valueOf(diffDays) + "d";
			}
			else if (diffHours != 0)
			{
				returnString = String.valueOf(diffHours) + "h";
			}
			else if (diffMinutes != 0)
			{
				returnString = String.valueOf(diffMinutes) + "m";
			}
			else if (diffSeconds != 0)
			{
				returnString = String.valueOf(diffSeconds) + "s";
			}

		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
		// A parse failure or a zero difference returns "", which leaves the time label blank.
		return returnString;
	}

	/**
	 * Flags one post. The token and id are captured in the constructor, so the background step
	 * never reads fragment state.
	 */
	class ReportPostAsyncTask extends AsyncTask<Void, Void, String>
	{

		String authtoken;
		String post_id;

		public ReportPostAsyncTask(String authtoken, String post_id)
		{
			this.authtoken = authtoken;
			this.post_id = post_id;
		}

		@Override
		protected String doInBackground(Void... params)
		{
			// The gateway's reply string is passed unchanged to onPostExecute.
			return PopcornGateway.reportPost(authtoken, post_id);
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);

			// Only the exact reply "ok" counts as success; any other text shows the error toast.
			if (result.equals("ok"))
			{
				Toast.makeText(getActivity(), "Success!!! Post has been flagged.", Toast.LENGTH_SHORT)
						.show();
			}
			else
			{
				Toast.makeText(getActivity(), "Error!!! Post could not be flagged.", Toast.LENGTH_SHORT)
						.show();
			}
		}

	}

}
