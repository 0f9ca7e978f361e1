/*
 * Runnable that clears refreshPending, refreshes the view, then passes itself to scheduleRefresh.
 */
package jp.sylezo;

final class AdReloader implements Runnable
{
	final ADResultView view;

	AdReloader(ADResultView view)
	{
		this.view = view;
	}
	
	public final void run()
	{
		view.refreshPending = false;
		view.refresh();
		view.scheduleRefresh(true, this);
	}
}
