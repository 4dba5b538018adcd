/*
 * Stand-in for the CBViewHolderCreator of the banner library, written for this app from its
 * callers. Makes a new Holder for each page a ConvenientBanner shows.
 */
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<VH> {

    /** A new Holder (an implementation of Holder) for one page. */
    VH createHolder();
}
