package com.talvavia.adbase.config;

/**
 * 广告平台初始化参数，由 app 传给各平台的 initApp
 */
public class AdInitConfig {
}
