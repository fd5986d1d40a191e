/*
 * Users are created and placed through PopcornGateway, the device's place is set before
 * MainActivity opens, and each test waits until the text under main_layout shows what it expects.
 * The tests cover nearby filtering, the locked-area notice and its invite dialog, a network fix
 * that arrives late, and sending with and without a photo. They also cover replying and reporting,
 * the new-messages banner, photo recycling in ScrollAdapter and logging out. Each test uses its
 * own far-apart coordinates on the one shared server, so one test's users and posts are never near
 * another's.
 */
package com.galvitor.popcorn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galvitor.popcorn.data.MessageDataBean;
import com.galvitor.popcorn.gateway.PopcornGateway;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** MessagingFragment inside MainActivity against the server stand-in, where two users unlock an area. */
@RunWith(RobolectricTestRunner.class)
public class MessagingFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Every test shares this one server, and the distinct usernames across tests keep their
        // sign-ups from colliding.
        StandIn.startServer(2);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        StandIn.stopServer();
    }

    /**
     * Creates a user at the given point and returns its token. When content is given, the post
     * carries no location, so its place comes from the user's stored one. The empty byte array
     * adds no photo part.
     */
    private static String neighbourPosts(String username, double latitude, double longitude, String content)
            throws Exception {
        String token = StandIn.signUp(username);
        PopcornGateway.setLocationForUser(StandIn.place(latitude, longitude), token);
        if (content != null)
            PopcornGateway.postTextAndImage(token, content, null, new byte[0], "test.jpg");
        return token;
    }

    private static MainActivity openMainAt(double latitude, double longitude) {
        // This is called before the activity exists, so whatever place it sets is already there
        // for the first load.
        StandIn.deviceAt(latitude, longitude);
        return MainActivityTest.openMain();
    }

    private static String listed(MainActivity main) {
        // Returns all the text under main_layout; most waits poll this until the expected line
        // shows.
        return StandIn.texts(main.findViewById(R.id.main_layout));
    }

    private static View sendButton(MainActivity main) {
        ArrayList<View> found = new ArrayList<View>();
        main.findViewById(R.id.create_message).findViewsWithText(found, "SEND", View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    private static View firstRow(MainActivity main) {
        // main_layout's first child is a scrolling container. Its first child holds the rows, and
        // the first row is returned.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) main.findViewById(R.id.main_layout)).getChildAt(0);
        return ((ViewGroup) scroll.getChildAt(0)).getChildAt(0);
    }

    /**
     * Searches depth-first for the first ImageView that has a click listener; returns null when
     * the tree holds none.
     */
    private static ImageView clickableImage(View view) {
        if (view instanceof ImageView && view.hasOnClickListeners())
            return (ImageView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ImageView photo = clickableImage(((ViewGroup) view).getChildAt(i));
            if (photo != null)
                return photo;
        }
        return null;
    }

    /** Long-presses a row, chooses the flag and confirms, then waits for the outcome's toast. */
    private static void report(View row) throws Exception {
        row.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonFlag).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Both the success toast and the error toast contain "flagged", so this wait ends on
        // either outcome.
        StandIn.waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("flagged"));
    }

    @Test
    public void nearbyPostsAreListedAndAFarUsersPostIsNot() throws Exception {
        // nina stands 0.0005° of latitude north of the device, about 56 m and inside one mile.
        // fred's post is pinned a whole degree north, about 111 km away, so it must not be listed.
        neighbourPosts("nina", 40.0005, -73.0, "popcorn anyone?");
        String fred = StandIn.signUp("fred");
        PopcornGateway.postTextAndImage(fred, "far away post", StandIn.place(41.0, -73.0), new byte[0], "x.jpg");
        StandIn.logIn("me");

        final MainActivity main = openMainAt(40.0, -73.0);
        StandIn.waitUntil(() -> listed(main).contains("popcorn anyone?"));
        assertFalse(listed(main).contains("far away post"));
    }

    @Test
    public void lockedAreaShowsHowManyMoreUsersItNeeds() throws Exception {
        StandIn.logIn("lonely");
        final MainActivity main = openMainAt(10.0, 10.0);
        // No other user stands at this point, so the area stays locked and the notice gives the
        // count still missing.
        StandIn.waitUntil(() -> listed(main).contains("1 more users needed to unlock this area"));
    }

    @Test
    public void inviteOffersAnEmailAndATextMessageAndEachClosesTheDialog() throws Exception {
        StandIn.logIn("ines");
        final MainActivity main = openMainAt(15.0, 15.0);
        StandIn.waitUntil(() -> listed(main).contains("more users needed"));
        // While the area is locked, the second child of main_layout is the invite control.
        View invite = ((ViewGroup) main.findViewById(R.id.main_layout)).getChildAt(1);

        invite.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The first clickable image in the dialog starts the email; the third child beside it
        // starts the text message.
        clickableImage(dialog.getWindow().getDecorView()).performClick();
        Intent email = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertTrue(email.getDataString(), email.getDataString().startsWith("mailto:?subject=Popcorn&body="));
        assertFalse(dialog.isShowing());

        invite.performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((ViewGroup) clickableImage(dialog.getWindow().getDecorView()).getParent()).getChildAt(2).performClick();
        Intent sms = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms:", sms.getDataString());
        assertEquals("Check out this new messaging app Popcorn.", sms.getStringExtra("sms_body"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aNetworkFixUnlocksTheAreaForADeviceWithNoKnownPlace() throws Exception {
        neighbourPosts("noah", 80.0005, 80.0, "welcome");
        StandIn.logIn("walker");
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // The device has no known place yet, so the first load shows a locked notice before any
        // fix arrives.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = controller.get();
        StandIn.waitUntil(() -> listed(main).contains("2 more users needed"));

        Location fix = StandIn.place(80.0, 80.0);
        fix.setProvider(LocationManager.NETWORK_PROVIDER);
        // A network fix at noah's point must trigger a fresh load that lists his post.
        shadowOf(locations).simulateLocation(fix);
        StandIn.waitUntil(() -> listed(main).contains("welcome"));
        controller.destroy();
        // Destroying the activity must remove every location listener it registered.
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void sentPostIsListedWithItsPhotoWhileBlankTextSendsNothing() throws Exception {
        neighbourPosts("nell", 20.0005, 20.0, null);
        StandIn.logIn("sam");
        final MainActivity main = openMainAt(20.0, 20.0);
        View send = sendButton(main);

        // Text made only of spaces is cleared, and nothing is sent, so no dialog opens.
        MessagingFragment.editMessage.setText("   ");
        send.performClick();
        assertEquals("", MessagingFragment.editMessage.getText().toString());
        assertNull(ShadowDialog.getLatestDialog());

        // A picture left in the static capturedBitmap is sent with the next post and cleared once
        // it has gone.
        MessagingFragment.capturedBitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        MessagingFragment.editMessage.setText("hello neighbours");
        send.performClick();
        StandIn.waitUntil(() -> listed(main).contains("hello neighbours") && clickableImage(firstRow(main)) != null);
        assertNull(MessagingFragment.capturedBitmap);

        clickableImage(firstRow(main)).performClick();
        // Tapping a listed photo opens a dialog whose image view holds the picture.
        ImageView zoomed = (ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.image);
        assertNotNull(zoomed.getDrawable());
    }

    @Test
    public void replyingToAListedPostMentionsItsAuthorAndReportingItToastsSuccess() throws Exception {
        neighbourPosts("rita", 30.0005, 30.0, "report me");
        StandIn.logIn("ray");
        final MainActivity main = openMainAt(30.0, 30.0);
        StandIn.waitUntil(() -> listed(main).contains("report me"));

        firstRow(main).performLongClick();
        // The row's long-press dialog has a reply button that writes @ plus the author's name into
        // the message field.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonRevert).performClick();
        assertEquals("@rita", MessagingFragment.editMessage.getText().toString());

        report(firstRow(main));
        assertEquals("Success!!! Post has been flagged.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anotherUsersNewPostRaisesTheMessagesAvailableBannerThatShowsItWhenTapped() throws Exception {
        String nick = neighbourPosts("nick", 70.0005, 70.0, "first one");
        StandIn.logIn("ivy");
        final MainActivity main = openMainAt(70.0, 70.0);
        StandIn.waitUntil(() -> listed(main).contains("first one"));
        MessagingFragment.editMessage.setText("my reply");
        sendButton(main).performClick();
        StandIn.waitUntil(() -> listed(main).contains("my reply"));
        // The short sleep and idle give any late refresh a chance to show before the test checks
        // that the user's own post raised no banner.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(listed(main).contains("messages available."));

        PopcornGateway.postTextAndImage(nick, "second one", null, new byte[0], "test.jpg");
        // 20 s of looper time lets the main screen's delayed work run. The new post must then
        // appear only as a count in the banner, not in the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        StandIn.waitUntil(() -> listed(main).contains("1 messages available."));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(listed(main).contains("1 messages available."));
        assertFalse(listed(main).contains("second one"));

        ViewGroup layout = (ViewGroup) main.findViewById(R.id.main_layout);
        // The banner is main_layout's last child; tapping it lists the waiting post and removes
        // the banner.
        layout.getChildAt(layout.getChildCount() - 1).performClick();
        assertTrue(listed(main).contains("second one"));
        assertFalse(listed(main).contains("messages available."));
    }

    @Test
    public void adapterRowDropsARecycledPhotoAndReportOfAnUnknownPostToastsError() throws Exception {
        StandIn.logIn("una");
        MainActivity main = openMainAt(50.0, 50.0);
        MessageDataBean post = new MessageDataBean();
        post.setPost_id("999");
        post.setUsername("ghost");
        post.setExplorer("false");
        post.setPost_content("gone");
        post.setPost_updated_at("2026-01-01 00:00:00");
        post.setPhoto_url("");
        ArrayList<MessageDataBean> posts = new ArrayList<MessageDataBean>();
        posts.add(post);
        // The adapter is built directly from a single post whose photo_url is empty and whose id
        // the server has never seen.
        ScrollAdapter adapter = new ScrollAdapter(main, posts, 480, main.getSharedPreferences("POPCORN_APP", 0));

        FrameLayout list = new FrameLayout(main);
        View recycled = adapter.getView(0, null, list);
        ((ImageView) recycled.findViewById(R.id.pop_image)).setImageBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // Passing the row back as convertView must clear the bitmap it still held, because this
        // post has no photo.
        list.addView(adapter.getView(0, recycled, list));
        assertNull(((ImageView) recycled.findViewById(R.id.pop_image)).getDrawable());
        // Reporting post 999, which no one created, yields the error toast.
        report(list.findViewById(R.id.pop_row));
        assertEquals("Error!!! Post could not be flagged.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logOutClearsTheLoginAndReturnsToLogIn() throws Exception {
        StandIn.logIn("leo");
        final MainActivity main = openMainAt(60.0, 60.0);
        MainActivityTest.tapHomeLogo(main);
        MainActivityTest.clickMenuRow(main, "Log out");
        // Logout completes off the UI thread, so the test waits for the screen to finish.
        StandIn.waitUntil(main::isFinishing);

        assertEquals(LoginSignUpActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("You have been logged out.", ShadowToast.getTextOfLatestToast());
        // Each key must still be present with an empty value; the "?" default would come back if
        // the key had been removed.
        for (String key : new String[] { "auth_token", "user_id", "device_token" })
            assertEquals("", main.getSharedPreferences("POPCORN_APP", 0).getString(key, "?"));
        assertEquals("no", main.getSharedPreferences("POPCORN_APP", 0).getString("logged", ""));
        // After leo's logout, a new user's fetch still gets a reply containing "status".
        assertTrue(PopcornGateway.fetchMessages(StandIn.logIn("leo2"), null).contains("status"));
    }
}
