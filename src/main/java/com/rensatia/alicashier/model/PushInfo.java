/*
 * Wraps a list of string-keyed string maps, stored and returned by the same reference with no
 * copying and no null checks.
 */
package com.rensatia.alicashier.model;

import java.util.List;
import java.util.Map;

public class PushInfo {

    private List<Map<String,String>> pushInfo;


    public List<Map<String,String>> getPushInfo() {
        return pushInfo;
    }

    public void setPushInfo(List<Map<String,String>> pushInfo) {
        this.pushInfo = pushInfo;
    }

}
