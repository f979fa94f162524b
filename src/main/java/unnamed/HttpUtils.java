/*
 * Builds a request URL from a base and key/value parameters, then downloads the response body as
 * text over HttpURLConnection, returning null when the request fails.
 */
package unnamed;

import android.content.ContentValues;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

  /**
   * The query is appended to url as is, so url must already end where the parameters begin; the
   * trailing '&' after the last pair is cut off.
   */
  public static String fetchWithParams(String url, ContentValues params) {

    String query = "";
    if(params != null) {
      String item;
      for (String key : params.keySet()) {
        item = key + "=" + params.get(key) + "&";
        query += item;
      }
      query = query.substring(0, query.length() - 1);
    }
    String request;
    String response = null;

    try {
      // Percent signs are removed and spaces become '+' before the brackets are percent-encoded,
      // so the encoded brackets keep their '%'.
      request = url.concat(query).replace("%", "").replace(' ', '+').replace("[", "%5B").replace("]", "%5D");

      Log.e("TAG", "request:: " + request);
      response = downloadText(request);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return response;
  }

  public static String downloadText(String address) {
    URL url;
    String line = null;
    StringBuffer buffer = new StringBuffer();
    HttpURLConnection urlConnection = null;
    try {

      url = new URL(address);
      urlConnection = (HttpURLConnection) url.openConnection();
      InputStream is = urlConnection.getInputStream();
      InputStreamReader isr = new InputStreamReader(is);
      // Reads one char at a time in the platform default charset until the end of the stream.
      int data = isr.read();

      while (data != -1) {
        char c = (char) data;
        data = isr.read();
        buffer.append(c);
      }

      line = buffer.toString();
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    } catch (Exception e) {
      return null;
    } finally {
      try {
        urlConnection.disconnect();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return line;
  }
}
