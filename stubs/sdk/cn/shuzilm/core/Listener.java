// Stand-in for the device-id service's callback (not served).
package cn.shuzilm.core;

public interface Listener {
    void handler(String id);
}
