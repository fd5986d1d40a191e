package com.galvitor.popcorn;

/**
 * The one-mile map for devices below Honeycomb; the screen is the same.
 */
public class OneMileMapGBActivity extends OneMileMapActivity {
}
