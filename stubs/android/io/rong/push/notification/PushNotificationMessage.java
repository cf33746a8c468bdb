/*
 * Stand-in for RongCloud push's PushNotificationMessage (not served by any registry): the app uses
 * it as a type only.
 */
package io.rong.push.notification;

public class PushNotificationMessage {
}
