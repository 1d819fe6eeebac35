/*
 * Callback interface with one no-argument method, onDone, for completion.
 */
package cn.zenlatra.message;

public interface DoneCallback {
    void onDone();
}
