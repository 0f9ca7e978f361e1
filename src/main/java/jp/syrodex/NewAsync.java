/*
 * Fetches one ad description as JSON on a background thread and hands the result to its
 * FormulaView on the main thread. doInBackground builds a query from the media key, ad spot, uid
 * and encoded user agent, reads the whole response, and stores the creative URL, landing URL,
 * rotation interval and image width in fields. onPostExecute then passes these to showAd. Any
 * failure leaves the defaults in place, and the returned image URL then ends in "null".
 */
package jp.syrodex;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class NewAsync extends AsyncTask<String, Void, String> {
	private String creative_url;
	private String landing_url;
	private String landing;
	private FormulaView formulaView;
	private String mediaKey;
	private String adSpotsID;
	private String uid;
	/**
	 * Fallback rotation interval in seconds and image width in pixels, used when the response
	 * lacks these fields or they are not numbers.
	 */
	private final int ACCESS_INTERVAL = 10;
	private final int IMAGE_WIDTH = 640;
	private int i_rotation_interval = ACCESS_INTERVAL;
	private int i_image_width = IMAGE_WIDTH;
	private String userAgentStringEncoded;
	
	public NewAsync(FormulaView formulaView, String mediaKey, String adSpotsID, String uid, String userAgentStringEncoded) {
		this.formulaView = formulaView;
		this.mediaKey = mediaKey;
		this.adSpotsID = adSpotsID;
		this.uid = uid;
		this.userAgentStringEncoded = userAgentStringEncoded;
	}
	
	@Override
    protected String doInBackground(String... params) {
		// The server base can be overridden with the syrodex.server system property.
		String JSON_URL = System.getProperty("syrodex.server", "https://ads-api.example") + "/sv1/apimps.php?sak=" + mediaKey + "&asid=" + adSpotsID + "&tsid=1&atid=1&uid=" + uid + "&ua=" + userAgentStringEncoded;
		
		HttpURLConnection http = null;
		InputStream in = null;
		
		try {
			URL json_url = new URL(JSON_URL);
			http = (HttpURLConnection)json_url.openConnection();
			http.setRequestMethod("GET");
			http.connect();
			in = http.getInputStream();
			byte[] line = new byte[1024];
		
			ByteArrayOutputStream src = new ByteArrayOutputStream();
			for(;;) {
				int size = in.read(line);
				
				// read returns -1 at end of stream; a zero-length read also ends the loop.
				if (size <= 0)
					break;
				
				// only the bytes read in this pass are valid; they are decoded once all are in,
				// so a character split between two reads stays whole
				src.write(line, 0, size);
			}
			
			// ByteArrayOutputStream.toString decodes with the platform default charset.
			JSONObject json = new JSONObject(src.toString());
			creative_url = json.getString("creative_url");
			landing_url = json.getString("landing_url");
			landing = "http://"+landing_url;
			
			try {
				// A missing or non-numeric rotation_interval falls back to 10 seconds.
				i_rotation_interval = Integer.parseInt(json.getString("rotation_interval"));
			} catch (Exception e) {
				i_rotation_interval = ACCESS_INTERVAL;
			}
			
			try {
				i_image_width = Integer.parseInt(json.getString("width"));
			} catch (Exception e) {
				i_image_width = IMAGE_WIDTH;
			}
		} catch(Exception e) {
		} finally {
			try {
				if(http!=null) http.disconnect();
				if(in!=null) in.close();
			} catch(Exception e) {}				
		}
		
		return "http://"+creative_url;
    }

    @Override
    protected void onPostExecute(String result) {
    	// This runs on the main thread, which showAd needs because it changes the view.
    	formulaView.showAd(result, i_image_width, i_rotation_interval, landing);
    }
}
