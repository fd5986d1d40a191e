/*
 * Runs the main screen: a two-page pager (messaging, about) that never pages by swipe, a
 * hand-built slide-out menu, a one-mile map launcher and logout. Action bar taps go through
 * onOptionsItemSelected, which either opens the map screen or toggles the menu. Opening the menu
 * builds it afresh with createSlideMenu, and closing it runs slideBackMenu or the matching branch.
 * Both are tied together by toggleflag, layoutWidth, scroll and slideMenu. Every touch is also fed
 * to a SimpleGestureFilter, so a left swipe closes an open menu. Logout hands a network step and a
 * UI step to MtThread; they share the response field.
 */
package com.galvitor.popcorn;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.model.LatLng;
import com.galvitor.popcorn.gateway.PopcornGateway;
import com.galvitor.popcorn.utils.MtThread;
import com.galvitor.popcorn.utils.MyViewPager;
import com.galvitor.popcorn.utils.SimpleGestureFilter;
import com.galvitor.popcorn.utils.TypefaceSpan;
import com.galvitor.popcorn.utils.VoidFunction;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Activity that also acts as the gesture listener for its own detector and as a menu click
 * listener. Its static mMainActivity field is set in onCreate so other code can reach the live
 * instance.
 */
@SuppressLint("DefaultLocale")
public class MainActivity
        extends
        SherlockFragmentActivity
        implements
        MenuItem.OnMenuItemClickListener,
        SimpleGestureFilter.SimpleGestureListener {
    /**
     * Built once in onCreate; it supplies the fragments for mViewPager.
     */
    SectionsPagerAdapter mSectionsPagerAdapter;
    MyViewPager mViewPager;
    ScrollView scroll;
    RelativeLayout slideMenu;
    /**
     * Starts false, so the first non-map action bar tap opens the menu.
     */
    private boolean toggleflag;
    /**
     * Screen width minus 100 px, e.g. 720 − 100 = 620 on a 720 px screen. It sets the menu width
     * and the slide distance, and it must be set before createSlideMenu, addLine or
     * addRowWithImage run.
     */
    int layoutWidth;
    private LatLng CAFE;
    String orderStatus;
    String mOrderId;
    private ProgressDialog mProgress;
    /**
     * Written by the logout network step and read afterwards by the logout UI step; no other code
     * in this class sets it.
     */
    HttpResponse response;
    String user_id = "";
    /**
     * Points to the most recent instance whose onCreate has run; it is overwritten each time the
     * activity is created again.
     */
    public static MainActivity mMainActivity;
    public boolean select_charity;
    /**
     * Receives every touch from dispatchTouchEvent and reports swipes back through onSwipe.
     */
    private SimpleGestureFilter detector;

    /**
     * Fragment that shows only a centred, empty TextView on a white container.
     */
    public static class DummySectionFragment extends Fragment {
        public static final String ARG_SECTION_NUMBER = "section_number";

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            // container is used without a null check, so this fragment expects to be attached
            // inside a parent such as the pager.
            container.setBackgroundColor(Color.WHITE);
            TextView textView = new TextView(getActivity());
            textView.setGravity(Gravity.CENTER);
            return textView;
        }
    }

    /**
     * Page at pager position 1. It builds its layout in code: a bold intro line, a 50 px spacer,
     * then a row with the badge image beside its description.
     */
    public static class AboutSectionFragment extends Fragment {
        public static final String ARG_SECTION_NUMBER = "section_number";

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            container.setBackgroundColor(Color.WHITE);
            LinearLayout lin = new LinearLayout(getActivity());
            lin.setOrientation(LinearLayout.VERTICAL);
            TextView textView = new TextView(getActivity());
            textView.setPadding(0, 20, 0, 0);
            textView.setTextSize(16);
            // The font is loaded from assets each time the view is created; the same Typeface is
            // used for both text views.
            Typeface typeFace = Typeface.createFromAsset(getActivity()
                    .getAssets(), "MuseoSans_500.ttf");
            textView.setTypeface(typeFace, Typeface.BOLD);
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            textView.setText("Popcorn lets you anonymously chat with people within 1 mile of you.");
            lin.addView(textView);
            TextView space = new TextView(getActivity());
            space.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                    50));
            lin.addView(space);
            LinearLayout rel = new LinearLayout(getActivity());
            rel.setPadding(5, 5, 5, 5);
            ImageView imageView = new ImageView(getActivity());
            imageView.setLayoutParams(new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            imageView.setPadding(20, 22, 10, 0);
            imageView.setBackgroundResource(R.drawable.badge);
            rel.addView(imageView);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int widthPixels = metrics.widthPixels;
            TextView textView1 = new TextView(getActivity());
            textView1.setPadding(10, 0, 0, 0);
            textView1.setTextSize(16);
            textView1.setLayoutParams(new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            textView1.setTypeface(typeFace, Typeface.BOLD);
            textView1.setText("This is the Explorer Badge.\nTo earn one, you must open Popcorn in an area where it's never been used.");
            rel.addView(textView1);
            lin.addView(rel);
            return lin;
        }
    }

    /**
     * Sets up the layout, the non-swiping pager, the gesture detector and the styled action bar.
     * It also sends the user to DemoActivity when no device token is stored yet.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        detector = new SimpleGestureFilter(this,this);
        setContentView(R.layout.activity_main);
        // permitAll lets disk and network calls run on the UI thread for this thread's policy.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);
        mSectionsPagerAdapter = new SectionsPagerAdapter(
                getSupportFragmentManager());
        mViewPager = (MyViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // With paging off, pages change only through setCurrentItem calls from the slide menu
        // rows.
        mViewPager.setPagingEnabled(false);
        mMainActivity = this;
        getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(Color.rgb(234, 92, 92)));
        user_id=getIntent().getStringExtra("user_id");
        SharedPreferences preferences = getSharedPreferences("POPCORN_APP",
                Context.MODE_PRIVATE);
        String device_token = preferences.getString("device_token", "");
        // The stored preference replaces the value just read from the intent extra. An empty
        // string is the result when neither is stored.
        user_id = preferences.getString("user_id", "");
        try {
            // device_token is never null here because getString falls back to "". An empty token
            // starts DemoActivity on top of this one, passing the stored user_id.
            if (device_token.equals("")) {
                Intent i = new Intent(this, DemoActivity.class);
                i.putExtra("user_id", user_id);
                startActivity(i);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The two leading spaces put a gap between the logo and the title text. The same "  Title"
        // pattern is used for every title this class sets.
        SpannableString s = new SpannableString("  Popcorn");
        s.setSpan(new TypefaceSpan(this, "MuseoSans_500.ttf"), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(s);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // The logo acts as the tappable home button. Its tap reaches onOptionsItemSelected and
        // falls into the menu-toggle branch.
        getSupportActionBar().setLogo(R.drawable.drawer);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated items come back to onOptionsItemSelected. There they are matched by title
        // text, not by id.
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);

    }

    /**
     * Runs when the map screen started with request code 1 returns. It restores the pager to full
     * opacity, whatever the result code.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // setAlpha exists only from API 11. On older devices the call raises NoSuchMethodError,
        // and a zero-length AlphaAnimation with fillAfter holds the same opacity instead.
        try {
            mViewPager.setAlpha(1f);
        } catch (NoSuchMethodError e1) {
            AlphaAnimation animation = new AlphaAnimation(1f, 1f);
            animation.setFillAfter(true);
            mViewPager.startAnimation(animation);
        }

    }

    /**
     * Always returns true, so every item is treated as handled here.
     */
    @SuppressLint("NewApi")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only an item titled exactly "One mile" opens the map. Every other item, including the
        // home logo, toggles the slide menu, so renaming that title in the menu resource changes
        // the routing.
        if (item.getTitle().equals("One mile")) {
            try {
                // The pager is dimmed to half opacity while the map is shown. onActivityResult
                // sets it back to 1.
                mViewPager.setAlpha(0.5f);
            } catch (NoSuchMethodError e2) {
                AlphaAnimation animation = new AlphaAnimation(0.5f, 0.5f);
                animation.setFillAfter(true);
                mViewPager.startAnimation(animation);
            }
            // Below Honeycomb the GB map screen is used, e.g. SDK_INT 10 < 11 picks
            // OneMileMapGBActivity; 11 and above pick OneMileMapActivity.
            if (Build.VERSION_CODES.HONEYCOMB > Build.VERSION.SDK_INT) {

                Intent i = new Intent(this, OneMileMapGBActivity.class);
                startActivityForResult(i, 1);

            } else {

                Intent i = new Intent(this, OneMileMapActivity.class);
                startActivityForResult(i, 1);

            }

        } else {

            // toggleflag is true while the slide menu is open. It flips before the animation
            // starts, as it does in slideBackMenu.
            toggleflag = !toggleflag;

            if (toggleflag) {

                // A new ScrollView and RelativeLayout are made on every open. Closing removes them
                // from the content root, so views from an earlier open are not reused.
                scroll = new ScrollView(this);
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                int width = metrics.widthPixels;

                layoutWidth = width - 100;
                slideMenu = new RelativeLayout(this);
                // The menu container is layoutWidth wide and a fixed 1000 px tall; the ScrollView
                // lets it scroll when taller than the screen.
                slideMenu.setLayoutParams(new ViewGroup.LayoutParams(layoutWidth, 1000));
                createSlideMenu();
                scroll.setBackgroundColor(0);
                scroll.addView(slideMenu);

                // addContentView places the menu over the existing activity layout rather than
                // replacing it.
                this.addContentView(scroll, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

                // The pager slides right by the menu width while the menu slides in from
                // −layoutWidth to 0, both over 500 ms. fillAfter keeps the pager drawn at its
                // shifted position once the animation ends.
                TranslateAnimation animation = new TranslateAnimation(0,
                        layoutWidth, 0, 0);
                animation.setDuration(500);
                animation.setFillAfter(true);

                TranslateAnimation animation1 = new TranslateAnimation(
                        -layoutWidth, 0, 0, 0);
                animation1.setDuration(500);
                animation1.setFillAfter(true);
                scroll.startAnimation(animation1);

                mViewPager.startAnimation(animation);
                // Visibility is changed after the animations start; the effect on what is drawn
                // depends on the animation system's handling of fillAfter.
                mViewPager.setVisibility(View.INVISIBLE);
                scroll.setVisibility(View.VISIBLE);
                scroll.setVisibility(View.INVISIBLE);

            } else {
                // Closing branch. It mirrors slideBackMenu and also resets the title to "
                // Popcorn", since createSlideMenu set it to "  More".
                SpannableString s = new SpannableString("  Popcorn");
                s.setSpan(new TypefaceSpan(this, "MuseoSans_500.ttf"), 0,
                        s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                getSupportActionBar().setTitle(s);
                TranslateAnimation animation = new TranslateAnimation(0,
                        -layoutWidth, 0, 0);
                animation.setDuration(500);
                animation.setFillAfter(true);

                TranslateAnimation animation1 = new TranslateAnimation(
                        layoutWidth, 0, 0, 0);
                animation1.setDuration(500);
                animation1.setFillAfter(true);

                scroll.startAnimation(animation);

                mViewPager.startAnimation(animation1);

                // The 500 ms delay matches the animation duration, so the views are removed only
                // after they have slid out.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mViewPager.setVisibility(View.VISIBLE);
                        scroll.setVisibility(View.VISIBLE);
                        scroll.setVisibility(View.GONE);
                        // Detaches the menu and then the ScrollView from the content root, leaving
                        // only the activity layout behind.
                        scroll.removeView(slideMenu);
                        ((ViewGroup) findViewById(android.R.id.content)).removeView(scroll);
                    }
                }, 500);
            }
        }
        return true;
    }

    /**
     * Fills slideMenu with a vertical list of four rows separated by three divider lines, and sets
     * the title to "  More". slideMenu and layoutWidth must already be set.
     */
    private View createSlideMenu() {
        SpannableString s = new SpannableString("  More");
        s.setSpan(new TypefaceSpan(this, "MuseoSans_500.ttf"), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(s);
        LinearLayout layout = new LinearLayout(this);
        layout.setLayoutParams(new ViewGroup.LayoutParams(layoutWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.VERTICAL);

        // Rows and lines are inserted at indices 0 to 6 in rising order. Each index equals the
        // layout's current child count at that moment, so every view lands at the end.
        LinearLayout lin = addRowWithImage(layout, 0, "Home", R.drawable.history);
        lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpannableString s = new SpannableString("  Popcorn");
                s.setSpan(new TypefaceSpan(MainActivity.this,
                        "MuseoSans_500.ttf"), 0, s.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                getSupportActionBar().setTitle(s);
                // slideBackMenu flips toggleflag, so the flag stays in step with the menu being
                // closed.
                slideBackMenu();
                mViewPager.setCurrentItem(0);

            }
        });
        lin.setBackgroundResource(R.drawable.color_selector);

        addLine(layout, 1);
        LinearLayout lin1 = addRowWithImage(layout, 2, "Tell Friends",
                R.drawable.account);
        lin1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpannableString s = new SpannableString("  Popcorn");
                s.setSpan(new TypefaceSpan(MainActivity.this,
                        "MuseoSans_500.ttf"), 0, s.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                getSupportActionBar().setTitle(s);
                slideBackMenu();
                // Shares a plain-text message through the system chooser after the menu starts
                // closing.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Check out this new messaging app Popcorn.");
                startActivity(Intent.createChooser(shareIntent, "Tell a Friend"));

            }
        });
        lin1.setBackgroundResource(R.drawable.color_selector);
        addLine(layout, 3);
        LinearLayout lin2 = addRowWithImage(layout, 4, "About Popcorn",
                R.drawable.social);
        lin2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpannableString s = new SpannableString("  About");
                s.setSpan(new TypefaceSpan(MainActivity.this,
                        "MuseoSans_500.ttf"), 0, s.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                getSupportActionBar().setTitle(s);
                slideBackMenu();
                // Asks the pager for item 2, while the adapter reports only two pages, 0 and 1.
                // The title is set to "  About" here.
                mViewPager.setCurrentItem(2);
            }
        });
        lin2.setBackgroundResource(R.drawable.color_selector);
        addLine(layout, 5);
        LinearLayout lin3 = addRowWithImage(layout, 6, "Log out",
                R.drawable.favourite);
        lin3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logging out does not close the menu; leaving the screen happens inside
                // logoutUser on success.
                logoutUser();

            }
        });
        lin3.setBackgroundResource(R.drawable.color_selector);
        // The finished list is added to slideMenu. The return value is not used by
        // onOptionsItemSelected.
        slideMenu.addView(layout);
        return layout;
    }

    /**
     * toggleflag is flipped right away, so a second swipe during the 500 ms slide is ignored.
     */
    protected void slideBackMenu() {
        toggleflag = !toggleflag;
        TranslateAnimation animation = new TranslateAnimation(0, -layoutWidth,
                0, 0);
        animation.setDuration(500);
        animation.setFillAfter(true);
        TranslateAnimation animation1 = new TranslateAnimation(layoutWidth, 0,
                0, 0);
        animation1.setDuration(500);
        animation1.setFillAfter(true);
        scroll.startAnimation(animation);
        mViewPager.startAnimation(animation1);
        // Waits the same 500 ms as the slide before restoring the pager and removing the menu
        // views from the content root.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                mViewPager.setVisibility(View.VISIBLE);
                scroll.setVisibility(View.VISIBLE);
                scroll.setVisibility(View.GONE);
                scroll.removeView(slideMenu);
                ((ViewGroup) findViewById(android.R.id.content)).removeView(scroll);

            }
        }, 500);
    }

    /**
     * Inserts a 1 px light-grey divider, 50 px narrower than the menu, centred in a full-width
     * holder, at the given index.
     */
    private void addLine(LinearLayout layout, int index) {
        LinearLayout childLayout = new LinearLayout(this);
        childLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        childLayout.setLayoutParams(new ViewGroup.LayoutParams(layoutWidth, 1));
        View line = new View(this);
        line.setPadding(0, 0, 0, 0);
        line.setBackgroundColor(Color.LTGRAY);
        // E.g. layoutWidth 620 gives a 570 px line centred in a 620 px row.
        line.setLayoutParams(new ViewGroup.LayoutParams(layoutWidth - 50, 1));
        childLayout.addView(line);
        layout.addView(childLayout, index);
    }

    /**
     * Builds one tappable row: a 5 px spacer then a white 20 sp title. The row is inserted at
     * layoutCount in parentLayout and returned so the caller can attach a click listener and
     * background.
     */
    private LinearLayout addRowWithImage(LinearLayout parentLayout,
            int layoutCount, String title, int imageId) {
        LinearLayout childLayout = new LinearLayout(this);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Row height is one tenth of the screen height, e.g. 1280 / 10 = 128 px.
        childLayout.setLayoutParams(new ViewGroup.LayoutParams(layoutWidth, metrics.heightPixels / 10));
        childLayout.setGravity(Gravity.CENTER_VERTICAL);
        childLayout.setOrientation(LinearLayout.HORIZONTAL);
        TextView blankspace = new TextView(this);
        blankspace.setLayoutParams(new LayoutParams(5,
                LayoutParams.WRAP_CONTENT));

        childLayout.addView(blankspace, 0);
        Typeface typeFace = Typeface.createFromAsset(this.getAssets(),
                "MuseoSans_500.ttf");
        TextView myTextView = new TextView(this);
        myTextView.setTypeface(typeFace);
        myTextView.setText(title);
        myTextView.setTextSize(20);
        myTextView.setTextColor(Color.WHITE);
        myTextView.setGravity(Gravity.LEFT);
        myTextView.setPadding(20, 0, 0, 0);
        // The title view is given the full layoutWidth, so the 5 px spacer plus the text are wider
        // than the row by 5 px.
        childLayout.addView(myTextView, 1, new LayoutParams(layoutWidth,
                LayoutParams.WRAP_CONTENT));
        parentLayout.addView(childLayout, layoutCount);
        return childLayout;

    }

    /**
     * Pages for mViewPager. FragmentPagerAdapter calls getItem only when a fragment for that
     * position is not already held by the fragment manager.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 gives the messaging page; any other position gives the about page.
            return position == 0 ? new MessagingFragment()
                    : new AboutSectionFragment();
        }

        @Override
        public int getCount() {
            return 2;
        }

    }

    /**
     * Returning false leaves the click unhandled here; item clicks are handled in
     * onOptionsItemSelected instead.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }

    /**
     * Shows a dialog with three image tiles (email, text message, a third) and a Cancel button. It
     * also resets layoutWidth from the current screen width as a side effect.
     */
    private Dialog showOptionsDialog() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        layoutWidth = width - 100;
        final Dialog d = new Dialog(this);
        d.setTitle("Popcorn");
        LinearLayout lin = new LinearLayout(this);
        lin.setOrientation(LinearLayout.VERTICAL);
        lin.setBackgroundColor(Color.BLACK);
        lin.setGravity(Gravity.CENTER);
        lin.setLayoutParams(new ViewGroup.LayoutParams(layoutWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout lin1 = new LinearLayout(this);
        lin1.setOrientation(LinearLayout.HORIZONTAL);
        lin1.setLayoutParams(new ViewGroup.LayoutParams(layoutWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        lin1.setGravity(Gravity.CENTER);
        lin1.setPadding(10, 30, 10, 10);
        ImageView img1 = new ImageView(this);
        // Each tile is a quarter of the screen wide and a third tall, e.g. 180 × 240 px on a 720
        // px wide screen.
        img1.setLayoutParams(new ViewGroup.LayoutParams(width / 4, width / 3));
        img1.setBackgroundResource(R.drawable.email);
        lin1.addView(img1);
        img1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mailto with no address leaves the recipient empty. Uri.encode escapes spaces and
                // symbols in the subject and body so the query string parses.
                Intent intent = new Intent(Intent.ACTION_SENDTO,
                        Uri.parse("mailto:?subject=" + Uri.encode("Popcorn") + "&body=" + Uri.encode("Check out this new messaging app Popcorn.")));
                startActivity(intent);
                d.dismiss();

            }
        });
        View space = new View(this);
        space.setLayoutParams(new ViewGroup.LayoutParams(20, 10));
        lin1.addView(space);
        ImageView img2 = new ImageView(this);
        img2.setLayoutParams(new ViewGroup.LayoutParams(width / 4, width / 3));
        img2.setBackgroundResource(R.drawable.text);
        lin1.addView(img2);
        img2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                // An sms: URI with no number opens the messaging app; the body is passed as the
                // sms_body extra.
                sendIntent.setData(Uri.parse("sms:"));
                sendIntent.putExtra("sms_body", "Check out this new messaging app Popcorn.");
                startActivity(sendIntent);
                d.dismiss();
            }
        });
        View space1 = new View(this);
        space1.setLayoutParams(new ViewGroup.LayoutParams(20, 10));
        lin1.addView(space1);
        ImageView img3 = new ImageView(this);
        img3.setLayoutParams(new ViewGroup.LayoutParams(width / 4, width / 3));
        img3.setBackgroundResource(R.drawable.message);
        lin1.addView(img3);
        lin.addView(lin1);
        Button cancel = new Button(this);
        cancel.setTextColor(Color.BLUE);
        cancel.setBackgroundColor(Color.TRANSPARENT);
        cancel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        cancel.setText("Cancel");
        cancel.setGravity(Gravity.CENTER);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        lin.addView(cancel);
        // requestWindowFeature has to come before setContentView; Android rejects window features
        // requested after content is set.
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(lin, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        d.show();
        return d;
    }

    /**
     * Shows a non-cancelable spinner, then hands MtThread a step that calls the logout service and
     * a step that handles the reply. On success all four session preferences are cleared and the
     * login screen replaces this one.
     */
    private void logoutUser() {

        mProgress = new ProgressDialog(this);
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setMessage("Logging out");
        mProgress.setCancelable(false);
        mProgress.show();

        try
        {
        // Reads the stored auth token, "" if none, and stores the gateway reply in the response
        // field for the UI step.
        VoidFunction threadFunction = new VoidFunction() {
        @Override
        public void Function() {
        String auth_token;
            SharedPreferences preferences = getSharedPreferences("POPCORN_APP",Context.MODE_PRIVATE);
            auth_token = preferences.getString("auth_token", "");

            response= PopcornGateway.logoutUser(auth_token);

                }
        };
        // Expects to run after threadFunction so that response is set. It dismisses the spinner
        // first, so the dialog closes whatever the outcome.
        VoidFunction uiFunction = new VoidFunction() {
            @Override
            public void Function() {
                mProgress.cancel();
                mProgress = null;

                try {

                    String json="";

                    // Only status 200 reads the body; json stays "" on any other status.
                    if (response.getStatusLine().getStatusCode() == 200) {

                        try {

                            HttpEntity httpEntity = response.getEntity();
                            json = EntityUtils.toString(httpEntity);

                            JSONObject jObject = new JSONObject(json);

                            String messageString = jObject.getString("message");
                            Toast.makeText(MainActivity.this, messageString,
                                    Toast.LENGTH_SHORT).show();

                            // commit writes synchronously, so the cleared values are stored before
                            // LoginSignUpActivity starts.
                            SharedPreferences preferences = getSharedPreferences("POPCORN_APP",Context.MODE_PRIVATE);
                            SharedPreferences.Editor edit = preferences.edit();
                            edit.putString("logged", "no");
                            edit.putString("auth_token", "");
                            edit.putString("user_id", "");
                            edit.putString("device_token", "");
                            edit.commit();

                            Intent intent = new Intent(getBaseContext(), LoginSignUpActivity.class);
                            startActivity(intent);
                            // finish removes this activity, so Back from the login screen does not
                            // return to it.
                            finish();
                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                    } else {

                        // json is still "" on this path, so the JSONObject constructor throws and
                        // control goes to the catch below.
                        try
                        {
                            JSONObject jObject = new JSONObject(json);
                            String messageString = jObject.getString("message");
                            Toast.makeText(MainActivity.this, messageString,Toast.LENGTH_SHORT).show();
                        }
                        catch (Exception e)
                        {
                            // This path clears only logged and auth_token; user_id and
                            // device_token keep their stored values.
                            SharedPreferences preferences = getSharedPreferences("POPCORN_APP",Context.MODE_PRIVATE);
                            SharedPreferences.Editor edit = preferences.edit();
                            edit.putString("logged", "no");
                            edit.putString("auth_token", "");
                            edit.commit();

                            Intent intent = new Intent(getBaseContext(), LoginSignUpActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        // The two functions are passed in the order network step, then UI step.
        MtThread mtThread = new MtThread();
        mtThread.execute(threadFunction, uiFunction);
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }
  }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts an analytics session each time the activity becomes visible.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }
    
    /**
     * Every touch reaches the detector before normal dispatch, so swipes are seen over any child
     * view; the result still comes from the normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent me){
        this.detector.onTouchEvent(me);
        return super.dispatchTouchEvent(me);
    }

    /**
     * Only a left swipe acts, and only while the menu is open; other directions and swipes with
     * the menu closed do nothing.
     */
    @Override
    public void onSwipe(int direction) {
        switch (direction) {
            case SimpleGestureFilter.SWIPE_LEFT : if (toggleflag)
                                                    slideBackMenu();
            break;
            default :
            break;
        }
    }

    @Override
    public void onDoubleTap() {
    }
}
