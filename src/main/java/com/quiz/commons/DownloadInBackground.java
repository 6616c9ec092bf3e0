/*
 * Downloads a URL into a file under the external storage directory on a background thread and
 * reports the outcome to a listener. doInBackground reads its arguments, calls downloadFileSync
 * and, on a false result, sets pkgRoot to "gone". onPostExecute then calls Downloadfailed, or
 * callback with the question ID when one was given. setListener must be called before execute,
 * because onPostExecute uses the listener without a null check.
 */
package com.quiz.commons;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadInBackground extends AsyncTask<String, Integer, String> {
	String destination;
	String source;
	String root;
	String TAG = "ASYNC";
	String adID;
	String adDir;
	DownloadCompleteListener mListener;
	/**
	 * Stays empty on success and becomes "gone" on failure; onPostExecute tests this field, which
	 * holds the same value as its argument.
	 */
	String pkgRoot="";
	/**
	 * Although it is a field, every return path of downloadFileSync assigns it first, so an
	 * earlier call's value never leaks out.
	 */
	boolean rtn = false;
	public String questionID=null;
	public DownloadInBackground(){
		
	}
	public DownloadInBackground (String questionID){
		this.questionID = questionID;
	}

	public void setListener(DownloadCompleteListener listener) {
		this.mListener = listener;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
	}

	@Override
	protected String doInBackground(String... params) {
		// params must hold destination, source URL and root folder in that order; fewer than three
		// throws ArrayIndexOutOfBoundsException on the worker thread.
		destination = params[0];
		source = params[1];
		root = params[2]; // root folder name
		Log.i("quizdev_check","root is "+root+"  source is "+source+"  destination is      "+destination);
		boolean result = downloadFileSync(source, destination, false, root);
		
		Log.i("final_result",""+result);
		if(result==false)
			pkgRoot="gone";
		
		return pkgRoot;
	}

	@Override
	protected void onPostExecute(String result) {
		if (pkgRoot.equals("gone")) {
			Log.e("root", ""+ pkgRoot);
			mListener.Downloadfailed();
		} else {
			
			Log.i(TAG, "Download complete");
			if (this.questionID!=null)
				mListener.callback(this.questionID);
		}
	}

	
	/**
	 * Resolves filename against the external storage directory and returns true if the file
	 * already exists or was written, and false on each caught failure.
	 */
	public boolean downloadFileSync(String urlString, String filename, boolean repeat, String root) {

		int downloadedSize = 0;
		

		File SDCardRoot = Environment.getExternalStorageDirectory();

		File file = new File(SDCardRoot, filename);
		
		Log.d("quizdev_checked","filename   "+filename+"  file address "+file.getAbsolutePath());

		// An existing file counts as success whatever its size, so no request is made.
		if (file.exists()) {
			Log.d(TAG, "File exists - " + filename);
			rtn = true;
		} else {
			try {

				Log.i(TAG, urlString);
				URL url = new URL(urlString);
				HttpURLConnection urlConnection;
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestMethod("GET");
				urlConnection.connect();

				Log.d(TAG, "Download file from " + urlString + " to " + filename);
				try {
					InputStream inputStream = urlConnection.getInputStream();

					int totalSize = urlConnection.getContentLength();

					Log.d(TAG, "Download file " + filename + " : " + totalSize);
					// getContentLength gives -1 when no length is sent, which still enters this
					// branch; a length of 0 writes no file yet returns true.
					if (totalSize != 0) {

						FileOutputStream fileOutput = null;
						try {
							fileOutput = new FileOutputStream(file);
						} catch (FileNotFoundException e) {
							Log.i("quizdev_check","exception occcured here on start");
							Log.e(TAG, e.getMessage());
							e.printStackTrace();
							rtn = false;
							return rtn;
						}

						

						byte[] buffer = new byte[256 * 1024];
						try {

							int bufferLength = 0;
							

							while ((bufferLength = inputStream.read(buffer)) > 0)
							{
								fileOutput.write(buffer, 0, bufferLength);
								downloadedSize += bufferLength;
								Log.d(TAG, downloadedSize + "/" + totalSize);
							}
						} catch (IOException e) {
							rtn = false;
							Log.i("quizdev_check","exception occcured here above");
							Log.e(TAG, e.getMessage());
							e.printStackTrace();
							fileOutput.close();
							file.delete();
							return rtn;
						}
						// A failed close after all bytes were written is only logged, and the
						// method still returns true.
						try{
							fileOutput.close();
						}catch (IOException e){
							Log.i("quizdev_check","exception occcured here");
							Log.e(TAG, e.toString());
							e.printStackTrace();
						}

					} else {
						if (repeat == false) {
							Log.d(TAG, "Repeat File Download " + filename);
						}
					}
					rtn = true;
				} catch (FileNotFoundException e) {
					Log.e(TAG, "File not found");
					Log.i("quizdev_check","exception occcured here below");
					rtn = false;
					
				} finally {
					// Runs on every path out of the inner try, including the early returns above.
					urlConnection.disconnect();
				}

			} catch (MalformedURLException e) {
				rtn = false;
				e.printStackTrace();
				Log.i("quizdev_check","exception occcured here at bottom");

			} catch (IOException e) {
				rtn = false;
				Log.i("quizdev_check","exception occcured here below bottom");
				e.printStackTrace();

			}
		}
		return rtn;
	}

}
