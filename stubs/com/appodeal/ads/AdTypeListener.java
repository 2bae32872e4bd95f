// Stands in for Appodeal's ad listener contract: the callbacks a controller dispatches.
package com.appodeal.ads;

import manager.AdEntry;

public interface wV2N6FICzh<Ad extends CwtTzrvzyBbH2IRG6NlO, Req extends AdEntry<Ad>, X> {
    void JsOlkpN0lVlGn(Req request, Ad ad, LoadingError error);

    void N3g6BZUKh8ygQY(Req request, Ad ad, LoadingError error);

    boolean KWDDmrK4gQuz7(Req request);

    void MBtmN3WW3zp1kPo(Req request, Ad ad);

    void i1I7WycqCEtM78RFC(Req request, Ad ad);

    void izlRmgZr4UolahO(Req request, Ad ad);

    boolean judyk7PSE5Lsog22v(Req request, Ad ad);

    boolean t2YNodQ0ZHDQf386Jtycr1RS(Req request, Ad ad, X placement);

    boolean xua32aA552pvZgp0d();

    boolean z5u0a9fTjSeXBWKZTYpg8sPaNb(Req request, Ad ad);
}
