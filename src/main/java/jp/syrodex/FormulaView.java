/*
 * A WebView that shows a rotating image ad. On construction, main reads the stored uid from the
 * local database, captures and URL-encodes the default WebView user agent, and prepares a
 * NewAsync. start then runs a background thread that, once per rotation interval, posts a fresh
 * NewAsync to the main thread. Each NewAsync fetches ad data and calls back into showAd, which
 * loads the image, stores the next interval and the landing URL, and sets a touch listener that
 * opens that URL. shutdownRequested is the shared flag: start sets it, stop clears it, and the
 * loop runs while it is true.
 */
package jp.syrodex;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class FormulaView extends WebView {
	private String mediaKey;
	private String adSpotsID;
	private String uid;
	/**
	 * Seconds between ad fetches. showAd writes it on the main thread and the rotation thread
	 * reads it, hence volatile; zero or less ends rotation.
	 */
	private volatile int i_rotation_interval = 10;
	private String landing;
	private NewAsync asyncLoader;
	private Context context;
	private String userAgentString;
	private String userAgentStringEncoded;
	
	/**
	 * Despite its name, this is true while rotation runs and false when it should stop.
	 */
	public volatile boolean shutdownRequested = false;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	
	public FormulaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		mediaKey = attrs.getAttributeValue(null, "mediaKey");
		adSpotsID = attrs.getAttributeValue(null, "adSpotsID");
		main();
	}
	
	public FormulaView(Context context, String mediaKey, int adSpotsID) {
		super(context);
		this.context = context;
		this.mediaKey = mediaKey;
		this.adSpotsID = adSpotsID+"";
		main();
	}
	
	private void main() {
		DatabaseHelper helper = new DatabaseHelper(context);
		SQLiteDatabase db = helper.getReadableDatabase();

		// Reads only the first row of the data table; the column name comes from DatabaseHelper.
		Cursor c = db.query("data", new String[] { helper.getUidName() }, null, null, null, null, null);
		c.moveToFirst();
		uid = c.getString(0);
		c.close();
		db.close();
		
		// This WebView exists only to read the default user agent string.
		WebView webView = new WebView(context);
		WebSettings webSettings = webView.getSettings();
		userAgentString = webSettings.getUserAgentString();
		// The raw user agent is kept if UTF-8 encoding throws.
		userAgentStringEncoded = userAgentString;
		try {
			userAgentStringEncoded = URLEncoder.encode(userAgentString, "UTF-8");
		} catch (UnsupportedEncodingException ee) {
			ee.printStackTrace();
		}
		
		setBackgroundColor(Color.TRANSPARENT);
		
		// Fetching begins only once start is called, and start creates its own NewAsync for each
		// cycle.
		asyncLoader = new NewAsync(this, this.mediaKey, this.adSpotsID, this.uid, userAgentStringEncoded);
	}
	
	public void start() {
		// A second start call while the flag is true does nothing, so only one rotation thread is
		// launched.
		if(!shutdownRequested && i_rotation_interval > 0) {
			shutdownRequested = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					while(shutdownRequested) {
						// An AsyncTask is started on the UI thread.
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								// An AsyncTask instance can execute only once, so each cycle needs
								// a new NewAsync.
								asyncLoader = new NewAsync(FormulaView.this, mediaKey, adSpotsID, uid, userAgentStringEncoded);
								asyncLoader.execute();
							}
						});
		    			
		    			try {
		    				if(i_rotation_interval > 0) {
		    					// The interval is re-read every cycle, so the value from the
		    					// latest showAd applies to the next sleep; for example, 10 gives
		    					// 10000 ms.
		    					Thread.sleep(i_rotation_interval * 1000);
		    				} else {
		    					// A non-positive interval from the server ends the loop after this
		    					// fetch.
		    					shutdownRequested = false;
		    				}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
		}
	}
	
	public void stop() {
		shutdownRequested = false;
	}

	public void showAd(String imageUrl, int i_image_width, int i_rotation_interval, String landing_p) {
		float scale = 1;
		if(i_image_width > 0) {
			// This is integer arithmetic: a 300-pixel-wide view with a 640-pixel image gives 30000
			// / 640 = 46, so the page starts at 46 percent.
			scale = (getWidth() * 100) / i_image_width;
		}
		
		setInitialScale((int)scale);
		if(!imageUrl.equals("http://null")) {
			loadUrl(imageUrl);
		}
		this.i_rotation_interval = i_rotation_interval;
		this.landing = landing_p;
		
		getSettings().setBuiltInZoomControls(true);
		getSettings().setUseWideViewPort(true);
		setVerticalScrollbarOverlay(true);
		setHorizontalScrollbarOverlay(true);
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		
		setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only a finger-up inside the view bounds opens the landing URL. Every other event
				// returns true and is consumed by this listener.
				if(event.getAction() == MotionEvent.ACTION_UP) {
					if(0 < event.getX() && event.getX() < getWidth() && 0 < event.getY() && event.getY() < getHeight()) {
						try {
							Uri uri = Uri.parse(landing);
							Intent i = new Intent(Intent.ACTION_VIEW, uri);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(i);
						} catch(Exception e) {}
					}
					return false;
				}
				return true;
			}
		});
	}
}
