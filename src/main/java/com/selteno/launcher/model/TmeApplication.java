package com.selteno.launcher.model;

/**
 * An app entry of the content server's "appList" reply.
 */
public class TmeApplication {
}
