package com.dorsadex.dw.mail;

/**
 * Stand-in for the mail library's folder reference: a mail folder by its name.
 */
public class EmailFolder {

    private final String name;

    private EmailFolder(String name) {
        this.name = name;
    }

    public static EmailFolder named(String name) {
        return new EmailFolder(name);
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
