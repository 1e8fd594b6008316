/*
 * Checks in the background whether this app's package is authorised by sending an HTTP GET that
 * carries the package name, then acts on the result on the UI thread. doInBackground returns the
 * response body, or a preset result_code 11 string when the request throws; onPostExecute parses
 * that text with JSONUtil. Only result_code 0 with data.status "1" reaches the registered
 * listener, and every other outcome goes to Dialog.showMessageAndFinish with a message.
 * setOnGetUseStatusSuccListener must be called before the success path runs, because onPostExecute
 * calls the listener directly.
 */
package org.brisarex.android.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.brisarex.android.dialog.Dialog;

/**
 * @Description:获取应用使用授权状态
 *
 */
public class GetUseStatusTask extends AsyncTask<Void,Integer,String>{
    private final String CHARSET ="utf-8";
    private Activity context;
    private  final  String TAG = LogUtil.makeLogTag(GetUseStatusTask.class);
    private  OnGetUseStatusSuccListener mListener;
    public GetUseStatusTask(Activity context) {
        this.context  = context;
    }

    @Override
    public void onPreExecute() {
        Log.d(TAG,"开始授权");
    }

    public  void setOnGetUseStatusSuccListener(OnGetUseStatusSuccListener listener){
        this.mListener = listener;
    }

    @Override
    public String doInBackground(Void... params) {
        // Fallback body returned when any exception occurs before content is replaced.
        String content = "{result_code:11}";
        BufferedReader br = null;
        HttpURLConnection httpConn = null;
        String url = "https://service.example/servletForBaobao?method=getUseStatus&packagepath="+ AppUtil.getPackageName(context);
        String method = "GET";
        // 根据地址创建URL对象
        try {
            URL urlObj = new URL(url);
            // 创建HttpURLConnection对象
            httpConn = (HttpURLConnection) urlObj.openConnection();

            // 设置连接超时
            httpConn.setConnectTimeout(10 * 1000);
            // 设置读取超时
            httpConn.setReadTimeout(20 * 1000);
            // Redirects are not followed, so a redirect reply is handled as a non-200 response.
            httpConn.setInstanceFollowRedirects(false);
            httpConn.setDoInput(true);
            httpConn.setUseCaches(false);

            // 设置请求方法
            httpConn.setRequestMethod(method);

            httpConn.setRequestProperty("Connection", "keep-alive");
            httpConn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded;" + "charset=" + CHARSET);
            // 连接指定的资源
            httpConn.connect();
            // 判断请求是否成功
            int responseCode = httpConn.getResponseCode();
            // Non-200 replies are read from the error stream so the server's body still reaches
            // onPostExecute; if that stream is null, the resulting exception leaves the fallback
            // content.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                br = new BufferedReader(new InputStreamReader(
                        httpConn.getErrorStream(), CHARSET));

            } else {
                br = new BufferedReader(new InputStreamReader(
                        httpConn.getInputStream(), CHARSET));
            }
            String line = "";
            StringBuilder sb = new StringBuilder();
            while ((line = br.readLine()) != null) {
                // Each line is re-terminated with CRLF, so the body always ends with a line break.
                sb.append(line + "\r\n");
            }
            content = sb.toString();

        } catch (IOException e) {
            // 请求失败时返回默认结果
        } catch (Exception e) {
            // 请求失败时返回默认结果
        } finally {
            // Runs on success and on failure, so the reader is closed and the connection released
            // either way.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }

            if (httpConn != null) {
                httpConn.disconnect();
            }

        }
        return content;
    }

    @Override
    public void onPostExecute(String s) {
        Map resultMap = JSONUtil.toSimpleMap(s);
        // 所有授权错误的都提示管理员，并直接退出
        int resultCode = Integer.parseInt(String.valueOf(resultMap.get("result_code")));
        if (resultCode == 0) {
            // data holds a nested JSON string that is parsed a second time, and status must equal
            // the string "1".
            Map dataMap = JSONUtil.toSimpleMap((String)resultMap.get("data"));
            if ("1".equals((String) dataMap.get("status") )) {
                Log.d(TAG,"授权正常");
                mListener.OnGetUseStatusSucc();
            }else{
                Log.d(TAG,"授权过期");
                Dialog.showMessageAndFinish(context,"授权过期，请联系管理员");

            }
        }else{
            Log.d(TAG,"授权异常，直接退出");
            Dialog.showMessageAndFinish(context,"授权异常，请联系管理员");
        }

    }

    @Override
    public void onProgressUpdate(Integer... values) {
        Log.d(TAG,"onProgressUpdate"+values[0]);
    }
    public  interface OnGetUseStatusSuccListener{
        public void OnGetUseStatusSucc();
    }
}
