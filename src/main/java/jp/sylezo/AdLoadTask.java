/*
 * Asynchronous load for one view: the background step builds the request with prepareRequest
 * before requestAd sends adRequest, and the UI-thread step displays a received ad, then reports an
 * empty ad, a filled ad or a failure to the listener.
 */
package jp.sylezo;

import android.os.AsyncTask;

final class AdLoadTask extends AsyncTask<Void, Void, Boolean>
{
	final ADResultView view;

	AdLoadTask(ADResultView view)
	{
		this.view = view;
	}

	protected final Boolean doInBackground(Void... params)
	{
		view.prepareRequest();
		return view.requestAd(view.adRequest);
	}

	// Notifies the listener only for the first result of this view.
	protected final void onPostExecute(Boolean received)
	{
		if(received)
		{
			view.displayAd();
			if(view.listener != null && view.callbackCount == 0)
			{
				if(view.isEmptyAd())
					view.listener.didReceiveEmptyAd();
				else
					view.listener.didReceiveAd();
				// Once nonzero, callbackCount keeps later loads of this view from calling the
				// listener again.
				view.callbackCount++;
			}
		} else
		if(view.listener != null && view.callbackCount == 0)
		{
			view.listener.didFailToReceiveAdWithError();
			view.callbackCount++;
		}
	}
}
