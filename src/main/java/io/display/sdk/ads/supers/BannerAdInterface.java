/*
 * Empty marker interface for banner ads; it declares no methods.
 */
package io.display.sdk.ads.supers;

public interface BannerAdInterface {
}
