/*
 * Holds single-letter string codes that name result states, plus a function-type code "2". Every
 * field is a final constant except ID_PASS, which is a plain static that any code can reassign.
 */
package com.ws.bankgz.bean;

public class UDResultType {
    public static final String fun_type = "2";
    public static final String EXISTS = "H";
    public static final String NO_EXISTS = "N";
    public static final String NEXT = "O";
    public static final String OVER = "M";// 最大错误次数错误次数
    public static final String HANDLE = "L";// 人工通道
    public static final String ERROR = "Y"; // 系统异常
    public static final String PASS = "T";
    public static String ID_PASS = "I";

    public static final String NO_PASS = "F";
    public static final String ID_NO_PASS = "D";
    public static final String NO_PASS_FACE = "P";

    public static final String CHECK = "C";
    public static final String FACE = "A";

}
