/*
 * Sends HTTP requests and returns the response body as a string, or an empty string on any
 * failure, so callers cannot tell an error from an empty reply. sendGet and sendPost build a fresh
 * Apache HttpClient per call with a 10 s connect and 15 s read timeout and shut its connection
 * manager down afterwards; sendPost also retries. postUrl does a POST over HttpURLConnection with
 * 5 s timeouts instead. isNewerVersion compares dotted version strings.
 */
package com.garmevel.util;

import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 数据请求发送类, post
 *
 */
public final class HttpUtil {
    /**
     * HTTP GET
     *
     * @param url
     *            请求url
     * @return HTTP响应值
     */
    public static String sendGet(String url) {

        Logger.debug("HTTPUtil send, URL:" + url);

        HttpParams params = new BasicHttpParams();
        // 设置连接超时和读取超时时间
        HttpConnectionParams.setConnectionTimeout(params, 10000);
        HttpConnectionParams.setSoTimeout(params, 15000);

        HttpClient client = new DefaultHttpClient(params);
        ResponseHandler<String> responseHandler = new BasicResponseHandler();

        HttpGet httpGet = new HttpGet(url);
        String result = "";

        try {
            // BasicResponseHandler throws for status codes of 300 and up, so those replies also
            // end up as an empty string.
            result = client.execute(httpGet, responseHandler);

        } catch (Exception e) {
            Logger.error("error:" + e.getMessage());
        } finally {
            // A new client is built per call, so shutting its connection manager here frees its
            // connections.
            client.getConnectionManager().shutdown();
        }

        return result;
    }

    /**
     * HTTP POST
     *
     * @param url
     *            请求url
     * @return HTTP响应值
     */
    public static String sendPost(String url, String postParamsAll) {

        Logger.debug("HTTPUtil sendByPost, URL:" + url);
        Logger.debug("POST params:" + postParamsAll);
        HttpParams params = new BasicHttpParams();
        // 设置连接超时和读取超时时间
        HttpConnectionParams.setConnectionTimeout(params, 10000);
        HttpConnectionParams.setSoTimeout(params, 15000);

        // Retries up to 3 times after an I/O failure, even when the request was already sent, so
        // the server may receive the same body more than once.
        HttpRequestRetryHandler requestRetryHandler = new DefaultHttpRequestRetryHandler(
                3, true);

        HttpClient client = new DefaultHttpClient(params);

        ((DefaultHttpClient) client).setHttpRequestRetryHandler(requestRetryHandler);
        ResponseHandler<String> responseHandler = new BasicResponseHandler();

        String result = "";

        try {
            StringEntity entity = new StringEntity(postParamsAll);
            // Sends the body with chunked transfer encoding instead of a Content-Length header.
            entity.setChunked(true);
            HttpPost httpPost = new HttpPost(url);
            httpPost.setEntity(entity);

            result = client.execute(httpPost, responseHandler);

        } catch (Exception e) {
            Logger.error("error:" + e.getMessage());
        } finally {
            client.getConnectionManager().shutdown();
        }

        return result;
    }

    /**
     * post数据
     */
    public static String postUrl(String urlPath, String data) {
        HttpURLConnection httpConnection = null;
        BufferedReader reader = null;
        String strResult = "";
        String httpStatus;

        Logger.debug("sendUrl:" + urlPath);
        Logger.debug("param:" + data);

        try {
            URL url = new URL(urlPath);
            httpConnection = (HttpURLConnection) url.openConnection();
            httpConnection.setConnectTimeout(5 * 1000);
            httpConnection.setReadTimeout(5 * 1000);
            httpConnection.setInstanceFollowRedirects(true);
            httpConnection.setRequestMethod("POST");
            httpConnection.setDoOutput(true);
            PrintWriter writer = new PrintWriter(httpConnection.getOutputStream());
            writer.print(data);
            writer.close();

            // getResponseCode sends the request after the body has been written; only a 200 reply
            // has its body read.
            int responseCode = httpConnection.getResponseCode();

            httpStatus = "http status:" + responseCode;
            Logger.debug(httpStatus);

            if (responseCode == HttpURLConnection.HTTP_OK) {
                reader = new BufferedReader(new InputStreamReader(httpConnection.getInputStream()));
                String tmp;
                while ((tmp = reader.readLine()) != null) {
                    // Each line keeps a trailing newline, so a non-empty result always ends with
                    // one.
                    strResult += tmp + "\n";
                }
            } else {
                strResult = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (httpConnection != null) {
                    httpConnection.disconnect();
                }
            } catch (Exception e) {
            }
        }

        return strResult;
    }

    // 判断第一个版本号是否高于第二个版本号
    public static boolean isNewerVersion(String currVersion, String newVersion) {
        // Returns true only when the first argument is strictly higher than the second. The
        // shorter version is padded with 0 parts, then parts are compared as integers from the
        // left. For example, 2.0.1 against 2.0 becomes 2,0,1 against 2,0,0 and gives true. 1.2
        // against 1.10 gives false because 10 is above 2, and equal versions give false.
        try {
            String[] currs = currVersion.split("[.]");
            String[] news = newVersion.split("[.]");
            List currList = new ArrayList();
            List newList = new ArrayList();
            int size;
            Collections.addAll(currList, currs);
            Collections.addAll(newList, news);

            if (currs.length > news.length) {
                size = currs.length;
                int count = currs.length - news.length;
                for (int i = 0; i < count; i++) {
                    newList.add("0");
                }
            } else if (currs.length < news.length) {
                size = news.length;
                int count = news.length - currs.length;
                for (int i = 0; i < count; i++) {
                    currList.add("0");
                }
            } else {
                size = news.length;
            }

            for (int i = 0; i < size; i++) {
                int currInt = Integer.parseInt((String) currList.get(i));
                int newInt = Integer.parseInt((String) newList.get(i));

                if (newInt < currInt) {
                    return true;
                } else if (newInt > currInt) {
                    return false;
                }
            }

        } catch (Exception e) {
            // A part that is not a number, or a null argument, lands here and yields false.
            String errMsg = "error occur:" + e.getMessage();
            Logger.error(errMsg);
        }

        return false;
    }
}
