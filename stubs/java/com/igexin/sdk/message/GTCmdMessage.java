// Stand-in for the Getui push SDK's GTCmdMessage (command results); the app only names the type.
package com.igexin.sdk.message;

public class GTCmdMessage {
}
