/*
 * Maps numeric error codes to Android string resource ids for three kinds of failure: login and
 * download-address, file opening, and QR code. Each method is a single switch that starts from 0
 * and returns 0 for any code it does not list. Since 0 is not a valid resource id, callers can
 * test for it before loading text. Adding a code means adding both a case here and a matching
 * string resource.
 */
package com.drarorel.android.util;

import com.drarorel.android.cnkilaw.R;

/**
 * 消息持有 Obj
 */
public final class MessageHolder {

    /**
     * Covers negative codes only: -1, -1003, -1011, -1015, -8000 and the run from -5001 to -5030;
     * 0 and every positive code give 0.
     */
    public static int getLoginErrorMsgId(int msgError) {
        // msgId starts at 0, and each listed code reaches exactly one assignment, since every
        // assignment is followed by a break.
        int msgId = 0;
        switch (msgError) {
            // The string names for -1 through -1011 carry a text_login_error prefix and those from
            // -1015 on a text_fetch_download_url prefix, so one lookup serves both kinds of
            // failure.
            case -1:
                msgId = R.string.text_login_error_no_connect;// -1
                break;
            // This name repeats the code's digits, while the names for -1 and -1011 use words, so
            // the digit pattern does not hold across the whole method.
            case -1003:
                msgId = R.string.text_login_error_1003;// -1003
                break;
            case -1011:
                msgId = R.string.text_login_error_max_client;// -1011
                break;

            // -1015 has no statement of its own and falls through, so -1015 and -8000 both show
            // the 8000 string; a break added after -1015 would leave it with 0.
            case -1015:
            case -8000:
                msgId = R.string.text_fetch_download_url_error_8000;
                break;
            // From -5001 to -5030, each code maps to the string whose suffix is its absolute
            // value, for example -5017 to text_fetch_download_url_error_5017; the run has no gaps.
            case -5001:
                msgId = R.string.text_fetch_download_url_error_5001;
                break;
            case -5002:
                msgId = R.string.text_fetch_download_url_error_5002;
                break;

            case -5003:
                msgId = R.string.text_fetch_download_url_error_5003;
                break;
            case -5004:
                msgId = R.string.text_fetch_download_url_error_5004;
                break;

            // Removing a break in this run would let that code fall into the next case and take
            // the next string: without its break, -5005 would show the 5006 text.
            case -5005:
                msgId = R.string.text_fetch_download_url_error_5005;
                break;
            case -5006:
                msgId = R.string.text_fetch_download_url_error_5006;
                break;
            case -5007:
                msgId = R.string.text_fetch_download_url_error_5007;
                break;
            case -5008:
                msgId = R.string.text_fetch_download_url_error_5008;
                break;
            case -5009:
                msgId = R.string.text_fetch_download_url_error_5009;
                break;
            case -5010:
                msgId = R.string.text_fetch_download_url_error_5010;
                break;
            case -5011:
                msgId = R.string.text_fetch_download_url_error_5011;
                break;
            case -5012:
                msgId = R.string.text_fetch_download_url_error_5012;
                break;
            case -5013:
                msgId = R.string.text_fetch_download_url_error_5013;
                break;
            case -5014:
                msgId = R.string.text_fetch_download_url_error_5014;
                break;
            case -5015:
                msgId = R.string.text_fetch_download_url_error_5015;
                break;
            case -5016:
                msgId = R.string.text_fetch_download_url_error_5016;
                break;
            case -5017:
                msgId = R.string.text_fetch_download_url_error_5017;
                break;
            case -5018:
                msgId = R.string.text_fetch_download_url_error_5018;
                break;
            case -5019:
                msgId = R.string.text_fetch_download_url_error_5019;
                break;
            case -5020:
                msgId = R.string.text_fetch_download_url_error_5020;
                break;
            case -5021:
                msgId = R.string.text_fetch_download_url_error_5021;
                break;
            case -5022:
                msgId = R.string.text_fetch_download_url_error_5022;
                break;
            case -5023:
                msgId = R.string.text_fetch_download_url_error_5023;
                break;
            case -5024:
                msgId = R.string.text_fetch_download_url_error_5024;
                break;
            case -5025:
                msgId = R.string.text_fetch_download_url_error_5025;
                break;
            case -5026:
                msgId = R.string.text_fetch_download_url_error_5026;
                break;
            case -5027:
                msgId = R.string.text_fetch_download_url_error_5027;
                break;
            case -5028:
                msgId = R.string.text_fetch_download_url_error_5028;
                break;
            case -5029:
                msgId = R.string.text_fetch_download_url_error_5029;
                break;
            // -5030 ends the run; -5031 and every lower code below -8000's neighbours are not
            // listed and return 0.
            case -5030:
                msgId = R.string.text_fetch_download_url_error_5030;
                break;

            // Unlisted codes, such as -2 or -1004, keep msgId at 0.
            default:
                break;
        }
        return msgId;
    }

