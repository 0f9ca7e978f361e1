/*
 * Callbacks reporting whether an ad load failed, succeeded or came back empty.
 */
package com.brarodor;

public interface AdCallback {
	public void didFailToReceiveAdWithError();
	public void didReceiveAd();
	public void didReceiveEmptyAd();
}
