/*
 * Shared constants: HTTP status codes, a date-time pattern matching the one DateUtils hard-codes
 * for parsing and formatting, platform and social-login keys, and several integer codes.
 */
package com.telterix.utils;

public interface Constants {

    public static final int HTTP_OK = 200;
    public static final int HTTP_BAD_REQUEST = 400;
    public static final int HTTP_PAYMENT_REQUIRED = 402;
    public static final int HTTP_NOT_FOUND = 404;
    public static final int HTTP_NOT_ACCEPTABLE = 406;
    public static final int HTTP_SERVER_ERROR = 500;

    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static final String  PLATFORM_KEY = "YOUR_PLATFORM_KEY";
    public static final String  WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String WECHAT_APP_SECRET = "YOUR_WECHAT_APP_SECRET";
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    public static final String  PLATFORM_SECRET = "YOUR_PLATFORM_SECRET";
    public static final String  PLATFORM_APP_KEY = "YOUR_PLATFORM_APP_KEY";


    public static final int CODE_10 = 10;
    public static final int CODE_14 = 14;

    /**
     * Fields in an interface are implicitly public static final, so these unmodified ones are
     * constants too; the _B pair carries the same values, 1001 and 1002.
     */
    public int REQUEST_CODE_1001 = 1001;
    public int REQUEST_CODE_1002 = 1002;

    public int REQUEST_CODE_1001_B = 1001;
    public int REQUEST_CODE_1002_B = 1002;
}
