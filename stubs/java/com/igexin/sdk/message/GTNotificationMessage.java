// Stand-in for the Getui push SDK's GTNotificationMessage (SDK-shown notifications); the app only names the type.
package com.igexin.sdk.message;

public class GTNotificationMessage {
}
