/*
 * Empty model class with no fields or methods, carrying no data.
 */
package com.ss.android.ugc.effectmanager.effect.model;

public class EffectModel {
}
