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
            result = client.execute(httpGet, responseHandler);

        } catch (Exception e) {
            Logger.error("error:" + e.getMessage());
        } finally {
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

        HttpRequestRetryHandler requestRetryHandler = new DefaultHttpRequestRetryHandler(
                3, true);

        HttpClient client = new DefaultHttpClient(params);

        ((DefaultHttpClient) client).setHttpRequestRetryHandler(requestRetryHandler);
        ResponseHandler<String> responseHandler = new BasicResponseHandler();

        String result = "";

        try {
            StringEntity entity = new StringEntity(postParamsAll);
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

}
