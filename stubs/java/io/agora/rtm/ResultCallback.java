// Stand-in for io.agora.rtm.ResultCallback (Agora RTM SDK, not served): the outcome of an RtmClient or RtmChannel
// call, given later on the main thread.
package io.agora.rtm;

public interface ResultCallback<T> {

    void onSuccess(T responseInfo);

    void onFailure(ErrorInfo errorInfo);
}
