/*
 * OAuth consumer built on the signpost library, with its key, secret and HttpClient injected by
 * Guice through the constructor; HttpHelper calls its sign method for every request.
 * getTimestampFromServer fetches the server's time as JSON and turns it into Unix seconds.
 * generateTimestamp only delegates to the library's own timestamp.
 */
package com.valratro.utils.network;

import com.valratro.utils.network.exceptions.ServiceCommunicationException;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

import roboguice.util.Ln;

public class OAuthConsumer extends CommonsHttpOAuthConsumer {

	/**
	 * The pattern ends in Z, which parses a zone written either as "+0200" or as "GMT+02:00".
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
	private HttpClient client;
	
	@Inject
	OAuthConsumer(HttpClient client, @Named("consumerKey")String consumerKey, @Named("consumerSecret")String consumerSecret) {
		super(consumerKey, consumerSecret);
		
		this.client = client;
		
		Ln.v("OAuthConsumer() - constructed");
	}
	
	private String getTimestampFromServer() throws ServiceCommunicationException {
		Ln.v("getTimestampFromServer() - start");

		String timestamp;

		// TODO 增加服务器地址，去获取timestamp
		HttpGet httpGet = new HttpGet("");
		httpGet.setHeader("Accept", "application/json");

		try {
			// execute and receive response if any
			HttpResponse httpResponse = client.execute(httpGet);

			// check return code
			StatusLine statusLine = httpResponse.getStatusLine();
			// Any status other than 200 is reported as a ServiceCommunicationException without
			// reading the body.
			int statusCode = statusLine.getStatusCode();
			if (statusCode != HttpStatus.SC_OK) {
				throw new ServiceCommunicationException("Getting timestamp failed, server returned status: " + statusCode);
			}

			// read content from received response
			BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
			StringBuilder builder = new StringBuilder();
			for (String line = null; (line = reader.readLine()) != null;) {
				builder.append(line);
			}
			String response = builder.toString();
			Ln.d("response: %s", response);
			
			// make the zone offset parsable by the date format
			String brokenTime = new JSONObject(response).getString("time");
			// Turns an offset like "+02:00" into "GMT+02:00" so the Z field can parse it; only "+"
			// is rewritten, so negative offsets stay unchanged.
			String fixedTime = brokenTime.replace("+", "GMT+");
			
			// reformat timestamp
			Date date = dateFormat.parse(fixedTime);
			// Milliseconds become seconds by integer division, which truncates: 1500 ms gives "1".
			timestamp = String.valueOf(date.getTime() / 1000);
		} catch (ServiceCommunicationException sce) {
			// rethrow exception - no need to log and then wrap it
			throw sce;
		} catch (Exception e) {
			Ln.e(e, "getTimestampFromServer failed");
			// JSON, parse and I/O errors are all wrapped, with their cause, in the same checked
			// exception type.
			throw new ServiceCommunicationException("Getting timestamp failed", e);
		}

		Ln.v("getTimestampFromServer() - end");
		return timestamp;
	}

	
	
	@Override
	protected String generateTimestamp() {
		return super.generateTimestamp();
	}
}
