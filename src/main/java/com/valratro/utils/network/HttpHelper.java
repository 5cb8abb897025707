/*
 * Sends OAuth-signed HTTP requests (GET, POST, PUT, DELETE with or without a body, and multipart
 * file upload) through one shared DefaultHttpClient, and reads responses back as text or bytes.
 * Each execute method builds its request, attaches a UTF-8 JSON body where it takes one, signs it
 * through signRequest and hands it to execute, all inside a block synchronized on a static lock.
 * execute releases the previous response's entity before sending, so a caller must finish reading
 * a response before the next request goes through this helper. Failures while building, signing or
 * sending are logged and rethrown as RuntimeException.
 */
package com.valratro.utils.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.MimeTypeMap;

import com.valratro.aqa.MyApplication;
import com.valratro.aqa.ui.utils.BitmapResizer;
import com.valratro.utils.network.exceptions.ServiceCommunicationException;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.zip.GZIPInputStream;

import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;

import roboguice.util.Ln;

@Singleton
public class HttpHelper {
	/**
	 * The one client that sends every request; access to it is serialized through httpClientLock.
	 */
	private DefaultHttpClient client = new DefaultHttpClient();

	/**
	 * Response of the most recent request, kept only so execute can consume its entity before
	 * sending the next one.
	 */
	private HttpResponse lastResponse;

	@Inject
	OAuthConsumer authConsumer;

	/**
	 * Content type set on every JSON body sent by the POST, PUT and DELETE-with-body methods.
	 */
	private static final String CONTENT_TYPE = "application/json; charset=UTF-8";

	/**
	 * Static, so requests are serialized across every HttpHelper instance, not only within one.
	 */
	private static Object httpClientLock = new Object();

