// Stand-in for Facebook Audience Network, which no registry here serves: an ad, as its listeners see it.
package com.facebook.ads;

public interface Ad {
    void destroy();
}
