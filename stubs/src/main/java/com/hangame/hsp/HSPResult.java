// Stand-in for the host SDK's result: a category, a code (0 is success) and a message.
package com.hangame.hsp;

public final class HSPResult {
    private final String mCategory;
    private final int mCode;
    private final String mMessage;

    private HSPResult(String category, int code, String message) {
        mCategory = category;
        mCode = code;
        mMessage = message;
    }

    public static HSPResult getResult(String category, int code, String message) {
        return new HSPResult(category, code, message);
    }

    public static HSPResult getSuccessResult(String category) {
        return new HSPResult(category, 0, "success");
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mCode == 0;
    }

    @Override
    public String toString() {
        return mCategory + "(" + mCode + ": " + mMessage + ")";
    }
}
