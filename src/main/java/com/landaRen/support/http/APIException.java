/*
 * Carries a server reply's retcode and message as an unchecked exception. ComboNetClient throws
 * it, and its code is passed on as onFailure's errCode.
 */
package com.landaRen.support.http;

/**
 * A reply whose retcode is not 0. The codes the SDK tells apart are kept here:
 * <ul>
 * <li>{@link #CODE_TOKEN_INVALID_WHEN_PAY} -210: the account's token is no longer valid when paying;</li>
 * <li>{@link #CODE_AI} -501: anti-addiction (minor protection) refuses the payment;</li>
 * <li>{@link #CODE_PAY_RISK} -502: risk control refuses the payment;</li>
 * <li>{@link #CODE_GOODS_PLATFORM_ERROR} -503: the goods platform refuses the goods.</li>
 * </ul>
 */
public class APIException extends RuntimeException {
    public static final int CODE_TOKEN_INVALID_WHEN_PAY = -210;
    public static final int CODE_AI = -501;
    public static final int CODE_PAY_RISK = -502;
    public static final int CODE_GOODS_PLATFORM_ERROR = -503;

    /**
     * Holds any non-zero retcode, not only the listed ones. A reply with no retcode arrives as -1,
     * the same value as ComboNetClient.NETWORK_ERROR.
     */
    private final int code;
    private final String describe;

    public APIException(int code, String describe) {
        // describe also becomes the exception message, so getMessage and getDescribe return the
        // same text, which is null when the reply had no string message.
        super(describe);
        this.code = code;
        this.describe = describe;
    }

    public int getCode() {
        return code;
    }

    /** The server's message, fit to show to the player. */
    public String getDescribe() {
        return describe;
    }

    public boolean isAi() {
        return code == CODE_AI;
    }

    public boolean isPayRisk() {
        return code == CODE_PAY_RISK;
    }

    public boolean isGoodsPlatformError() {
        return code == CODE_GOODS_PLATFORM_ERROR;
    }

    public boolean isTokenInvalidWhenPay() {
        return code == CODE_TOKEN_INVALID_WHEN_PAY;
    }
}
