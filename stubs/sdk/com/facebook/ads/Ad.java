// Stand-in for the Facebook Audience Network SDK (not served here): the ad type.
package com.facebook.ads;

public interface Ad {
}
