/*
 * Holds the base address of the bus-station HTTP API as one constant.
 */
package com.cn.obbevel;

/**
 * Api数据配置文件
 */

public class ApiConfig {
    public static final String BASE_URL = "http://203.0.113.10:8088/sdbusstation/";

}
