package com.sh.sdk.shareinstall.listener;

/**
 * Set on TaskReporter, which never calls it back.
 */
public interface TaskReportListener {
}
