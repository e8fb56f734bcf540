package com.elrorio.inet.ftp;

import java.util.Enumeration;

public class FtpListingEvent extends FtpEvent {

    private final Enumeration listing;

    /**
     * @param listing
     *            the {@link FtpFile}s of the listing.
     */
    public FtpListingEvent(Object source, Enumeration listing) {
        super(source);
        this.listing = listing;
    }

    public Enumeration getListing() {
        return listing;
    }
}
