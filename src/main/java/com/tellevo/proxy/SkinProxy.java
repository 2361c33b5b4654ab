/*
 * Fetches skins from system/get_systemSkins or uploads one to upload/upload_skin. It reports the
 * reply text with GET_SKIN_COMPLETE_ACTION, or a failure with GET_SKIN_FAILED_ACTION. Both entry
 * points store the task and call startRequest directly rather than execute, and the mode they set
 * is what onSuccess switches on.
 */
package com.tellevo.proxy;

import com.loopj.android.http.RequestParams;
import com.tellevo.model.TaskResult;
import com.tellevo.parser.Logger;
import com.tellevo.parser.StringUtil;

public class SkinProxy extends BaseDataProxy{

    public static final String GET_SKIN_COMPLETE_ACTION = "get_skin_complete";
    public static final String GET_SKIN_FAILED_ACTION = "get_skin_failed";

    /**
     * Set by each entry point and kept at the latest request's value until the next call.
     */
    private Mode mode;

    private enum Mode {Get, Up}

    public static final String PROXY_NAME = "SkinProxy";

    public SkinProxy() {
        super(PROXY_NAME);
    }

    public void requestSkins(TaskResult request) {
        mode = Mode.Get;
        super.setRequest(request);
        // The fetch sends no parameters and bypasses execute, so no doRequest override is needed.
        this.startRequest(StringUtil.getUrl("system", "get_systemSkins"), null);
    }

   public void uploadSkin(TaskResult request) {
        mode = Mode.Up;
        super.setRequest(request);
        // The request body must be a RequestParams instance, or this cast throws.
        this.startRequest(StringUtil.getUrl("upload", "upload_skin"), (RequestParams) request.extra);
    }

    @Override
    protected void onResult(TaskResult request, ResultType type, String content) {
        // The raw reply is logged before any handling.
        Logger.getInstance().log("SkinProxy 33 data = " + content);
        // The base handling runs first; a Fail result then also sends the failed action.
        super.onResult(request, type, content);
        // A refusal sends the failed action through onRefused, before the base's NET_INFO_ACTION.
        // Unparseable text sends only NET_ERROR_ACTION and no skin action.
        switch (type) {
            case Fail:
                this.sendNotification(GET_SKIN_FAILED_ACTION, request);
                break;
        }
    }

    @Override
    protected void onRefused(TaskResult request) {
        // 被拒绝的上传也走界面失败的分支，关掉它的进度框
        this.sendNotification(GET_SKIN_FAILED_ACTION, request);
    }

    @Override
    protected void onSuccess(TaskResult request, String url, String data) {
        Logger.getInstance().log("SkinProxy 40 data = " + data);
        // Mode comes from the latest requestSkins or uploadSkin call. Both modes store the reply
        // and send the same complete action, so listeners cannot tell a fetch from an upload by
        // the action.
        switch (mode) {
            case Get:

                request.info = data;
                this.sendNotification(GET_SKIN_COMPLETE_ACTION, request);

                break;
            case Up:
                request.info = data;
                this.sendNotification(GET_SKIN_COMPLETE_ACTION, request);

                break;
        }
    }

}
