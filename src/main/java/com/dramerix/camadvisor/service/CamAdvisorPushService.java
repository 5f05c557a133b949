package com.dramerix.camadvisor.service;

import com.igexin.sdk.PushService;

/**
 * The push SDK's service, declared by the app as the SDK asks. KeepAliveService starts it through
 * PushManager.initialize and checks it by this class name.
 */
public class CamAdvisorPushService extends PushService {
}
