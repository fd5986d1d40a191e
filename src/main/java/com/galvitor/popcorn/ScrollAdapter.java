/*
 * Binds a list of MessageDataBean posts to list rows, one row per entry, reusing row views through
 * a ViewHolder stored as each view's tag. For every bound position, getView fills the badge, user
 * name, relative age, text and image of the row, and attaches a long-press dialog. The dialog
 * either prefills MessagingFragment.editMessage with an @mention of the poster, or asks for
 * confirmation and then reports the post on a background ReportPostAsyncTask through
 * PopcornGateway. getDifference turns the stored post timestamp into a short age label such as
 * "3d". The adapter keeps a reference to the caller's list and reads the auth token from the
 * preferences it was given.
 */
package com.galvitor.popcorn;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvitor.popcorn.data.MessageDataBean;
import com.galvitor.popcorn.gateway.PopcornGateway;
import com.galvitor.popcorn.utils.MtDrawableManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class ScrollAdapter extends BaseAdapter {
    FragmentActivity fragmentActivity;
    SharedPreferences preferences;
    /**
     * Same list object the caller passed in, not a copy; positions from the list view index it
     * directly, so getCount follows its current size.
     */
    ArrayList<MessageDataBean> messageDataList;
    /**
     * The inflater of this adapter's activity.
     */
    private LayoutInflater inflater = null;
    private int width;

    /**
     * messageDataList must be non-null, since its size is read at once; the inflater comes from
     * the given activity.
     */
    public ScrollAdapter(FragmentActivity fragmentActivity, ArrayList<MessageDataBean> messageDataList, int width, SharedPreferences preferences) {
        System.out.println("feb199 ScrollAdapter " + messageDataList.size());
        this.fragmentActivity = fragmentActivity;
        this.messageDataList = messageDataList;
        inflater = (LayoutInflater) fragmentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.width = width;
        this.preferences = preferences;
        System.out.println("feb199 preferences " + preferences);
    }

    public int getCount() {
        return messageDataList.size();
    }
    /**
     * Both return the position itself rather than the bean or a stored id.
     */
    public Object getItem(int position) { return position; }
    public long getItemId(int position) { return position; }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        final ViewHolder holder;
        // A null convertView means a fresh row: child views are looked up once and cached in the
        // holder, while recycled rows take the holder back from the tag, so both paths rely on the
        // R.layout.row structure.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.row, null);
            holder = new ViewHolder();
            holder.popRow = (RelativeLayout) vi.findViewById(R.id.pop_row);
            holder.popFlag = (ImageView) vi.findViewById(R.id.pop_flag);
            holder.popUserName = (TextView) vi.findViewById(R.id.pop_user_name);
            holder.popDuration = (TextView) vi.findViewById(R.id.pop_duration);
            holder.popContent = (TextView) vi.findViewById(R.id.pop_content);
            holder.popImage = (ImageView) vi.findViewById(R.id.pop_image);

            // The font is loaded from assets only when a row is first inflated and applied only to
            // the user name; recycled rows keep it.
            Typeface typeFace =Typeface.createFromAsset(fragmentActivity.getAssets(),"MuseoSans_500.ttf");
            holder.popUserName.setTypeface(typeFace);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // mainSpace
        LinearLayout listItem = new LinearLayout(fragmentActivity);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        listItem.setLayoutParams(params);
        listItem.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout firstLine = new LinearLayout(fragmentActivity);
        ViewGroup.LayoutParams firstLineParams = new ViewGroup.LayoutParams(width - 100, ViewGroup.LayoutParams.WRAP_CONTENT);
        firstLine.setLayoutParams(firstLineParams);
        firstLine.setOrientation(LinearLayout.HORIZONTAL);

        // textView
        TextView textView = new TextView(fragmentActivity);
        // Any explorer value other than the exact string "false" shows the badge; getExplorer must
        // not return null here.
        if(!messageDataList.get(position).getExplorer().equals("false")) {
            holder.popFlag.setVisibility(View.VISIBLE);
            holder.popFlag.setImageResource(R.drawable.badge);
        } else {
            // Hiding the badge explicitly is needed because a recycled row may still show the
            // badge of its previous position.
            holder.popFlag.setVisibility(View.GONE);
        }
        // String.valueOf turns a null user name into the text "null" instead of throwing.
        holder.popUserName.setText(String.valueOf(messageDataList.get(position).getUsername()));

        // duration
        Calendar c = Calendar.getInstance();
        int month = c.get(Calendar.MONTH);
        // Calendar.MONTH counts from zero, so the second month reads 1 and becomes 2.
        month = month + 1; // my months are from 1 - 12
        // Fields are not zero-padded, so minute 7 appears as ":7"; parsing in getDifference still
        // accepts single digits because the fields are separated by punctuation.
        String timeNow = c.get(Calendar.YEAR) + "-" + month + "-" + c.get(Calendar.DAY_OF_MONTH) + " " + c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE) + ":" + c.get(Calendar.SECOND);
        holder.popDuration.setText(getDifference(timeNow, messageDataList.get(position).getPost_updated_at()));

        // data
        holder.popContent.setText(messageDataList.get(position).getPost_content());

        // Image
        String photoUrl = messageDataList.get(position).getPhoto_url();
        // Only URLs containing ".png" or ".jpg" are fetched; other values clear popImage.
        if(photoUrl.contains(".png") || photoUrl.contains(".jpg")) {
            // The URL and the target view are handed to MtDrawableManager along with the activity.
            MtDrawableManager.getInstance().fetchBitmapOnThread(photoUrl, holder.popImage, fragmentActivity);
        } else {
            // Clearing the drawable keeps a recycled row from showing the previous position's
            // picture.
            holder.popImage.setImageDrawable(null);
        }

        // Each bind sets a new listener that replaces the old one, so the dialog always acts on
        // the position currently shown.
        holder.popRow.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
            final Dialog dialogFlagRevertComment = new Dialog(fragmentActivity);
            dialogFlagRevertComment.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogFlagRevertComment.setContentView(R.layout.layout_dialog_flag_revert_comment);

            ImageView revertButton = (ImageView) dialogFlagRevertComment.findViewById(R.id.dialogButtonRevert);
            // if button is clicked, close the custom dialog
            revertButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Writes to the static editMessage field, which must already be set; the row's
                    // user name is prefixed with "@", the cursor goes to the end, and the field
                    // takes focus.
                    MessagingFragment.editMessage.setText("@" + messageDataList.get(position).getUsername());
                    MessagingFragment.editMessage.setSelection(MessagingFragment.editMessage.getText().length());
                    MessagingFragment.editMessage.setFocusable(true);
                    MessagingFragment.editMessage.requestFocus();

                    dialogFlagRevertComment.dismiss();
                }
            });

            ImageView flagButton = (ImageView) dialogFlagRevertComment.findViewById(R.id.dialogButtonFlag);
            // if button is clicked, close the custom dialog
            flagButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                // The confirmation is not cancelable, so it closes only through Yes or No; only
                // Yes triggers the report.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(fragmentActivity);

                    // set title
                    alertDialogBuilder.setTitle("Report Post");

                    // set dialog message
                    alertDialogBuilder
                            .setMessage("Are you sure you'd like to report this post?")
                            .setCancelable(false)
                            .setNegativeButton("No",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                                    dialog.cancel();
                                }
                            })
                            .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog,int id) {
                                    dialog.cancel();
                                    // A missing token falls back to an empty string, and the
                                    // report is still sent with it.
                                    String auth_token = preferences.getString("auth_token", "");
                                    new ReportPostAsyncTask(auth_token, messageDataList.get(position).getPost_id()).execute();
                                }
                            });

                    // create alert dialog
                    AlertDialog alertDialog = alertDialogBuilder.create();

                    // show it
                    alertDialog.show();
                    // The custom dialog closes as soon as the confirmation opens; the confirmation
                    // stays on screen independently.
                    dialogFlagRevertComment.dismiss();
                }
            });

            // show dialog on screen
            dialogFlagRevertComment.show();

            // Returning false reports the long press as not consumed.
            return false;
            }
        });


        // Only the last position gets an empty TextView, 110 pixels high, added to its row. A
        // recycled row drops the one it had.
        holder.popRow.removeView(holder.popRow.findViewWithTag("spacer"));
        if(position == getCount()-1) {
            // textView
            TextView tv = new TextView(fragmentActivity);
            tv.setTag("spacer");
            // The spacer spans the row's width and is 110 pixels high.
            ViewGroup.LayoutParams paramsTv = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 110);
            tv.setLayoutParams(paramsTv);
            holder.popRow.addView(tv);
        }

        return vi;
    }

    /**
     * Runs the report call off the UI thread and shows a toast with the outcome on the UI thread;
     * only the exact result "ok" counts as success, and a null result would throw in
     * onPostExecute.
     */
    class ReportPostAsyncTask extends AsyncTask<Void, Void , String> {
        String authtoken,post_id;

        public ReportPostAsyncTask(String authtoken, String post_id) {
            this.authtoken = authtoken;
            this.post_id = post_id;
        }

        @Override
        protected String doInBackground(Void... params) {
            return PopcornGateway.reportPost(authtoken, post_id);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result.equals("ok")) {
                Toast.makeText(fragmentActivity, "Success!!! Post has been flagged.", Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(fragmentActivity, "Error!!! Post could not be flagged.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Parses dateStrTo in the device's time zone and dateStrFrom as UTC, splits the millisecond
     * difference into units, and returns only the largest nonzero unit. Example: 90,061,000 ms is
     * 1 day, 1 hour, 1 minute and 1 second, with weeks and months zero, so the result is "1d". A
     * difference under one second, or any parse failure, yields an empty string.
     */
    private String getDifference(String dateStrTo, String dateStrFrom) {
        String returnString = "";
        try {
            SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            SimpleDateFormat localFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date d1 = utcFormat.parse(dateStrFrom);
            Date d2 = localFormat.parse(dateStrTo);

            //in milliseconds
            long diff = d2.getTime() - d1.getTime();

            long diffSeconds = diff / 1000 % 60;
            long diffMinutes = diff / (60 * 1000) % 60;
            long diffHours = diff / (60 * 60 * 1000) % 24;
            long diffDays = diff / (24 * 60 * 60 * 1000);
            // 604,800,000 still fits in an int, so int arithmetic is enough for a week.
            long diffWeeks = diff / (7 * 24 * 60 * 60 * 1000);
            // The L suffix forces long math: 30 days is 2,592,000,000 ms, above the int maximum of
            // 2,147,483,647.
            long diffMonths = diff / (30L * 24 * 60 * 60 * 1000);

            // Months are 30-day blocks and are checked first, so 35 days gives "1M" rather than
            // "5w"; a future timestamp gives negative labels such as "-5m".
            if (diffMonths != 0) {
                returnString = String.valueOf(diffMonths) + "M";
            } else if (diffWeeks != 0) {
                returnString = String.valueOf(diffWeeks) + "w";
            } else if (diffDays != 0) {
                returnString = String.valueOf(diffDays) + "d";
            } else if (diffHours != 0) {
                returnString = String.valueOf(diffHours) + "h";
            } else if (diffMinutes != 0) {
                returnString = String.valueOf(diffMinutes) + "m";
            } else if (diffSeconds != 0) {
                returnString = String.valueOf(diffSeconds) + "s";
            }

            System.out.print(diffDays + " days, ");
            System.out.print(diffHours + " hours, ");
            System.out.print(diffMinutes + " minutes, ");
            System.out.print(diffSeconds + " seconds.");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnString;
    }

}
