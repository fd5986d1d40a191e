package com.galvitor.popcorn.utils;

import android.os.AsyncTask;

/**
 * Runs one function on a worker thread, then another on the UI thread.
 */
public class MtThread extends AsyncTask<VoidFunction, Integer, Long> {
	VoidFunction	mUIFunction;

	@Override
	protected Long doInBackground(VoidFunction... params) {
		int count = params.length;
		// expects two functions: the background work and the UI callback
		assert (count == 2);

		VoidFunction f = params[0];
		f.Function();
		// Read by onPostExecute. Passing only one function throws here, after the work has already
		// run.
		mUIFunction = params[1];

		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		return;
	}

	// runs the UI callback on the UI thread once the background work is done
	@Override
	protected void onPostExecute(Long result) {
		mUIFunction.Function();
		return;
	}
}
