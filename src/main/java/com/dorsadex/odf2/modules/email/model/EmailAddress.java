/*
 * ORMLite entity for one address attached to an email, stored in ec_email_address with a foreign
 * key to the owning Email row, the address's role and its text forms. Rows are built from a
 * library OdfEmailAddress plus the owning Email and role. The no-argument constructor lets ORMLite
 * create instances when it loads rows.
 */
package com.dorsadex.odf2.modules.email.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorsadex.dw.mail.OdfEmailAddress;
import com.dorsadex.odf2.core.orm.OdfEntity;

/**
 * Email address entity
 * <p>
 * {@see com.dorsadex.dw.mail.OdfEmailAddress}
 */
@DatabaseTable(tableName = "ec_email_address")
public class EmailAddress extends OdfEntity {
    /**
     * Stored by constant name (ENUM_STRING), not by ordinal, so reordering the constants is
     * harmless but renaming one would leave existing rows holding names that no longer match.
     */
    public enum AddressRole {
        TO, CC, REPLY_TO
    }

    public static final String EMAIL_UUID_COLUMN = "email_uuid";
    public static final String ROLE_COLUMN = "role";
    public static final String RFC_ADDRESS_COLUMN = "rfc822_address";
    public static final String ADDRESS_COLUMN = "address";
    public static final String PERSONAL_COLUMN = "personal";


    /**
     * Foreign field: ORMLite stores the Email's id in email_uuid. The column cannot be null, so an
     * address needs its Email set before the row is written.
     */
    @DatabaseField(columnName = EMAIL_UUID_COLUMN, foreign = true, canBeNull = false)
    private Email email;

    @DatabaseField(columnName = ROLE_COLUMN, canBeNull = false, dataType = DataType.ENUM_STRING)
    private AddressRole role;

    //Access to full address string
    @DatabaseField(columnName = RFC_ADDRESS_COLUMN, canBeNull = false)
    private String rfc822Address;

    /**
     * The bare address without a display name; unlike personal, the column is required.
     */
    @DatabaseField(columnName = ADDRESS_COLUMN, canBeNull = false)
    private String address;

    // Personal (display) name part of the address, e.g. the name before <user@mail.example>
    @DatabaseField(columnName = PERSONAL_COLUMN)
    private String personal;


    public EmailAddress() {
    }


    /**
     * Copies the three text forms from the library address. A null address argument throws
     * NullPointerException, while email and role are stored exactly as given.
     */
    public EmailAddress(OdfEmailAddress address, Email email, EmailAddress.AddressRole role) {
        this.address = address.getAddress();
        this.personal = address.getPersonal();
        this.rfc822Address = address.getRfc822Address();
        this.email = email;
        this.role = role;

    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPersonal() {
        return personal;
    }

    public void setPersonal(String personal) {
        this.personal = personal;
    }

    public String getRfc822Address() {
        return rfc822Address;
    }

    public void setRfc822Address(String rfc822Address) {
        this.rfc822Address = rfc822Address;
    }

    public Email getEmail() {
        return email;
    }

    public void setEmail(Email email) {
        this.email = email;
    }

    public AddressRole getRole() {
        return role;
    }

    public void setRole(AddressRole role) {
        this.role = role;
    }

    @Override
    public String toString() {
        // The linked Email is rendered through its own toString inside this string.
        return String.format("EmailAddress{email=%s, role=%s, rfc822Address='%s', address='%s', personal='%s'}",
                email, role, rfc822Address, address, personal);
    }
}
