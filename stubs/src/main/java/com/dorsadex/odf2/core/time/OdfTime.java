package com.dorsadex.odf2.core.time;

import java.util.Date;

/**
 * Stand-in for the framework's clock.
 */
public class OdfTime {

    public Date dateNow() {
        return new Date();
    }
}
