/*
 * Static entry points for the app's network layer. Queued Volley requests report through
 * IHttpResponseHandler chains. A two-step file upload first asks the server for an upload URL and
 * then streams the file on a worker thread. File downloads also run on a worker thread. Volley
 * results are wrapped in the app's own Response object, stored on the handler with setResponse,
 * and then delivered with trigSuccess or trigFailure. getErrorInfo turns errors into a code and a
 * message. One static Volley queue is created on first use and shared by every query.
 */
package com.solnovio.financing.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.solnovio.financing.SolnoVioApplication;
import com.solnovio.financing.net.request.StorageRequest;
import com.solnovio.financing.utils.FileUtils;
import com.solnovio.financing.utils.JSONUtil;
import com.solnovio.financing.utils.Log;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkManager {

    public static final String TAG = "NetworkService";

    /**
     * Created by the first startQuery call and reused by every later one; nothing in this class
     * stops it.
     */
    private static RequestQueue mRequestQueue = null;

    /**
     * Selects the JSON-body request class; only the exact string application/json leads to that
     * branch in startQuery.
     */
    public static void startQueryByJson(IRequest request, IHttpResponseHandler handler) {
        startQuery(request, "application/json", handler);
    }
    
    public static void startQuery(IRequest request, IHttpResponseHandler handler) {
        // Any content type other than application/json, including this one, goes to the plain
        // EVCRequest branch.
        startQuery(request, "application/text", handler);
    }
    
    /**
     * A null request or null handler is only logged, so no callback of any kind fires in that
     * case.
     */
    public static void startQuery(final IRequest request, String requestContentType, final IHttpResponseHandler handler) {
        if (request == null) {
            Log.e(TAG, "can not send the request, the request is null");
            return;
        }

        if (handler == null) {
            Log.e(TAG, "can not send the request, the response handler is null");
            return;
        }

        Log.d(TAG, ">>>>>>>>>>>startQuery. request:" + request.toString());
        Log.i(TAG, request.getUrl());

        // onStart is called directly, not through trigStart, so the handler's own onStart decides
        // whether children hear of the start. If onStart cancels the handler, the request is never
        // queued.
        handler.onStart();
        if (handler.isCanceled()) {
            Log.d(TAG, ">>>>> network response handler is canceled, abort request("
                    + request.getUrl() + ")");
            return;
        }

        // The queue is built with the application context, so it is not tied to any activity that
        // started a query.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(SolnoVioApplication.getInstance());
            mRequestQueue.start();
        }

        // send the request
        if("application/json".equals(requestContentType)){
            mRequestQueue.add(new EVCRequestByJsonBody(request, new Response.Listener<byte[]>() {
                @Override
                public void onResponse(byte[] response) {
                    // Successful responses carry only the body; headers and status code are not
                    // copied, unlike on the error path.
                    com.solnovio.financing.net.response.Response res = new com.solnovio.financing.net.response.Response();
                    res.setData(response);
                    handler.setResponse(res);
                    handler.trigSuccess(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Volley leaves networkResponse null when no HTTP reply arrived, for example
                    // on a timeout. In that case the handler's previous Response is left
                    // unchanged.
                    if(error.networkResponse != null) {
                        com.solnovio.financing.net.response.Response res = new com.solnovio.financing.net.response.Response();
                        res.setHeaders(error.networkResponse.headers);
                        res.setData(error.networkResponse.data);
                        res.setStatusCode(error.networkResponse.statusCode);
                        handler.setResponse(res);
                    }
                    // The failure code may be the HTTP status, a server-supplied errorCode or -1;
                    // getErrorInfo decides.
                    ErrorInfo errorInfo = getErrorInfo(error);
                    handler.trigFailure(errorInfo.errorCode, errorInfo.errorDesc);
                }
            }));    
        }else{
            // Same success and error handling as the JSON branch; only the request class differs.
            mRequestQueue.add(new EVCRequest(request, new Response.Listener<byte[]>() {
                @Override
                public void onResponse(byte[] response) {
                    com.solnovio.financing.net.response.Response res = new com.solnovio.financing.net.response.Response();
                    res.setData(response);
                    handler.setResponse(res);
                    handler.trigSuccess(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if(error.networkResponse != null) {
                        com.solnovio.financing.net.response.Response res = new com.solnovio.financing.net.response.Response();
                        res.setHeaders(error.networkResponse.headers);
                        res.setData(error.networkResponse.data);
                        res.setStatusCode(error.networkResponse.statusCode);
                        handler.setResponse(res);
                    }
                    ErrorInfo errorInfo = getErrorInfo(error);
                    handler.trigFailure(errorInfo.errorCode, errorInfo.errorDesc);
                }
            }));  
        }
        
    }

    /**
     * Sends the file with PUT and no extra headers, on a new thread.
     */
    public static void uploadFileToServer(String url, String filePath, final UiSafeHttpResponseHandler handler) {
        uploadFileToServer(url, "PUT", null, filePath, handler);
    }

    /**
     * 文件上传
     *
     * @param url 文件上传目的地的URL
     * @param method 上传请求的方法
     * @param headers 上传请求的headers
     * @param filePath 上传文件路径
     * @param handler 回调handler
     */
    public static void uploadFileToServerSync(String url, String method, Map<String, String> headers, String filePath,
                                              final UiSafeHttpResponseHandler handler) {
        File file = new File(filePath);
        // Only an existing, empty file is rejected here. A path that does not exist is not caught
        // by this check.
        if (file.exists() && file.length() == 0) {
            handler.trigFailure(-1, "上传文件不存在");
            return;
        }
        // Runs on the calling thread and blocks until the server replies or an exception is
        // thrown.
        HttpClient httpClient = new DefaultHttpClient();
        HttpContext httpContext = new BasicHttpContext();
        HttpEntityEnclosingRequestBase httpReq;
        // Only the exact string POST selects POST; any other value, including null, sends PUT.
        if ("POST".equals(method)) {
            httpReq = new HttpPost(url);
        } else {
            httpReq = new HttpPut(url);
        }


        long length = file.length();
        try {
            // 这里构造一个可以传递进度的  InputStreamEntity。
            final long totalSize = length;
            // Byte counts from the entity become progress events with a null chunk, so the base
            // trigProgress never calls onProcessData during an upload.
            InputStreamEntity isEntity = new InputStreamEntity(file, new InputStreamEntity.ProgressListener() {
                @Override
                public void transferred(long num) {
                    handler.trigProgress(num, totalSize, null);
                }
            }
            );
            httpReq.setEntity(isEntity);
            // Headers are applied after the entity is set; setHeader replaces any earlier header
            // with the same name.
            if (headers != null && headers.size() > 0) {
                for (String key : headers.keySet()) {
                    httpReq.setHeader(key, headers.get(key));
                }
            }
            // 执行请求
            HttpResponse response = httpClient.execute(httpReq, httpContext);
            // Stays 0 when there is no response or status line, and is then reported as a failure
            // with code 0.
            int resStatus = 0;
            if(response != null && response.getStatusLine() != null) {
                resStatus = response.getStatusLine().getStatusCode();
            }
            // Only exactly 200 counts as success, so a 201 or 204 is reported as a failure
            // carrying that status.
            if (resStatus != 200) {
                handler.trigFailure(resStatus, "上传失败");
            } else {
                String serverResponse = EntityUtils.toString(response.getEntity());
                // A null body becomes an empty array, so trigSuccess never receives null here.
                handler.trigSuccess(serverResponse != null ? serverResponse.getBytes() : new byte[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception thrown while building or executing the request is reported as -1 with
            // a generic upload-failed message.
            handler.trigFailure(-1, "上传失败");
        } finally {
            // Runs whether the request succeeded or threw, so the client's connections are always
            // released.
            httpClient.getConnectionManager().shutdown();
        }
    }

    public static void uploadFileToServer(final String url, final String method, final Map<String, String> headers,
                                          final String filePath, final UiSafeHttpResponseHandler handler) {
        File file = new File(filePath);
        // This check runs on the caller's thread, so an empty file fails at once. All later
        // handler calls come from the new worker thread.
        if (file.exists() && file.length() == 0) {
            handler.trigFailure(-1, "上传文件不存在");
            return;
        }

        Thread thread = new Thread(
            new Runnable() {
                @Override
                public void run() {
                    uploadFileToServerSync(
                            url, method, headers, filePath, handler
                    );
                }
            }
        );
        thread.start();
    }

    /**
     * 上传文件
     *
     * @param type  文件标识 用以标识文件类型
     * @param trId  Id
     * @param smsCode 验证码
     * @param path  文件路径
     * @param handler 回调handler
     */
    public static void uploadFile(final String type,
                                  final String trId,
                                  final String smsCode,
                                  final String path,
                                  final UiSafeHttpJsonResponseHandler handler
    ) {
        Log.d(TAG, ">>>>>>>>>>>uploadFile. type:" + type + " file:" + path);
        if (handler == null) {
            Log.e(TAG, "can not upload file to server, the response handler is null."
                    + " type:" + type + " file:" + path);
            return;
        }

        // Step one asks the server for an upload URL. trId, smsCode and type go into
        // StorageRequest along with a MIME type that FileUtils derives from the path, and the
        // request is sent with the plain content type.
        StorageRequest storageRequest = new StorageRequest();
        storageRequest.trId = trId;
        storageRequest.smsCode = smsCode;
        storageRequest.contentType = FileUtils.getFileMineType(path);
        storageRequest.type = type;

        //1.去后台获得上传Url
        startQuery(storageRequest,
                new UiSafeHttpJsonResponseHandler(handler.context) {
                    @Override
                    public boolean onStart() {
                        // The caller's onStart is called directly, because the caller is not the
                        // handler passed to startQuery and would otherwise never hear that the
                        // upload began.
                        super.onStart();
                        handler.onStart();
                        return false;
                    }

                    /**
                     * 取得Upload的url之后再上传文件
                     * @param res Json验证结果
                     */
                    @Override
                    public boolean onSuccessJson(JsonElement res) {
                        // The step-one reply must be a JSON object holding string fields uploadUrl
                        // and fetchUrl.
                        final JsonObject response = res.getAsJsonObject();
                        final String uploadUrl = response.get("uploadUrl").getAsString();
                        final String fetchUrl = response.get("fetchUrl").getAsString();

                        Log.d("UiSafeHttpJsonResponseHandler", ">>>>>>>>>>>uploadFile. fetch upload url, uploadUrl:" + uploadUrl + " fetchUrl:" + fetchUrl);

                        //2.上传文件到Token所对应的地址
                        uploadFileToServer(uploadUrl, path, new UiSafeHttpResponseHandler(handler.context) {

                            @Override
                            public boolean onSuccess(byte[] data) {
                                Log.d("//", ">>>>>> uploadFileToServer. onSuccess ");
                                // The caller receives the step-one JSON, which carries fetchUrl.
                                // The upload server's own reply body is ignored.
                                handler.onSuccessJson(response);
                                return false;
                            }

                            @Override
                            public boolean onFailure(int statusCode, String errorInfo) {
                                super.onFailure(statusCode, errorInfo);

                                Log.d("//", ">>>>>>>>> uploadFileToServer onFailure statusCode:" + statusCode + " errorInfo:" + errorInfo);

                                // Upload failures pass on the HTTP status, 0 or -1 produced by
                                // uploadFileToServerSync.
                                handler.onFailure(statusCode, errorInfo);
                                return false;
                            }

                            @Override
                            public boolean onProgress(long progress, long max) {
                                Log.d("//", ">>>>>uploadFileToServer onProgress current:" + progress + " total:" + max);

                                // Progress is reported as bytes sent against the file length
                                // measured before the upload.
                                handler.onProgress(progress, max);

                                return false;
                            }
                        });
                        // The caller's success arrives only after step two finishes, not when the
                        // URLs are received.
                        return false;
                    }

                    @Override
                    public boolean onFailure(int statusCode, String errorInfo) {
                        // Returning true stops further handling of a step-one failure inside this
                        // wrapper. The caller gets the code and message from getErrorInfo, and
                        // step two never starts.
                        handler.onFailure(statusCode, errorInfo);
                        return true;
                    }
                }
        );
    }


    /**
     * 下载文件
     *
     * @param savePath  保存地址
     * @param strUrl 下载的文件地址
     * @param handler 回调handler
     */
    public static void downloadFile(final String strUrl, final String savePath, UiSafeHttpResponseHandler handler) {
        if (handler == null) {
            android.util.Log.e(TAG, "handle is null");
            return;
        }
        // Any existing file at savePath is deleted first, so a failed or cancelled download leaves
        // a partial or empty file rather than the old contents.
        File file = new File(savePath);
        if (file.exists()) {
            FileUtils.deleteFile(savePath);
        }
        // If the file cannot be created, the failure is reported with -1 and no thread is started.
        if (!FileUtils.createFile(savePath)) {
            if (handler != null) {
                handler.trigFailure(-1, "无法保存文件");
            }
            return;
        }

        // Called on the caller's thread before the worker starts, and directly rather than through
        // trigStart.
        handler.onStart();

        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        InputStream is = null;
                        OutputStream os = null;
                        try {
                            URL url = new URL(strUrl);
                            URLConnection con = url.openConnection();

                            // URLConnection returns -1 when no length is known, and that -1 is
                            // then passed as the total in every progress event.
                            int contentLength = con.getContentLength();

                            is = con.getInputStream();
                            byte[] bs = new byte[1024];
                            int len;
                            int lenCurrent = 0;
                            os = new FileOutputStream(savePath);
                            // 开始读取
                            while ((len = is.read(bs)) != -1) {
                                // Cancellation is checked once per chunk, after each read and
                                // before the write. The failure is reported and the partial file
                                // stays on disk.
                                if (handler.isCanceled()) {
                                    handler.trigFailure(IHttpResponseHandler.ERR_USER_CANCELED, "取消下载");
                                    return;
                                }
                                lenCurrent += len;
                                os.write(bs, 0, len);
                                // The chunk is copied because bs is overwritten by the next read,
                                // so each progress event gets its own array.
                                byte[] data = new byte[len];
                                System.arraycopy(bs, 0, data, 0, len);
                                // Example: a 2500-byte body read in full 1024-byte chunks reports
                                // progress 1024, 2048 and then 2500, each against a total of 2500.
                                handler.trigProgress(
                                        (long) lenCurrent,
                                        (long) contentLength,
                                        data
                                );
                            }
                            // 完毕，关闭所有链接
                            os.flush();
                            // The streams are closed again in finally, where any exception from
                            // the repeat close is ignored.
                            os.close();
                            is.close();

                            JsonObject ret = new JsonObject();
                            ret.addProperty("savePath", savePath);
                            // Success carries a small JSON object with the key savePath, encoded
                            // as bytes, not the file contents.
                            handler.trigSuccess(ret.toString().getBytes());
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any URL or I/O error, including a malformed strUrl, is reported as
                            // -1.
                            handler.trigFailure(-1, "下载失败");
                        } finally {
                            try {
                                if (os != null) {
                                    os.close();
                                }
                            } catch (Exception ignored) {
                            }
                            try {
                                if (is != null) {
                                    is.close();
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }

                }
        ).start();

    }

    /**
     * Code and message pair built by getErrorInfo.
     */
    public static class ErrorInfo {
        public int errorCode;
        public String errorDesc;
    }

    public static ErrorInfo getErrorInfo(VolleyError error) {
        ErrorInfo errorInfo = new ErrorInfo();

        // These defaults are what a null error returns: code -1 with a generic message.
        errorInfo.errorCode = -1;
        errorInfo.errorDesc = "获取服务器数据出错了";

        if (error != null) {
            error.printStackTrace();
            if (error.networkResponse != null) {
                // The HTTP status stays as the code only when the body is missing or is not a JSON
                // object.
                errorInfo.errorCode = error.networkResponse.statusCode;
                if (error.networkResponse.data != null) {
                    // Decoded with the platform default charset.
                    String strRes = new String(error.networkResponse.data);
                    Log.e(TAG, "server response error:" + strRes);
                    try {
                        // A body that parses as a JSON object overrides everything. errorCode and
                        // errorDesc replace the status, with -1 and null as the defaults passed to
                        // JSONUtil, and the type-based messages below are skipped.
                        JSONObject jsonRes = new JSONObject(strRes);
                        errorInfo.errorCode = JSONUtil.getInt(jsonRes, "errorCode", -1);
                        errorInfo.errorDesc = JSONUtil.getString(jsonRes, "errorDesc", null);
                        return errorInfo;
                    } catch (JSONException ee) {
                        ee.printStackTrace();
                    }
                }
            }

            //判断本地网络错误
            if (error instanceof NoConnectionError) {
                errorInfo.errorDesc = "无法连接到网络";
            } else if (error instanceof TimeoutError) {
                errorInfo.errorDesc = "网络请求超时";
            } else if (error instanceof AuthFailureError) {
                errorInfo.errorDesc = "用户验证失败，请重新登录后再试";
            } else if (error instanceof ParseError) {
                errorInfo.errorDesc = "服务器返回数据异常";
            } else if (error instanceof ServerError) {
                errorInfo.errorDesc = "远程没正常响应";
            } else if (error instanceof NetworkError) {
                errorInfo.errorDesc = "网络错误";
            } else {
                errorInfo.errorDesc = "未知错误";
            }
        }
        return errorInfo;
    }

    /**
     * 标识文件类型
     */
    /**
     * 用户头像
     */
    public static final String STORAGE_FILE_TYPE_AVATAR = "Avatar";
    /**
     * ID Card
     */
    public static final String STORAGE_FILE_TYPE_IDCARD = "IdCard";
    /**
     * Logo
     */
    public static final String STORAGE_FILE_TYPE_LOGO = "Logo";
    /**
     * 名片
     */
    public static final String STORAGE_FILE_TYPE_NAME_CARD = "NameCard";
    /**
     * 照片
     */
    public static final String STORAGE_FILE_TYPE_PHOTO = "Photo";
    /**
     * 聊天信息图片
     */
    public static final String STORAGE_FILE_TYPE_MSG_PHOTO = "MsgPhoto";
    /**
     * 聊天信息声音
     */
    public static final String STORAGE_FILE_TYPE_MSG_VOICE = "MsgVoice";
    /**
     * 聊天信息视频
     */
    public static final String STORAGE_FILE_TYPE_MSG_VIDEO = "MsgVideo";

}
