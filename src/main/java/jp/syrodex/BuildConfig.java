package jp.syrodex;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
