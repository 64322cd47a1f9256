/*
 * Empty response class with no fields or methods, carrying no data.
 */
package com.ss.android.ugc.effectmanager.effect.model.net;

public class FetchFavoriteListResponse {
}
