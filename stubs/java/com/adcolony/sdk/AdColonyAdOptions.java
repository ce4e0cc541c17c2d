// Stand-in for AdColony SDK (com.adcolony.sdk.AdColonyAdOptions): options the stand-in ignores.
package com.adcolony.sdk;

public class AdColonyAdOptions {
}
