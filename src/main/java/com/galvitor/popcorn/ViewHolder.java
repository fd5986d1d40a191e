/*
 * Holds one row's child views so recycled rows skip repeated view lookups.
 */
package com.galvitor.popcorn;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ViewHolder {
    RelativeLayout popRow;
    ImageView popFlag;
    TextView popUserName;
    TextView popDuration;
    TextView popContent;
    ImageView popImage;
}
