/*
 * Sends form parameters to a URL as a UTF-8 POST and turns the response body into a JSONObject. A
 * failure to read or parse the body does not throw; it returns an object whose "er" field is
 * "1000", so callers see failure only through that key.
 */
package library;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

class JSONParser {

	// constructor
	public JSONParser() {

	}

	/**
	 * Blocks the calling thread for the whole request; the connect and read timeouts below are
	 * 5000 ms each.
	 */
	public JSONObject getJSONFromUrl(String url,
			List<NameValuePair> params) { 
		InputStream is = null;
		JSONObject jObj = null;
		String json = "";
		// Making HTTP request
		try {
			HttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is established.
			int timeoutConnection = 5000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 5000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			is = httpEntity.getContent();
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		
		// If the request failed, is is still null and building the reader throws, so network
		// errors also end in the "er" object.
		try {
			// Bytes are decoded as UTF-8, through an 8-char buffer.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				// Each line gets a trailing newline, which the JSON parser skips as whitespace.
				sb.append(line + "\n");
			}
			// The stream is closed only when reading succeeds.
			is.close();
			json = sb.toString(); 
		} catch (Exception e) {
			JSONObject obj = new JSONObject();
			try {
				obj.put("er", "1000");
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			return obj;
		}

		// try parse the string to a JSON object
		try {
			// The body must be a JSON object; an array or plain text falls into the catch and
			// yields the error object.
			jObj = new JSONObject(json);
		} catch (JSONException e) {
			JSONObject obj = new JSONObject();
			try {
				obj.put("er", "1000");
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			return obj;
		}

		// return JSON object
		return jObj;

	}
}
