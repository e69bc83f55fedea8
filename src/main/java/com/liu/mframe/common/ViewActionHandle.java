package com.liu.mframe.common;

/**
 * Receives the steps of a request: start, then success or error, then finish. Errors come once
 * under "serverError", "volleyError" or "exception" with a message, and once under the action's
 * own name.
 */
public interface ViewActionHandle {

    void handleActionStart(String actionName, Object obj);

    void handleActionSuccess(String actionName, Object obj);

    void handleActionError(String actionName, Object obj);

    void handleActionFinish(String actionName, Object obj);
}
