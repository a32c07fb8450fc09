// Stand-in for org.xwalk.core.ClientCertRequest of Crosswalk: a server's request for a client
// certificate. The default client cancels it, as no certificate store is there.
package org.xwalk.core;

public interface ClientCertRequest {

    String getHost();

    int getPort();

    void cancel();
}
