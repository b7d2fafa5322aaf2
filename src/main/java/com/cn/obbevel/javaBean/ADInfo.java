/*
 * Holds three package-private String fields with no accessors.
 */
package com.cn.obbevel.javaBean;

public class ADInfo {
    String content;
    String id;
    String path;
}
