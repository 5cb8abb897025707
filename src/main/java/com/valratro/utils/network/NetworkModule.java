/*
 * Guice bindings for the network classes: the named consumer key and secret strings injected into
 * OAuthConsumer, and DefaultHttpClient as the HttpClient.
 */
package com.valratro.utils.network;

import com.google.inject.AbstractModule;
import com.google.inject.name.Names;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

public class NetworkModule extends AbstractModule {

	@Override
	protected void configure() {
		bind(String.class).annotatedWith(Names.named("consumerKey")).toInstance("key");
		bind(String.class).annotatedWith(Names.named("consumerSecret")).toInstance("secret");
		
		bind(HttpClient.class).to(DefaultHttpClient.class);
	}
}
