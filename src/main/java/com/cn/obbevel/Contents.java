/*
 * Exposes ApiConfig's base address again as BASIC_URL for building request URLs.
 */
package com.cn.obbevel;

/**
 * 配置文件，生成Url
 */

public class Contents {

    public static final String BASIC_URL = ApiConfig.BASE_URL;

}
