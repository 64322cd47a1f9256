package com.talvavia.adbase.model;

/**
 * 闪屏广告素材
 */
public class AdData {
}
