/*
 * Callbacks a download task uses to report success with a value, or failure.
 */
package com.quiz.commons;

public interface DownloadCompleteListener {
	public void callback(String value);
	public void callback(int value);
	public void Downloadfailed();
}
