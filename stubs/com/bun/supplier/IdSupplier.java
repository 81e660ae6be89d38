// Stand-in for the MSA OAID SDK (com.bun.supplier), which no registry serves: only the members this app calls.
package com.bun.supplier;

public interface IdSupplier {
    boolean isSupported();

    String getOAID();
}
