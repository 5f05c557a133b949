/*
 * Thin wrappers over android.util.Log: errors are always logged, while debug lines and HTTP
 * exchanges are logged only when ServerConfig.isTestEnvironment is true.
 */
package com.dramerix.camadvisor.util;

import android.util.Log;

import com.dramerix.camadvisor.net.ServerConfig;

public class Logger {

   public static void logError(String key, String msg) {
      Log.e(key, msg);
   }

   /**
    * Prints the URL, request body and response between banner lines, all under the same tag.
    */
   public static void logHttp(String key, String url, String postData, String response) {
      if (ServerConfig.isTestEnvironment) {
         Log.d(key, "*********************BEGIN**************************");
         Log.d(key, "URL   : " + url);
         Log.d(key, "BODY  : " + postData);
         Log.d(key, "RESULT: " + response);
         Log.d(key, "*********************END  **************************");
      }
   }
   public static void logDebug(String key, String msg) {
      if (ServerConfig.isTestEnvironment) {
         Log.d(key, msg);
      }
   }
}
