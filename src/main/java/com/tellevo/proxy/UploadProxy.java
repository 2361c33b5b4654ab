/*
 * Sends the app version and device system info to system/system_update and hands the whole reply
 * text to the listener with GET_UPLOAD_COMPLETE_ACTION. checkUpdate stores the task and starts the
 * request directly, without execute or doRequest.
 */
package com.tellevo.proxy;

import com.loopj.android.http.RequestParams;
import com.tellevo.DeviceInfo;
import com.tellevo.AppConfig;
import com.tellevo.model.TaskResult;
import com.tellevo.parser.Logger;
import com.tellevo.parser.StringUtil;

public class UploadProxy extends BaseDataProxy {

    public static final String PROXY_NAME = "UploadProxy";
    public static final String GET_UPLOAD_COMPLETE_ACTION = "get_upload_complete";
    public UploadProxy() {
        super(PROXY_NAME);
    }

    public void checkUpdate(TaskResult request) {
        super.setRequest(request);
        RequestParams params = new RequestParams();
        // The current app version and device system info go to the update check.
        params.put("version", AppConfig.versionName);
        params.put("system",DeviceInfo.getSystemInfo());
        Logger.getInstance().log("UploadPoxy 27 url = "+StringUtil.getUrl("system", "system_update"));
        this.startRequest(StringUtil.getUrl("system", "system_update"), params);
    }


    @Override
    protected void onResult(TaskResult request, ResultType type, String content) {

        // This override never calls the base onResult. A Fail result sends no action, so callers
        // get no completion for it.
        switch (type) {
            case Normal:
                // Because the base unwrapping is skipped, info holds the full reply, "s" and "i"
                // included, even when the server refuses.
                request.info = content;
                this.sendNotification(GET_UPLOAD_COMPLETE_ACTION, request);
                break;
            case Fail:
                break;
        }
    }
}
