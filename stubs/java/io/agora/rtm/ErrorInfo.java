// Stand-in for io.agora.rtm.ErrorInfo (Agora RTM SDK, not served): why a call failed. The codes are those of
// InProcessRtm.java.
package io.agora.rtm;

public class ErrorInfo {

    private final int errorCode;
    private final String errorDescription;

    ErrorInfo(int errorCode, String errorDescription) {
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    @Override
    public String toString() {
        return "ErrorInfo(" + errorCode + ", " + errorDescription + ")";
    }
}
