/*
 * Banner container that fetches a JSON ad for its adId and shows it in a child BannerAdView.
 * Attaching to a window starts a load through AdLoadTask and schedules the reloader.
 * prepareRequest builds adRequest and fetchAdResponse downloads it. requestAd checks and applies
 * adResponse, and displayAd shows or hides the banner. adRequest and adResponse carry the state
 * between these steps.
 */
package jp.sylezo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.brarodor.AdCallback;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONException;

/**
 * The banner view an app adds, from code or from a layout file with the attribute adId. Once
 * attached to a window it loads its ad, and loads again every REFRESH_INTERVAL milliseconds.
 */
public class ADResultView extends RelativeLayout
{
	/** The system property that holds the ad server's address. */
	public static final String SERVER_PROPERTY = "sylezo.server";
	static final long REFRESH_INTERVAL = 30000L;

	private final String adId;
	private final BannerAdView banner;
	private final AdReloader reloader;
	String adRequest;
	String adResponse;
	AdCallback listener;
	int callbackCount;
	/**
	 * Set when a reload is queued, so scheduleRefresh never queues a second one while it is set.
	 */
	boolean refreshPending;

	public ADResultView(Context context, String adId)
	{
		super(context);
		this.adId = adId;
		banner = new BannerAdView(context);
		reloader = new AdReloader(this);
		addView(banner);
	}

	public ADResultView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Read with no namespace, so the layout file writes it as a plain adId attribute.
		adId = attrs.getAttributeValue(null, "adId");
		banner = new BannerAdView(context);
		reloader = new AdReloader(this);
		addView(banner);
	}

	public final void setListener(AdCallback listener)
	{
		this.listener = listener;
	}

	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		refresh();
		scheduleRefresh(true, reloader);
	}

	final void prepareRequest()
	{
		// For adId A1 in portrait this is "/sylezo/ad/A1.json?orientation=portrait" under the
		// configured server; the orientation is the banner's, fixed when the banner was created.
		adRequest = System.getProperty(SERVER_PROPERTY, "https://ad.sylezo.example") + "/sylezo/ad/" + adId + ".json?orientation=" + banner.orientation;
	}

	// False when the answer is missing or unreadable; an empty answer counts as received.
	final Boolean requestAd(String request)
	{
		new AdDataLoader(this).run();
		if(adResponse == null)
			return false;
		// A blank answer is not JSON, so it is accepted here without parsing.
		if(isEmptyAd())
			return true;
		try
		{
			// Size and animation come from the answer before the content loads, so loadContent
			// sees them.
			banner.parseResponse(adResponse);
		}
		catch(JSONException e)
		{
			return false;
		}
		banner.loadContent();
		return true;
	}

	// The answer's body, or null when the request fails.
	final String fetchAdResponse()
	{
		try
		{
			HttpURLConnection connection = (HttpURLConnection)new URL(adRequest).openConnection();
			InputStream in = connection.getInputStream();
			Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
			// The \A delimiter reads the whole body as one token; an empty body becomes "".
			String body = scanner.hasNext() ? scanner.next() : "";
			scanner.close();
			connection.disconnect();
			return body;
		}
		catch(IOException e)
		{
			return null;
		}
	}

	// The server answers with an empty body when it has no ad.
	final boolean isEmptyAd()
	{
		return adResponse.trim().length() == 0;
	}

	final void displayAd()
	{
		// GONE rather than invisible, so an empty answer takes no room in the layout.
		if(isEmptyAd())
			banner.setVisibility(View.GONE);
		else
			banner.showContent();
	}

	final void refresh()
	{
		new AdLoadTask(this).execute();
	}

	final void scheduleRefresh(boolean schedule, Runnable runnable)
	{
		if(schedule && !refreshPending)
		{
			refreshPending = true;
			postDelayed(runnable, REFRESH_INTERVAL);
		}
	}
}
