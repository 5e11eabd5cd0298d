/*
 * Loads the native selsanix library once, when the class initializes, and exposes its
 * String-returning native methods; only getRequestMd5 is static.
 */
package cc.selsanix.config;

public class SelsaNixInit {
    static {
        System.loadLibrary("selsanix");
    }
    public  native String signKey();
    public  native String  clientId();
    public  native String  clientSecret();
    public  native String  venderId();
    public  native String rigsSignKey();
    public  native String shareKey();
    public static native String getRequestMd5(String param1,String param2,String param3);

}
