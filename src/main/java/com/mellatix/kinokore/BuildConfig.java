package com.mellatix.kinokore;

public final class BuildConfig
{
	public static final boolean DEBUG = false;
}
