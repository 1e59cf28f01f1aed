/*
 * Wraps native shutdown and reboot calls, loading their library once when the class initializes
 * and recording whether loading succeeded.
 */
package com.syrerio.twg.libs.unix;

import com.syrerio.twg.libs.TWGEnvironment;

public class NativeCommands {
    private static boolean isJNILoaded = false;

    static{
        try{
            isJNILoaded = TWGEnvironment.loadLibrary("NativeCommands");
        }catch(UnsatisfiedLinkError error){
            // native library unavailable; isJNILoaded stays false
        }
    }

    /**
     * Check this before calling the native methods; without the library they throw
     * UnsatisfiedLinkError.
     */
    protected boolean isJNILoaded(){
       return isJNILoaded;
    }
    
    public static native long ShutdownJNI(boolean forced);

    public static native long RebootJNI(boolean forced);

}
