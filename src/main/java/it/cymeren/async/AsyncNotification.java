/*
 * Callbacks a background task calls when it starts, reports progress, ends with a response, or
 * aborts.
 */
package it.cymeren.async;

import it.cymeren.omniaapp.model.HttpServerResponse;

public interface AsyncNotification<T> {
	
	public void onTaskStarted();
	public void onTaskUpdate(Integer ... progress);
	public void onTaskEnded(HttpServerResponse httpServerResponse);
	public void onTaskAborted();	
	
}
