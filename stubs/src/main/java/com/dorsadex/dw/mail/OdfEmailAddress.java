package com.dorsadex.dw.mail;

import jakarta.mail.internet.InternetAddress;

/**
 * Stand-in for the mail library's address: the address, its personal (display) name and the
 * whole RFC 822 form.
 */
public class OdfEmailAddress {

    private final InternetAddress address;

    public OdfEmailAddress(InternetAddress address) {
        this.address = address;
    }

    public String getAddress() {
        return address.getAddress();
    }

    public String getPersonal() {
        return address.getPersonal();
    }

    public String getRfc822Address() {
        return address.toUnicodeString();
    }

    @Override
    public String toString() {
        return getRfc822Address();
    }
}
