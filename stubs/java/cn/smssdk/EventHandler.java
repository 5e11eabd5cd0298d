package cn.smssdk;

/** Stand-in for the SMSSDK class EventHandler, which is not served: receives the end of an SMSSDK request on the main thread. */
public abstract class EventHandler {
    public abstract void afterEvent(int event, int result, Object data);
}
