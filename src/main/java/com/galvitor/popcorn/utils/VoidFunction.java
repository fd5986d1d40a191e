package com.galvitor.popcorn.utils;

// A function with no parameters and no result, used by MtThread.

public interface VoidFunction {
	/**
	 * MtThread calls this on both the worker and UI threads.
	 */
	public void Function();
}
