/*
 * Resends the verification registration request when the user taps retry on the error dialog in
 * RegStep2Activity.
 */
package com.tellevo;

import android.content.DialogInterface;

import com.tellevo.handler.RegisterHandler;
import com.tellevo.model.TaskResult;
import com.tellevo.proxy.RegisterProxy;

class RetryClickListener implements DialogInterface.OnClickListener {
    RetryClickListener(final RegStep2Activity activity) {
        this.activity = activity;
    }

    final RegStep2Activity activity;

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // The error dialog is hidden before the request goes out.
        activity.hideError();
        final RegisterProxy.RegisterRequest rr = new RegisterProxy.RegisterRequest();
        final TaskResult tr = TaskResult
                .of(this, TaskResult.ResultAction.Retry);
        // The account is the mobile number from the current user session.
        rr.account = AppConfig.userSession.getMobile();
        // Mode "reg" sends type "0" and mode "forget" sends type "1"; any other mode leaves type
        // at the request's default value.
        if (activity.mode.equals("reg"))
            rr.type = "0";
        if (activity.mode.equals("forget"))
            rr.type = "1";
        tr.extra = rr;
        // This listener is the payload, so replies can be told apart from other senders.
        activity.sendNotification(RegisterHandler.REGISTER_ACTION, tr,
                "21");
    }
}
