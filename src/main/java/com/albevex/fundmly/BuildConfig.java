package com.albevex.fundmly;

public final class BuildConfig {
	public static final String APPLICATION_ID = "com.albevex.fundmly";
	public static final String BUILD_TYPE = "release";
	public static final boolean DEBUG = false;

	public static final String FLAVOR = "channel";
	public static final int VERSION_CODE = 1152;
	public static final String VERSION_NAME = "1.1.52";
}
