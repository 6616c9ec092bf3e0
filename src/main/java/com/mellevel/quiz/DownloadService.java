/*
 * Downloads one file per queued intent into a quiz folder on external storage. The intent's data
 * string holds two parts: the text before its first dot is the file name, and the rest is the URL
 * fetched with GET. A file that already exists is not fetched again. Otherwise the response is
 * streamed into the file in 256 KB reads, and a read error deletes the partial file. callback(int)
 * clears QuizPageActivity.TimerInWait.
 */
package com.mellevel.quiz;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.quiz.commons.DownloadCompleteListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadService extends IntentService implements DownloadCompleteListener{
    
	DownloadCompleteListener mListener;
	public void setListener(DownloadCompleteListener listener) {
        mListener = listener;}
	String adID, adDir ;
    DefaultHttpClient httpclient = new DefaultHttpClient();
    String source,destination;
    
    
    String TAG = "ASYNC";
    String pkgRoot = ".com.mellevel.quiz";
    String root = pkgRoot +"/quiz/";
    boolean rtn = false;
    public String lessonID = null;
    
    
    /**
     * IntentService requires a worker thread name; null is passed here.
     */
    public DownloadService ( ) {
        super(null);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

    	// The split happens at the first dot, so the file name cannot contain one: for data "q7."
    	// followed by a URL, the file is q7 and everything after the dot is the URL.
    	String data=intent.getDataString();
    	String filename=data.substring(0, data.indexOf('.'));
    	String urlString = data.substring(data.indexOf('.')+1);
		File SDCardRoot = Environment.getExternalStorageDirectory();
		File mydir = new File(Environment.getExternalStorageDirectory()+"/.com.mellevel.quiz/quiz/");
		// Creates the quiz folder and any missing parents before the file path is used.
		if(!mydir.exists()){
		mydir.mkdirs();
		}
		else
		{
			Log.d("error","dir. already exists");
		}
		File file = new File(SDCardRoot.getAbsolutePath() + "/.com.mellevel.quiz/quiz/" + File.separator, filename);
        // Only the file's existence is checked; its size and content are not, so any file already
        // present under that name is kept.
        if(file.exists()){
			Log.d(TAG,"File exists - "+filename);
		}else
			try {
				URL url = new URL(urlString);
				HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
                 
				urlConnection.setRequestMethod("GET");
				urlConnection.connect();

            	Log.d(TAG,"Download file from "+urlString+" to "+filename);
            	try {
					InputStream inputStream = urlConnection.getInputStream();
					int totalSize = urlConnection.getContentLength();
					Log.d(TAG,"Download file "+filename+" : "+totalSize);
					
					// getContentLength returns -1 when the length is unknown, so only an exact 0
					// skips writing; an unknown length still downloads.
					if (totalSize != 0){
						FileOutputStream fileOutput = null;
						try {
							fileOutput = new FileOutputStream(file);
						} catch (FileNotFoundException e) {
							Log.e(TAG,e.getMessage());
							e.printStackTrace();
							return;
						}
				        int downloadedSize = 0;
				        byte[] buffer = new byte[256*1024];
				        int bufferLength = 0;
				        try {
							// Reads until read returns -1 at end of stream, logging the running
							// total against the reported size.
							while ( (bufferLength = inputStream.read(buffer)) > 0 ) {
								fileOutput.write(buffer, 0, bufferLength);
								downloadedSize += bufferLength;
								Log.d(TAG,downloadedSize+"/"+totalSize);
							}
							Log.i("download_done","/.com.mellevel.quiz/quiz/"+filename);
						} catch (IOException e) {
							rtn = false;
							Log.e(TAG,e.getMessage());
							e.printStackTrace();
							// A failed read removes the partial file; the stream is still closed
							// in the step below.
							file.delete();
						}
						try {
							fileOutput.close();
						} catch (IOException e) {
							Log.e(TAG,e.toString());
							e.printStackTrace();
							rtn = false;
						}		
					}		
				} catch (FileNotFoundException e) {
					Log.e(TAG,"File not found");
					rtn = false;
				} finally {
					// The connection is released whether the copy succeeded or failed.
					urlConnection.disconnect();
				}
			} catch (MalformedURLException e) {
				rtn = false;
				e.printStackTrace();
			} catch (IOException e) {
				rtn = false;
				e.printStackTrace();
			}
    }
    /**
	 * Callbacks for Download Success / Failure
	 */
	@Override
	public void callback(int quizid) {
		// The quiz id is ignored; any call simply clears the shared waiting flag.
		QuizPageActivity.TimerInWait = false ;
	}

	@Override
	public void callback(String lessonID) {

	}
	@Override
	public void Downloadfailed() {

	}
    


}
