// Stand-in for AdColony SDK (com.adcolony.sdk.AdColonyAppOptions): options the stand-in ignores.
package com.adcolony.sdk;

public class AdColonyAppOptions {
}
