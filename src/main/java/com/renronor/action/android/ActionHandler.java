/*
 * Callback contract that a caller implements to follow one BaseAction run; it holds no state, and
 * the action decides when and on which thread each method is called.
 */
package com.renronor.action.android;

import java.io.Serializable;

/**
 * Callbacks of a BaseAction run: start, the raw data and message of a successful response, the
 * response (status, message, result), and end.
 */
public interface ActionHandler
{
    public void doActionStart();

    public void doActionRawData(String data, String message);

    public void doActionResponse(int status, String message, Serializable result);

    public void doActionEnd();
}
