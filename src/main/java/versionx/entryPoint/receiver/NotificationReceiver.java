/*
 * Declares an empty class with no fields, methods or supertype.
 */
package versionx.entryPoint.receiver;

public class NotificationReceiver  {
}
