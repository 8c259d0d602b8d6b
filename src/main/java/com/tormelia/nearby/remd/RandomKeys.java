/*
 * Picks one of a fixed set of image keys at random and pairs it with the square-image URL that
 * ImageUrls.remdSquareUrl builds for it.
 */
package com.tormelia.nearby.remd;

import com.tormelia.common.image.ImageUrls;

import java.util.Random;

public class RandomKeys {
    public static String[] keys = new String[]{
            "df-55ed51ec0cf26e84d6b8c7ee",
            "df-55ed53400cf26e84d6b8c7f1",
            "df-55ed53550cf26e84d6b8c7f4",
            "df-55b9ef2d0cf24b36d4c97cf8",//1
            "df-55b9ee440cf24b36d4c97cce",//2
            "df-55b9ee610cf24b36d4c97cd1",//3
            "df-55b9ee6d0cf24b36d4c97cd4",//4
            "df-55b9ee800cf24b36d4c97cd7",//5
            "df-55b9ee8f0cf24b36d4c97cda",//6
            "df-55b9eea20cf24b36d4c97cdd",//7
            "df-55b9eeaf0cf24b36d4c97ce0",//8
            "df-55b9eeba0cf24b36d4c97ce3",//9
            "df-55b9eece0cf24b36d4c97ce6",//10
            "df-55b9eedd0cf24b36d4c97ce9",//11
            "df-55b9eef20cf24b36d4c97cec",//12
            "df-55b9ef040cf24b36d4c97cef",//13
            "df-55b9ef120cf24b36d4c97cf2",//14
            "df-55b9ef1d0cf24b36d4c97cf5",//15
            "df-55b9ef2d0cf24b36d4c97cf8",//16
            "df-55b9ef3b0cf24b36d4c97cfb",//17
            "df-55b9ef470cf24b36d4c97cfe",//18
            "df-55b9ef560cf24b36d4c97d01",//19
            "df-55b9ef7c0cf24b36d4c97d04",//20
            "df-55b9ef9b0cf24b36d4c97d07",
             "df-55cd4fbb0cf2a1a8ef24f0e6"
    };

    /**
     * Returns a two-element array. Index 0 is a key drawn uniformly from keys with a fresh Random,
     * and index 1 is hashKey of that same key, so callers get the key and its URL together.
     */
    public static String[] randomKeyPair(){
        Random r = new Random();
        int rid = r.nextInt(keys.length);
        String[] p = new String[2];
        String orikey = keys[rid];
        String hashkey = hashKey(orikey);
        p[0]=orikey;
        p[1]=hashkey;
        return p;
    }

    /**
     * Delegates to ImageUrls.remdSquareUrl with 0 as its first argument and returns that string
     * unchanged.
     */
    public static String hashKey(String key){
        return ImageUrls.remdSquareUrl(0,key);
    }
}
