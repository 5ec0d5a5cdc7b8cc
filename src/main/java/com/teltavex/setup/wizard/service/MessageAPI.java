/*
 * Fetches three newline-separated text lists from a wizard host over HTTP and pairs them line by
 * line into URLUpdateoption entries. It records each title's last seen location in the
 * CHECK_UPDATE_ shared preferences, and a changed location triggers an UPDATE_NOTIFICATION_KODI
 * broadcast. onServer lets a system property send every request to another host, entityOf rejects
 * any non-200 response, and getASCIIContentFromEntity reads the body into a String. Both fetch
 * methods first require isConnected and then replace the shared client field with a new client
 * that has a 30-second connect timeout.
 */
package com.teltavex.setup.wizard.service;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.teltavex.setup.wizard.URLUpdateoption;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class MessageAPI {
	/**
	 * A new client is assigned on every fetch call, so the last call's client is the one held
	 * here.
	 */
	private DefaultHttpClient client;
	private Context ctx;

	public MessageAPI(Context ctx) {
		this.ctx = ctx;
	}

	/**
	 * Returns null when offline or when any of the three requests fails, because the list is only
	 * created after all three bodies are read. Returns an empty list when the options or locations
	 * body is blank.
	 */
	public ArrayList<URLUpdateoption> GetALLINFO() {
		String responseContent;
		ArrayList<URLUpdateoption> arr = null;
		if (isConnected(ctx))
		{
			try {

				HttpContext localContext = new BasicHttpContext();

				// Get info
				HttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
				client = new DefaultHttpClient(httpParams);

				HttpGet request = new HttpGet(
						onServer("https://www.wizard-host.example/app/KodiWizard/wizardoptions.txt"));

				HttpResponse response = client.execute(request, localContext);

				HttpEntity entity = entityOf(response);
				responseContent = getASCIIContentFromEntity(entity);

				request = new HttpGet(
						onServer("https://www.wizard-host.example/app/KodiWizard/wizardlocation.txt"));

				response = client.execute(request, localContext);

				entity = entityOf(response);

				String responseContent2 = getASCIIContentFromEntity(entity);
				
				request = new HttpGet(
						onServer("https://www.wizard-host.example/app/KodiWizard/preview.txt"));

				response = client.execute(request, localContext);

				entity = entityOf(response);

				String responseContent3 = getASCIIContentFromEntity(entity);

				arr = new ArrayList<URLUpdateoption>();
				
				if (responseContent != null && responseContent.trim().length() > 0 && responseContent2 != null && responseContent2.trim().length() > 0) {
					
					String[] optiontab = responseContent.trim().split("\n");
					String[] location = responseContent2.trim().split("\n");
					// The preview body is not blank-checked. A preview list shorter than the
					// options list makes preview[i] throw, and the inner catch then drops that
					// entry.
					String[] preview = responseContent3.trim().split("\n");
					boolean existeUpdate = false;

					for (int i = 0; i < optiontab.length; i++) {

						try{

							// A title with no matching location or preview line throws
							// ArrayIndexOutOfBoundsException here, and continue skips both the
							// entry and its preference bookkeeping.
							arr.add(new URLUpdateoption(optiontab[i].trim(),location[i].trim(),false,preview[i].trim()));
							
						  }catch(Exception e)
						  {
								continue;
						  }
						
						try{
							// Example: a stored A -> x and a fetched A -> X compare equal because
							// the comparison ignores case, so nothing changes. A stored A -> old
							// and a fetched A -> x set existeUpdate and save x. A title seen for
							// the first time is saved without setting the flag.
							if (ctx.getSharedPreferences("CHECK_UPDATE_", Context.MODE_PRIVATE).contains(
									optiontab[i].trim()) == true) {
								if (!ctx.getSharedPreferences("CHECK_UPDATE_",
										Context.MODE_PRIVATE).getString(optiontab[i].trim(), "")
										.trim()
										.equalsIgnoreCase(location[i].trim())) {
									existeUpdate = true;
									ctx.getSharedPreferences("CHECK_UPDATE_",
											Context.MODE_PRIVATE).edit()
											.putString(optiontab[i].trim(),
													location[i].trim())
											.commit();

								}
							} else {
								ctx.getSharedPreferences("CHECK_UPDATE_", Context.MODE_PRIVATE)
										.edit()
										.putString(optiontab[i].trim(),
												location[i].trim()).commit();

							}
						  }catch(Exception e)
						  {
 
						  }
					}
					
					// Sends one broadcast per call, however many titles changed.
					if (existeUpdate == true) {
						ctx.sendBroadcast(new Intent("UPDATE_NOTIFICATION_KODI"));

					}
				}
			} catch (Exception e) {

			}
		}
		return arr;
	}
	
	/**
	 * Returns the whole preview.txt body without splitting it, or an empty string when offline or
	 * on any failure, including a non-200 status.
	 */
	public String getyoutubeURL() {
		if (isConnected(ctx))
		{
			try {

				HttpContext localContext = new BasicHttpContext();

				// Get info
				HttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
				client = new DefaultHttpClient(httpParams);

				HttpGet request = new HttpGet(
						onServer("https://www.wizard-host.example/app/KodiWizard/preview.txt"));

				HttpResponse response = client.execute(request, localContext);

				HttpEntity entity = entityOf(response);
				return getASCIIContentFromEntity(entity);

			} catch (Exception e) {

			}
		}
		return "";
	}

	/**
	 * The address to fetch: with the system property wizard.server set, the same path on that
	 * server; otherwise the address as given.
	 */
	public static String onServer(String address) {
		String server = System.getProperty("wizard.server");
		return server == null ? address : server + address.replaceFirst("^\\w+://[^/]+", "");
	}

	/**
	 * The response's body; an error status fails the request with an IOException.
	 */
	private HttpEntity entityOf(HttpResponse response) throws IOException {
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
			throw new IOException(response.getStatusLine().toString());
		return response.getEntity();
	}

	protected String getASCIIContentFromEntity(HttpEntity entity)
			throws IllegalStateException, IOException {
		// Reads in 4096-byte chunks until read returns -1 or 0 and decodes each chunk with the
		// platform default charset. The finally block closes the stream even if a read throws.
		InputStream in = entity.getContent();
		StringBuffer out = new StringBuffer();
		int n = 1;
		try {
			while (n > 0) {
				byte[] b = new byte[4096];
				n = in.read(b);
				if (n > 0)
					out.append(new String(b, 0, n));
			}
		} finally {
			in.close();
		}
		return out.toString();
	}

	/**
	 * A network that is still connecting counts as connected. Wi-Fi is checked first, then mobile,
	 * then whichever network is active.
	 */
	private boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo wifiNetwork = cm
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiNetwork != null && wifiNetwork.isConnectedOrConnecting()) {
			return true;
		}

		NetworkInfo mobileNetwork = cm
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobileNetwork != null && mobileNetwork.isConnectedOrConnecting()) {
			return true;
		}

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
			return true;
		}

		return false;
	}

}
