/*
 * Runnable that stores fetchAdResponse's result in the same view's adResponse field.
 */
package jp.sylezo;

final class AdDataLoader implements Runnable
{
	final ADResultView view;

	AdDataLoader(ADResultView view)
	{
		this.view = view;
	}
	
	public final void run()
	{
		view.adResponse = view.fetchAdResponse();

	}
}
