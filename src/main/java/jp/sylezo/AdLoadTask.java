package jp.sylezo;

import android.os.AsyncTask;

final class AdLoadTask extends AsyncTask
{
	final ADResultView view;

	private AdLoadTask(ADResultView view)
	{
		this.view = view;
	}

	/**
	 * The byte argument is unused and only selects this constructor.
	 */
	AdLoadTask(ADResultView view, byte unused)
	{
		this(view);
	}

	protected final Object doInBackground(Object a_obj[])
	{
		view.prepareRequest();
		return view.requestAd(view.adRequest);
	}

	// Notifies the listener only for the first result of this view.
	protected final void onPostExecute(Object obj)
	{
		// A true background result means an ad was obtained.
		if(((Boolean)obj).booleanValue())
		{
			view.displayAd();
			if(view.listener != null && view.callbackCount == 0)
			{
				if(view.isEmptyAd())
					view.listener.didReceiveEmptyAd();
				else
					view.listener.didReceiveAd();
				// Counting here stops any later result from calling the listener again.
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
