/*
 * Adds an AUDIT level to java.util.logging, valued 850 so it ranks between INFO and WARNING.
 */
package com.syrerio.twg.log;

import java.util.logging.Level;

public class TWGLevel extends Level {
    public static final Level AUDIT = new TWGLevel("AUDIT", 850);

    
    TWGLevel(String name, int value) {
        super(name, value);
    }
    
    TWGLevel(String name, int value, String resourceBundleName) {
        super (name, value, resourceBundleName);
    }
    
    
}
