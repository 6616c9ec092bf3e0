/*
 * Fetches one quiz's questions and answer options from the server and stores them in the local
 * quiz database. onHandleIntent runs on the IntentService worker thread with the quiz id as the
 * intent's data string. When json_status is 1 it adds each question and then its options through
 * QuizDatabaseController, sets ListPageActivity.isquestionsAdded and updates the quiz's
 * subscription record with 2. Download is a separate task that asks for the quiz's resource file
 * and, given both a url and a file name, starts DownloadService. The static quizID is written by
 * both paths.
 */
package com.mellevel.quiz;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.mellevel.quiz.database.QuizDatabaseController;
import com.quiz.bean.Answers;
import com.quiz.bean.Questions;
import com.quiz.commons.Utils;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class fetchQuizDataService extends IntentService {
	 Intent mServiceIntent;	
	 DefaultHttpClient httpclient = new DefaultHttpClient();
	 QuizDatabaseController dbHelper;
	 /**
	  * Static, so it holds the quiz id last set by either onHandleIntent or Download.
	  */
	 public static int quizID;

	public fetchQuizDataService() {
		super(null);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {

			// The data string must be an integer quiz id; otherwise parseInt below throws before
			// the request is sent, the outer catch logs it, and nothing is stored.
			String Post_str = Utils.SERVER_URL + "Query.jsp?action=get_quiz_data_by_id&user_id=1&quiz_id="+intent.getDataString();
			StringEntity se = new StringEntity(Post_str);
			HttpPost httpost = new HttpPost(Post_str);
			httpost.setEntity(se);
			httpost.setHeader("Accept", "application/json");
			httpost.setHeader("Content-type", "application/json");
			quizID = Integer.parseInt(intent.getDataString());

			HttpResponse httpResponse = httpclient.execute(httpost);
			String result = EntityUtils.toString(httpResponse.getEntity());
			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (null != jsonObject) {
						// A missing json_status or any value other than 1 ends the call with
						// nothing stored.
						if (jsonObject.has("json_status")) {
							int status = jsonObject.getInt("json_status");
							if (status == 1) {
								JSONArray array = jsonObject.getJSONArray("questions");
								int i, j;
								ArrayList<Questions> questionArray = new ArrayList<Questions>(
										0);
								ArrayList<Answers> answerArray = new ArrayList<Answers>(
										0);
								Answers t1;
								for (i = 0; i < (array.length()); i++) {
									JSONObject object = array.getJSONObject(i);
									Questions t = new Questions();

									// Each field is set only when its key is present; absent keys
									// leave the Questions defaults.
									if (object.has("question_id"))
										t.setQuestionID(object
												.getInt("question_id"));

									if (object.has("question_desc"))
										t.setQuestionDesc(object
												.getString("question_desc"));

									if (object.has("question_score_type"))
										t.setQuestionScoreType(object
												.getString("question_score_type"));

									if (object.has("question_max_time"))
										t.setQuestionMaxTime(object
												.getInt("question_max_time"));

									if (object.has("question_difficulty_level"))
										t.setQuestionDifficultyLevel(object
												.getInt("question_difficulty_level"));

									if (object.has("question_resource_ref"))
										t.setQuestionResourceUrl(object
												.getString("question_resource_ref"));

									if (object.has("question_max_score"))
										t.setQuestionMaxScore(object
												.getInt("question_max_score"));

									if (object.has("question_type_id"))
										t.setQuestionType(object
												.getInt("question_type_id"));

									if (object.has("correct_option"))
										t.setCorrect_option(object
												.getString("correct_option"));

									questionArray.add(t);
									// A new controller is created for each question and each
									// option.
									dbHelper = new QuizDatabaseController(
											this.getBaseContext());
									dbHelper.addQuestion(quizID,t);

									// The question is stored before this lookup; a missing
									// answer_options throws JSONException, ending the loop with
									// earlier rows kept and the flag and subscription update
									// skipped.
									JSONArray answersArray = object.getJSONArray("answer_options");

									for (j = 0; j < (answersArray.length()); j++) {
										JSONObject object1 = answersArray.getJSONObject(j);
										t1 = new Answers();
										
										// A correct_answer of true maps to 1 and false to 0; an
										// absent key leaves the default.
										if (object1.has("correct_answer")){
											if(object1.getBoolean("correct_answer")){
												t1.setAns_is_answ(1);
											}else if(object1.getBoolean("correct_answer")==false){
												t1.setAns_is_answ(0);
											}
										}

										// The option's ordinal is stored as its answer id.
										if (object1.has("option_ordinal"))
											t1.setAnswer_id(object1.getInt("option_ordinal"));
										
										if (object1.has("question_id"))
											t1.setQuestion_id(object1.getInt("question_id"));
										
										if (object1.has("option_desc"))
											t1.setAns_desc(object1.getString("option_desc"));

										answerArray.add(t1);
										dbHelper = new QuizDatabaseController(
												this.getBaseContext());
										dbHelper.addAnswerOptions(t1);

									}
								}
								// Reached only after every question and option is stored; the
								// subscription record for this quiz is then set to 2.
								ListPageActivity.isquestionsAdded=true;
								dbHelper=new QuizDatabaseController(this.getBaseContext());
								dbHelper.updatesubscriptionMaster(Integer.parseInt(intent.getDataString()),2);
								return;
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Asks the server for a quiz's resource file and hands its name and location to
	 * DownloadService.
	 */
	class Download extends AsyncTask<String, Void, String>{
		DefaultHttpClient httpclient = new DefaultHttpClient();
		/**
		 * Starts empty, so after a failed request onPostExecute parses "" and only logs the
		 * JSONException.
		 */
		String jsonString="";
		int DownQuizID=0;
		@Override
		protected String doInBackground(String... params) {
			try {
				String Post_str = Utils.SERVER_URL + "Query.jsp?action=get_quiz_resources&user_id=1&quiz_id="+params[0];
				StringEntity se = new StringEntity(Post_str);
				HttpPost httpost = new HttpPost(Post_str);
				httpost.setEntity(se);
				httpost.setHeader("Accept", "application/json");
				httpost.setHeader("Content-type", "application/json");
				HttpResponse httpResponse = httpclient.execute(httpost);
				jsonString = EntityUtils.toString(httpResponse.getEntity());
				// Set only after a response arrives, so a failed request leaves both ids
				// unchanged.
				DownQuizID=Integer.parseInt(params[0]);
				quizID=Integer.parseInt(params[0]);

			}catch (Exception ex) {
			}
			return jsonString;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (null != jsonObject) {
						if (jsonObject.has("status")) {
							String url=null;
							String filename=null;
							Log.i("sudhir_service","fetched before");
							if (jsonObject.has("url")){
								
								url=jsonObject.getString("url");
							}
								
							Log.i("sudhir_service","fetched mid");
							if (jsonObject.has("file_name")){
								filename=jsonObject.getString("file_name");	
							}
								
							// Both must be present; the data is the file name directly followed by
							// the url, with no separator.
							if(url!=null && filename!=null){
								// Connectivity is checked with the context stored on
								// PrelaunchActivity; offline, no download starts.
								if(Utils.isConnected(PrelaunchActivity.QuizContext)){
									mServiceIntent = new Intent(fetchQuizDataService.this,
											DownloadService.class);
									mServiceIntent.setData(Uri.parse(filename+url));					
									startService(mServiceIntent);
								}
							}
						}
					}
				} catch (JSONException e) {
					Log.i("sudhir_test","json fetch exception");
				}
			}
		}

	}
}
