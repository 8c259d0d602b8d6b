/*
 * Stand-in for the SMS verification SDK's event callback (cn.smssdk, not served by any registry):
 * the SDK hands each finished request to its registered handlers.
 */
package cn.smssdk;

public class EventHandler {
    public void afterEvent(int event, int result, Object data) {
    }
}
