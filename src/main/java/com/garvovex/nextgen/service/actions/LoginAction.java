/*
 * Builds a LoginTask from the USERNAME and PASSWORD intent extras and the service base URL.
 * ServiceActionAsync decides when to call buildNewTask, so a new login is not started while an
 * earlier login task reports that it is running.
 */
package com.garvovex.nextgen.service.actions;

import android.content.Context;
import android.content.Intent;

import com.garvovex.nextgen.service.task.LoginTask;

public class LoginAction extends ServiceActionAsync<LoginTask> {

    public LoginAction(Context context) {
        super(context);
    }

    @Override
    public LoginTask buildNewTask(Intent intent) {
        String username = intent.getStringExtra("com.garvovex.nextgen.extra.USERNAME");
        String password = intent.getStringExtra("com.garvovex.nextgen.extra.PASSWORD");

        return new LoginTask(getContext(), getBaseUrl(), username, password);
    }

    @Override
    public void executeTask(LoginTask task) {
        task.execute();
    }

    @Override
    public String getAction() {
        return "com.garvovex.nextgen.action.LOGIN";
    }
}
