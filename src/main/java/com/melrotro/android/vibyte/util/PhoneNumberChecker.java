/*
 * Reports whether a number string exactly equals one of eight fixed eleven-digit strings; null, or
 * the same digits with spaces or a prefix, gives false.
 */
package com.melrotro.android.vibyte.util;

public class PhoneNumberChecker {

    public static boolean isSpecialNumber(String number){
        if(number==null)
            return false;

        if(number.equals("10000000001")||
                number.equals("10000000002")||
                number.equals("10000000003")||
                number.equals("10000000004")||
                number.equals("10000000005")||
                number.equals("10000000006")||
                number.equals("10000000007")||
                number.equals("10000000008")
                ){
            return true;
        }

        return false;
    }

}
