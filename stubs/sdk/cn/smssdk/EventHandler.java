// Stand-in for the SMS SDK's event callback (MobTech SMSSDK, not served by any registry).
package cn.smssdk;

public abstract class EventHandler {

    public abstract void afterEvent(int event, int result, Object data);
}
