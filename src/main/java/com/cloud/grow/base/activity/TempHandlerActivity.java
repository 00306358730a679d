package com.cloud.grow.base.activity;

import com.cloud.app.activity.BaseHandlerActivity;

/**
 * Base of the expert, hot-question and setting screens. They use only what BaseHandlerActivity
 * gives (appContext, mMesg, uIHandler, startThread, the progress dialog) and cast appContext to
 * GrowApplication and mMesg to ServersMessage themselves.
 */
public abstract class TempHandlerActivity extends BaseHandlerActivity {

}
