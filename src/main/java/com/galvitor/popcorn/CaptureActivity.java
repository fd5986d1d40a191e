/*
 * Creates an empty MediaStore image row, asks the camera app to write a photo into it, and on
 * return loads that photo into MessagingFragment as a small inline thumbnail in its edit field
 * plus a larger bitmap, then finishes. The row's uri is saved across recreation so the result can
 * still be read, and it is deleted when the capture does not return RESULT_OK.
 */
package com.galvitor.popcorn;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.widget.Toast;

public class CaptureActivity extends Activity {
	
	/**
	 * Matched in onActivityResult so only this camera request is handled.
	 */
	private static final int CAMERA_REQUEST = 1888; 
	
	public static Bitmap imageBitmap;
	
	/**
	 * Uri of the row the camera writes into; set in onCreate or restored from saved state, then
	 * read in onActivityResult.
	 */
	private Uri mCapturedImageURI ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Recreated while the camera was in front: the camera is already writing to the saved uri.
		if (savedInstanceState != null) {
			mCapturedImageURI = savedInstanceState.getParcelable("capturedImageURI");
			return;
		}
		String fileName="popcorntemp.jpg";
		ContentValues values= new ContentValues();
		values.put(MediaStore.Images.Media.TITLE,fileName);
		// The new row holds only a title; the camera fills its image through EXTRA_OUTPUT.
		mCapturedImageURI=getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,values);
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,mCapturedImageURI);
		startActivityForResult(cameraIntent, CAMERA_REQUEST);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("capturedImageURI", mCapturedImageURI);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {  
			try {
				 // The photo is read back from the row, not from data, because with EXTRA_OUTPUT
				 // the result intent need not carry the image.
				 Bitmap photo = MediaStore.Images.Media.getBitmap(getContentResolver(), mCapturedImageURI);
				 if(photo!=null) {
					 // Two spaces so the span covers only index 0 and text typed after it follows
					 // the image.
					 SpannableString ss = new SpannableString("  ");  
					 Drawable d = new BitmapDrawable(getScaledBitmap(photo, 80));  
					 // Bounds are forced to 70x70, so the drawn thumbnail has a fixed size
					 // whatever the photo's aspect ratio.
					 d.setBounds(0, 0, 70, 70);  
					 ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
					 ss.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);  
					 MessagingFragment.editMessage.setText(ss);
					 MessagingFragment.capturedBitmap = getScaledBitmap(photo, 400);
				 } else{
					 Toast.makeText(CaptureActivity.this, "Capture problem!!! Take a picture again.", Toast.LENGTH_SHORT).show();
				 }			  
		      } catch(Error e) { 
		    	  Toast.makeText(CaptureActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
		      } catch (Exception e) {
		    	  Toast.makeText(CaptureActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
		      }  
		  } else if (requestCode == CAMERA_REQUEST && mCapturedImageURI != null) {
			  // A cancelled capture leaves the empty MediaStore row behind unless it is deleted.
			  getContentResolver().delete(mCapturedImageURI, null, null);
		  }
		 // Runs on every result, so this activity lives for exactly one capture.
		 finish();          
		}
	
	// Scales the bitmap so that it fits within size x size, keeping its aspect ratio
	private Bitmap getScaledBitmap(Bitmap bitmap, int size)
	{
		float scale = 0; 
		float scaleY = (float)size/bitmap.getHeight();
		float scaleX = (float)size/bitmap.getWidth();
		// The smaller factor wins so the longer side lands on size; a 1600x1200 photo with size 80
		// gives scaleX 0.05 and scaleY about 0.067, so 0.05 is used and the result is 80x60.
		if(scaleY > scaleX) scale = scaleX;
		else scale = scaleY;
		
		return Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth()*scale), (int)(bitmap.getHeight()*scale), false);
	}

}
