/*
 * Validates input with regular expressions: an 11-digit phone number, an email address, and a
 * password of 6 to 20 letters or digits. Each check returns false for null or empty input.
 */
package yx.com.common.utils;

/**
 * 字符串处理
 */
public class StringUtils {

    /**
     * 检测是否手机号
     */
    public static Boolean CheckIsPhone(String phone){
        if(phone == null || phone.length() != 11 || !phone.startsWith("1")){

            return false;
        }
        
        phone = phone.replace(" ","");
        // The second digit must be 3, 5, 7 or 8, so "13812345678" matches and "12812345678" does
        // not.
        String regex = "[1][3578]\\d{9}";

        return phone.matches(regex);
    }

    /**
     * 判断是否邮箱
     */
    public static Boolean CheckIsEmail(String email) {
        if (email == null || email.length() == 0) {
            return false;
        }

        String regex = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";

        return email.matches(regex);
    }

    /**
     * 密码检测：6~20位密码格式(英文,数字)
     */
    public static Boolean CheckIsPwd(String pwd) {
        if (pwd == null || pwd.length() == 0) {
            return false;
        }

        return pwd.matches("[a-zA-Z0-9]{6,20}");
    }
}