    /**
     * Codes 0 to 38 each map to the open_file_error string with the same number, 39 cases in all;
     * for example, 12 gives open_file_error_12.
     */
    public static int getOpenFileErrorMsgId(int msgError) {
        // Unlike in the other two methods, 0 is a real input here: code 0 returns the id of
        // open_file_error_0, while the 0 kept in msgId marks a code outside 0 to 38.
        int msgId = 0;
        switch (msgError) {
            case 0:
                msgId = R.string.open_file_error_0;
                break;
            case 1:
                msgId = R.string.open_file_error_1;
                break;
            case 2:
                msgId = R.string.open_file_error_2;
                break;
            case 3:
                msgId = R.string.open_file_error_3;
                break;
            case 4:
                msgId = R.string.open_file_error_4;
                break;
            case 5:
                msgId = R.string.open_file_error_5;
                break;
            case 6:
                msgId = R.string.open_file_error_6;
                break;
            case 7:
                msgId = R.string.open_file_error_7;
                break;
            case 8:
                msgId = R.string.open_file_error_8;
                break;
            case 9:
                msgId = R.string.open_file_error_9;
                break;
            case 10:
                msgId = R.string.open_file_error_10;
                break;
            case 11:
                msgId = R.string.open_file_error_11;
                break;
            case 12:
                msgId = R.string.open_file_error_12;
                break;
            case 13:
                msgId = R.string.open_file_error_13;
                break;
            case 14:
                msgId = R.string.open_file_error_14;
                break;
            case 15:
                msgId = R.string.open_file_error_15;
                break;
            case 16:
                msgId = R.string.open_file_error_16;
                break;
            case 17:
                msgId = R.string.open_file_error_17;
                break;
            case 18:
                msgId = R.string.open_file_error_18;
                break;
            case 19:
                msgId = R.string.open_file_error_19;
                break;
            case 20:
                msgId = R.string.open_file_error_20;
                break;
            case 21:
                msgId = R.string.open_file_error_21;
                break;
            case 22:
                msgId = R.string.open_file_error_22;
                break;
            case 23:
                msgId = R.string.open_file_error_23;
                break;
            case 24:
                msgId = R.string.open_file_error_24;
                break;
            case 25:
                msgId = R.string.open_file_error_25;
                break;
            case 26:
                msgId = R.string.open_file_error_26;
                break;
            case 27:
                msgId = R.string.open_file_error_27;
                break;
            case 28:
                msgId = R.string.open_file_error_28;
                break;
            case 29:
                msgId = R.string.open_file_error_29;
                break;
            case 30:
                msgId = R.string.open_file_error_30;
                break;
            case 31:
                msgId = R.string.open_file_error_31;
                break;
            case 32:
                msgId = R.string.open_file_error_32;
                break;
            case 33:
                msgId = R.string.open_file_error_33;
                break;
            case 34:
                msgId = R.string.open_file_error_34;
                break;
            case 35:
                msgId = R.string.open_file_error_35;
                break;
            case 36:
                msgId = R.string.open_file_error_36;
                break;
            case 37:
                msgId = R.string.open_file_error_37;
                break;
            // 38 is the highest code handled; 39 and every negative code match no case.
            case 38:
                msgId = R.string.open_file_error_38;
                break;

        }
        // With no default label, an unmatched code leaves the switch with msgId still 0.
        return msgId;
    }

    /**
     * Handles -13 to -1 only; 0 and every positive code return 0.
     */
    public static int qrErrorMsgId(int error) {
        int msgId = 0;
        switch (error) {
            // From -13 up to -6, each code has its own string whose suffix is its absolute value:
            // -9 gives text_qr_error_9.
            case -13:
                msgId = R.string.text_qr_error_13;
                break;
            case -12:
                msgId = R.string.text_qr_error_12;
                break;
            case -11:
                msgId = R.string.text_qr_error_11;
                break;
            case -10:
                msgId = R.string.text_qr_error_10;
                break;
            case -9:
                msgId = R.string.text_qr_error_9;
                break;
            case -8:
                msgId = R.string.text_qr_error_8;
                break;
            case -7:
                msgId = R.string.text_qr_error_7;
                break;
            case -6:
                msgId = R.string.text_qr_error_6;
                break;
            // Codes -5 to -1 all share text_qr_error_1, so -3 and -1 show the same text; no string
            // numbered 2 to 5 is used here.
            case -5:
                msgId = R.string.text_qr_error_1;
                break;
            case -4:
                msgId = R.string.text_qr_error_1;
                break;
            case -3:
                msgId = R.string.text_qr_error_1;
                break;
            case -2:
                msgId = R.string.text_qr_error_1;
                break;
            case -1:
                msgId = R.string.text_qr_error_1;
                break;

        }
        return msgId;
    }
}
