/*
 * Serializable holder for a string-to-string map that can also render the map as one line of text.
 */
package com.peltavex.shop.entity;

import java.io.Serializable;
import java.util.Map;

public class SerializableMap implements Serializable {   
  
    private Map<String, String> map;
    private String mapStr = "";   
     
    public SerializableMap() {   
    }   
   
    public SerializableMap(Map<String, String> map) {   
        this.map = map;   
    }   
   
    public Map<String, String> getMap() {   
        return map;   
    }   
   
    public void setMap(Map<String, String> mProductAttr) {   
        this.map = mProductAttr;   
    }  
    
    /**
     * Joins each entry as key, full-width colon, value and a space, in the map's key iteration
     * order, so key "size" with value "L" gives "size", the colon, "L" and a trailing space; an
     * empty map gives an empty string and a null map gives null.
     */
    public String getString() {
    	if (null != map) {
    		mapStr = ""; // built afresh, so a second call (a recreated order screen) does not repeat the entries
    		for (String key : map.keySet()) {
    			mapStr += (key + "\uff1a" + map.get(key) + " ");
    		}
    		return mapStr;
    	}
    	
    	return null;
    }

}
