/*
 * Checks whether a name is one of the five listed cities by exact, case-sensitive linear
 * comparison; a null or unlisted name returns false.
 */
package com.tormelia.nearby.remd;

public class CityUtils {
    public static String[] cities = {"北京", "上海","武汉","成都","广州"};
    public static String[] cityCodes = {"25", "27","193","243","1"};
    public static boolean isCity(String val){
        boolean isCit=false;

        for(int i=0;i<cities.length;i++){
            if(cities[i].equals(val)) {
                isCit = true;
                break;
            }
        }

        return isCit;
    }

}
