/*
 * Fetches a URL with an HTTP GET and parses the body as a JSONObject: downloadUrl runs the request
 * and hands the response stream to convertStreamToString, then parses the text.
 */
package kr.co.almevex.sponge;

import android.app.Activity;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

//JSON parsing
public class JSONmethod {

	// url로 전달된 JSON String을 parsing해서 JSONObject로 리턴함.
	public static JSONObject downloadUrl(String urlString, Activity act) {
          JSONObject jObject = null;
		  LCCommon LC = new LCCommon();
		  // Fallback body: if the request fails before a body is read, or the response has no
		  // entity, the finally block parses this text and callers get an object with only a
		  // jsonerror key.
		  String result = "{\"jsonerror\":\"error\"}";
		  HttpClient httpclient = new DefaultHttpClient();
		  HttpParams param = httpclient.getParams();
		  // 기본 User-Agent 뒤에 앱 정보를 덧붙임
		  String agent = param.getParameter("http.useragent").toString();
		  // The app-specific suffix from SetUserAgent is appended to the client's default
		  // User-Agent.
		  param.setParameter("http.useragent", agent + LC.SetUserAgent(act));
		  HttpGet request = new HttpGet(urlString);
			  try {
			 request.setParams(param);
			
			 HttpResponse response = httpclient.execute(request);
			 HttpEntity entity = response.getEntity();
			 if (entity != null) {
			    InputStream instream = entity.getContent();
			    result = convertStreamToString(instream);
			
			    jObject = new JSONObject(result);
			
			    instream.close();
			 }
			} catch (Exception e) {
			 e.printStackTrace();
			} finally {
				// When a body was read but is not valid JSON, this second parse fails as well and
				// null is returned.
				if (jObject == null) {
					try {
						jObject = new JSONObject(result);
					} catch (Exception e) {
						Log.e("JSONmethod", "Json Error in http connection "+e.toString());
					} 
				}
				// Each call builds its own client and shuts it down here, so connections are not
				// reused across calls.
				httpclient.getConnectionManager().shutdown();
			}
			
			return jObject;

	}

    private static String convertStreamToString(InputStream is) {
       BufferedReader reader = new BufferedReader(new InputStreamReader(is));
       StringBuilder sb = new StringBuilder();
       String line = null;
       try {
          while ((line = reader.readLine()) != null) {
             // Every line, the last included, gets a trailing newline, so a body of lines a and b
             // separated by CRLF becomes a, newline, b, newline; on IOException the text read so
             // far is returned.
             sb.append(line + "\n");
          }
       }
       catch (IOException e) {
          e.printStackTrace();
       } finally {
          try {
             is.close();
          } catch (IOException e) {
             e.printStackTrace();
          }
       }
       return sb.toString();
    }
}
