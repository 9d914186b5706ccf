/*
 * Debug logging entry points; the one-argument form forwards with a fixed tag.
 */
package co.renvavex.util;

public class Logs {

    public static void d(String msg){
        d("Debugging:", msg);
    }

    public static void d(String tag, String msg){
    }

}
