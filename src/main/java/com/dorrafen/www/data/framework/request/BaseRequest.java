package com.dorrafen.www.data.framework.request;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.dorrafen.www.data.framework.config.Variables;
import com.dorrafen.www.data.framework.exception.RequestNetworkException;
import com.dorrafen.www.data.framework.model.BaseResponseModel;
import com.dorrafen.www.data.framework.model.ResultCodeEnum;
import com.google.gson.Gson;
import com.valvato.wzhouhui.logic.api.ApiUrls;
import com.yj.www.frameworks.app.BaseAppContext;
import com.yj.www.frameworks.request.OnFinishListener;
import com.yj.www.frameworks.request.OnStartListener;
import com.yj.www.frameworks.util.NetworkUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 网关请求：以表单POST到网关（cmd为服务名），应答的data解析为T。
 * 加入队列时通知开始，送出应答或错误后通知结束。
 */
public class BaseRequest<T extends BaseResponseModel> extends Request<T> {
    private final Class<T> responseClass;
    private final Response.Listener<T> listener;
    protected final Map<String, String> params = new HashMap<String, String>();
    private OnStartListener startListener;
    private OnFinishListener finishListener;

    public BaseRequest(String service, Class<T> responseClass, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) throws RequestNetworkException {
        super(Method.POST, ApiUrls.resolve(Variables.OPENAPI_URL), errorListener);
        if (!NetworkUtils.isNetworkAvailable(BaseAppContext.getApplication())) {
            throw new RequestNetworkException("network unavailable");
        }
        this.responseClass = responseClass;
        this.listener = listener;
        params.put("cmd", service);
        if (Variables.OPENAPI_PARTNER_ID != null) {
            params.put("partnerId", Variables.OPENAPI_PARTNER_ID);
        }
        setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
        setShouldCache(false);
    }

    /** 值为null的参数不发送 */
    protected void put(String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
    }

    public void setOnStartListener(OnStartListener startListener) {
        this.startListener = startListener;
    }

    public void setOnFinishListener(OnFinishListener finishListener) {
        this.finishListener = finishListener;
    }

    @Override
    public Request<?> setRequestQueue(RequestQueue requestQueue) {
        // RequestQueue.add calls this on the caller's thread: the request starts here
        if (startListener != null) {
            startListener.onStart();
        }
        return super.setRequestQueue(requestQueue);
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            JSONObject json = new JSONObject(body);
            JSONObject data = json.optJSONObject("data");
            T model = new Gson().fromJson(data == null ? "{}" : data.toString(), responseClass);
            if (model.getResultCode() == null) {
                // the envelope's own error: no gateway result in data
                model.setResultCode(json.optInt("code") == 0 ? ResultCodeEnum.EXECUTE_SUCCESS.toString()
                        : ResultCodeEnum.EXECUTE_FAIL.toString());
                model.setResultMessage(json.optString("msg"));
            }
            return Response.success(model, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        if (listener != null) {
            listener.onResponse(response);
        }
        notifyFinish();
    }

    @Override
    public void deliverError(VolleyError error) {
        super.deliverError(error);
        notifyFinish();
    }

    private void notifyFinish() {
        if (finishListener != null) {
            finishListener.onFinish();
        }
    }
}
