package com.galvitor.popcorn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Circle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OneMileMapActivityTest {

    private static OneMileMapActivity mapFromOneMileItem(MainActivity main) {
        main.findViewById(R.id.one_mile).performClick();
        Intent map = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(OneMileMapActivity.class.getName(), map.getComponent().getClassName());
        return Robolectric.buildActivity(OneMileMapActivity.class, map).setup().get();
    }

    @Test
    public void oneMileShowsACircleOfAMileAroundTheLastPlaceOverTheDimmedPage() {
        StandIn.deviceAt(40.0, -73.0);
        MainActivity main = MainActivityTest.openMain();
        OneMileMapActivity map = mapFromOneMileItem(main);
        assertEquals(0.5f, main.findViewById(R.id.pager).getAlpha(), 0);

        MapView mapView = (MapView) map.findViewById(R.id.map);
        assertEquals(mapView.getHeight(), Math.min(mapView.getWidth(), main.getResources().getDisplayMetrics().widthPixels));
        GoogleMap googleMap = mapView.getMap();
        assertEquals(40.0, googleMap.getCameraPosition().target.latitude, 0);
        assertEquals(-73.0, googleMap.getCameraPosition().target.longitude, 0);
        Circle circle = googleMap.getCircles().get(0);
        assertEquals(1609, circle.getRadius(), 0);
        assertEquals(40.0, circle.getCenter().latitude, 0);
        assertEquals(-73.0, circle.getCenter().longitude, 0);

        shadowOf(main).receiveResult(map.getIntent(), Activity.RESULT_CANCELED, null);
        assertEquals(1f, main.findViewById(R.id.pager).getAlpha(), 0);
    }

    @Test
    public void noKnownPlaceSaysNoLocationFoundAndDrawsNoCircle() {
        OneMileMapActivity map = mapFromOneMileItem(MainActivityTest.openMain());
        assertEquals("No location found", ShadowToast.getTextOfLatestToast());
        assertTrue(((MapView) map.findViewById(R.id.map)).getMap().getCircles().isEmpty());
    }
}
