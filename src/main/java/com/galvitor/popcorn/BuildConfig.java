package com.galvitor.popcorn;

public final class BuildConfig {
	/** Whether or not the package is built as debug. */
	public static final boolean DEBUG = true;
}