	/**
	 * Returns true when the active network is connected or connecting and false when no network is
	 * active; it reaches the system service through the MyApplication singleton.
	 */
	public static boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null ? activeNetworkInfo.isConnectedOrConnecting() : false;
	}

	/**
	 * Sets the consumer's token pair and adds the OAuth signature to the request; each execute
	 * method calls it after the body and Accept header are set and just before execute.
	 */
	private void signRequest(HttpRequestBase httpRequest) throws OAuthExpectationFailedException, OAuthMessageSignerException,
			OAuthCommunicationException, ServiceCommunicationException {
		authConsumer.setTokenWithSecret("", "");
		authConsumer.sign(httpRequest);
	}

	/**
	 * 线程安全
	 * 
	 * @param url
	 * @param requestParameters
	 * @return
	 */
	public HttpResponse executePostRequest(String url, String requestParameters) {
		// The lock covers building, signing and sending, so lastResponse and the client only ever
		// see one request at a time.
		synchronized (httpClientLock) {
			Ln.v("executePostRequest([%s], [%s]) - start", url, requestParameters);

			// instantiate temporary entity
			HttpPost httpPost = new HttpPost(url);
			StringEntity se;
			try {
				se = new StringEntity(requestParameters, "UTF-8");
				se.setContentType(new BasicHeader("Content-Type", CONTENT_TYPE));
			} catch (Exception e) {
				Ln.e(e, "converting JSON string to string entity failed");
				throw new RuntimeException(e);
			}
			httpPost.setEntity(se);

			// sign request with OAuth
			try {
				signRequest(httpPost);
			} catch (Exception e) {
				Ln.e(e, "httpRequest signing failed");
				throw new RuntimeException(e);
			}

			// execute http request
			try {
				// The returned response's body is still unread; read it with getResponseContent or
				// getBinaryResponseContent before another request is made, or execute consumes it.
				HttpResponse response = execute(httpPost);
				Ln.v("executePostRequest() - end");
				return (response);
			} catch (Exception e) {
				Ln.v(e, "httpRequest execution failed");
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Same steps and failure handling as executePostRequest, but with a PUT request.
	 */
	public HttpResponse executePutRequest(String url, String requestParameters) {
		synchronized (httpClientLock) {
			Ln.v("executePostRequest([%s], [%s]) - start", url, requestParameters);

			// instantiate temporary entity
			HttpPut httpPut = new HttpPut(url);
			StringEntity se;
			try {
				se = new StringEntity(requestParameters, "UTF-8");
				se.setContentType(new BasicHeader("Content-Type", CONTENT_TYPE));
			} catch (Exception e) {
				Ln.e(e, "converting JSON string to string entity failed");
				throw new RuntimeException(e);
			}
			httpPut.setEntity(se);

			// sign request with OAuth
			try {
				signRequest(httpPut);
			} catch (Exception e) {
				Ln.e(e, "httpRequest signing failed");
				throw new RuntimeException(e);
			}

			// execute http request
			try {
				HttpResponse response = execute(httpPut);
				Ln.v("executePostRequest([%s], [%s]) - end", url, requestParameters);
				return (response);
			} catch (Exception e) {
				Ln.e(e, "httpRequest execution failed");
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * 线程安全
	 * 
	 * @param url
	 * @return
	 */
	public HttpResponse executeGetRequest(String url) {
		synchronized (httpClientLock) {
			Ln.v("executeGetRequest([%s]) - start", url);
			HttpGet httpGet = new HttpGet(url);
			// Asks the server for a JSON response; GET carries no body, so no content type is set.
			httpGet.setHeader("Accept", "application/json");

			// sign request with OAuth
			try {
				signRequest(httpGet);
			} catch (Exception e) {
				Ln.e(e, "httpRequest signing failed");
				throw new RuntimeException(e);
			}

			// execute http request
			try {
				HttpResponse response = execute(httpGet);
				Ln.v("executeGetRequest([%s]) - end", url);
				return response;
			} catch (Exception e) {
				Ln.e(e, "httpRequest execution failed: " + e);
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * 线程安全
	 * 
	 * @param url
	 * @param filePath
	 * @return
	 */
	public HttpResponse executeUploadRequest(String url, String filePath) {
		// JPEG and PNG files are resized and re-encoded in memory before upload; any other file is
		// streamed unchanged from disk.
		synchronized (httpClientLock) {
			Ln.d("executeUploadRequest([%s], [%s]) - start", url, filePath);
			HttpPost httpPost = new HttpPost(url);
			String fileName;
			File file = null;
			File compressedFile = null;

			// prepare original file for sending
			file = new File(filePath);
			fileName = file.getName();

			// The type comes only from the path's extension, so a JPEG saved under a .png name is
			// re-encoded as PNG.
			String mimeType = getMimeType(filePath);
			MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			// we support images in jpg or png format
			if (mimeType.equals("image/jpeg") || mimeType.equals("image/png")) {
				Bitmap.CompressFormat compressFormat = null;
				if (mimeType.equals("image/jpeg")) {
					compressFormat = Bitmap.CompressFormat.JPEG;
				} else {
					compressFormat = Bitmap.CompressFormat.PNG;
				}

				// resize image
				BitmapResizer bitmapResizer = new BitmapResizer(MyApplication.getInstance().getResources());
				Bitmap compressedImage = bitmapResizer.resizeImage(filePath, 0);

				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// Quality 100 keeps JPEG loss minimal; for PNG, a lossless format, the quality
				// value is ignored.
				compressedImage.compress(compressFormat, 100, bos);
				// The re-encoded bytes still carry the original file name, so the server sees the
				// same name as for an unchanged upload.
				ByteArrayBody data = new ByteArrayBody(bos.toByteArray(), mimeType, fileName);
				multipartEntity.addPart("file", data);
			} else {
				// other file types are sent unchanged
				FileBody fileBody = new FileBody(file, mimeType);
				multipartEntity.addPart("file", fileBody);
			}

			// add file name
			try {
				// The name is also sent as its own text part, besides the file part's file name.
				multipartEntity.addPart("fileName", new StringBody(fileName, Charset.forName("UTF-8")));
			} catch (Exception e) {
				Ln.e(e, "adding file name failed");
				throw new RuntimeException(e);
			}

			httpPost.setEntity(multipartEntity);

			// sign request with OAuth
			try {
				signRequest(httpPost);
			} catch (Exception e) {
				Ln.e(e, "httpRequest signing failed");
				throw new RuntimeException(e);
			}

			// execute http request
			try {
				HttpResponse httpResponse = execute(httpPost);
				if (compressedFile != null) {
					compressedFile.delete();
				}
				Ln.d("executeUploadRequest([%s], [%s]) - end", url, filePath);
				return httpResponse;
			} catch (Exception e) {
				Ln.e(e, "httpRequest execution failed");
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * 获得mimeType
	 * 
	 * @param url
	 * @return
	 */
	public static String getMimeType(String url) {
		// Takes the text after the last dot, lowercased, and looks it up in the platform MIME map.
		// Example: "/sdcard/Photo.JPG" gives "jpg" and "image/jpeg". A path with no dot gives
		// lastIndexOf -1, so the substring starts at 0 and the whole path is looked up, which
		// usually finds nothing and leaves "application/octet-stream".
		Ln.d("getMimeType([url: %s]) - start", url);
		String type = "application/octet-stream";
		String extension = url.substring(url.lastIndexOf(".") + 1).toLowerCase();

		if (extension != null) {
			String mappedType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
			// unknown extensions keep the default type
			if (mappedType != null) {
				type = mappedType;
			}
		}

		Ln.d("getMimeType() - stop: " + type);
		return type;
	}

	/**
	 * 线程安全
	 * 
	 * @param url
	 * @return
	 */
	public HttpResponse executeDeleteRequest(String url) {
		// DELETE without a body, otherwise following the same sign-then-execute path as the other
		// methods.
		synchronized (httpClientLock) {
			Ln.d("executeDeleteRequest([%s]) - start", url);
			HttpDelete request = new HttpDelete(url);
			request.setHeader("Accept", "application/json");

			try {
				signRequest(request);
			} catch (Exception e) {
				Ln.e(e, "httpRequest signing failed");
				throw new RuntimeException(e);
			}

			// execute http request
			try {
				Ln.d("executeDeleteRequest([%s]) - end", url);
				return execute(request);
			} catch (Exception e) {
				Ln.e(e, "httpRequest execution failed");
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * 线程安全
	 * 
	 * @param url
	 * @param requestParameters
	 * @return
	 */
	public HttpResponse executeDeleteRequest(String url, String requestParameters) {
		synchronized (httpClientLock) {
			Ln.d("executeDeleteRequest([%s]) - start", url);
			// Plain HttpDelete cannot hold an entity, so this request type is used because it
			// accepts one through setEntity.
			HttpDeleteWithBody request = new HttpDeleteWithBody(url);
			request.setHeader("Accept", "application/json");

			StringEntity se;
			try {
				se = new StringEntity(requestParameters, "UTF-8");
				se.setContentType(new BasicHeader("Content-Type", CONTENT_TYPE));
			} catch (Exception e) {
				Ln.e(e, "converting JSON string to string entity failed");
				throw new RuntimeException(e);
			}
			request.setEntity(se);

			// sign request with OAuth
			try {
				signRequest(request);
			} catch (Exception e) {
				Ln.e(e, "httpRequest signing failed");
				throw new RuntimeException(e);
			}

			// execute http request
			try {
				Ln.d("executeDeleteRequest([%s]) - end", url);
				return execute(request);
			} catch (Exception e) {
				Ln.e(e, "httpRequest execution failed");
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Executes the request on the one client connection. Callers leave unread the bodies of the
	 * statuses they don't read, so the previous response is released first.
	 */
	private HttpResponse execute(HttpUriRequest request) throws IOException {
		// consumeQuietly reads and closes the remaining content and ignores I/O errors, so the
		// body of the previous response can no longer be read after this call.
		if (lastResponse != null) {
			EntityUtils.consumeQuietly(lastResponse.getEntity());
		}
		// Stores the new response before returning it, so the next call can release it.
		return lastResponse = client.execute(request);
	}

	/**
	 * Returns the whole body as text, or null when the response has no entity. Lines are read one
	 * at a time and each gets a "\n" appended, so a body "a\r\nb" comes back as "a\nb\n". Bytes
	 * are decoded with the platform default charset, because the reader is built without one.
	 */
	public String getResponseContent(HttpResponse httpResponse) {
		Ln.v("getResponseContent([]) - start");
		String content = null;

		// get content
		HttpEntity entity = httpResponse.getEntity();
		if (entity != null) {
			try {
				// Create a stream from the entity
				InputStream instream = entity.getContent();

				// Check if input is gzip-encoded and unzip it accordingly
				Header contentEncoding = httpResponse.getFirstHeader("Content-Encoding");
				// Decompresses only when the server declares gzip, compared case-insensitively;
				// any other encoding is read as is.
				if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
					instream = new GZIPInputStream(instream);
				}

				// Create a reader for the decoded stream
				BufferedReader reader = new BufferedReader(new InputStreamReader(instream));

				// Store the received data in a string
				StringBuilder sbResponse = new StringBuilder();
				String currentLine;
				while ((currentLine = reader.readLine()) != null) {
					sbResponse.append(currentLine + "\n");
				}
				content = sbResponse.toString();
			} catch (IOException ioe) {
				Ln.e(ioe, "getting content from response failed");
				throw new RuntimeException(ioe);
			}
		}

		Ln.v("getResponseContent([]) - end");
		return content;
	}

	/**
	 * 下载文件
	 * 
	 * @param httpResponse
	 * @return
	 */
	public byte[] getBinaryResponseContent(HttpResponse httpResponse) {
		// Returns the entire body as bytes, or null when the response has no entity; an I/O
		// failure is rethrown as RuntimeException.
		Ln.v("getBinaryResponseContent() - start");
		byte[] content = null;
		// get content
		HttpEntity entity = httpResponse.getEntity();
		if (entity != null) {
			try {
				content = EntityUtils.toByteArray(entity);
			} catch (IOException ioe) {
				Ln.e(ioe, "getting content from response failed");
				throw new RuntimeException(ioe);
			}
		}
		Ln.v("getBinaryResponseContent() - stop");
		return content;
	}

}
