/*
 * Reads and deletes EmailAddress rows belonging to one Email, matched through the email UUID
 * column and optionally through the address role. Every method builds its statement on the
 * inherited dao and rethrows SQLException as the unchecked OdfFrameworkException. The exception
 * message carries the entity class, the email UUID and, where used, the role.
 */
package com.dorsadex.odf2.modules.email.repository;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.dorsadex.odf2.core.OdfFrameworkException;
import com.dorsadex.odf2.core.orm.OrmLiteRepository;
import com.dorsadex.odf2.modules.email.model.Email;
import com.dorsadex.odf2.modules.email.model.EmailAddress;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

public class EmailAddressRepository extends OrmLiteRepository<EmailAddress> {

    public EmailAddressRepository(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, EmailAddress.class);
    }

    /**
     * Get email addresses for given email by query
     */
    public List<EmailAddress> findByEmail(Email email) {
        try {
            // Returns the addresses in every role. Use findByEmailAndRole to narrow the result to
            // one role.
            return dao.queryBuilder().where().eq(EmailAddress.EMAIL_UUID_COLUMN, email.getUuid()).query();
        } catch (SQLException e) {
            throw new OdfFrameworkException(String.format("Unable to find '%s' entities for email with uuid='%s'",
                    EmailAddress.class, email.getUuid()), e);
        }
    }

    /**
     * Get email addresses for given email and role by query
     */
    public List<EmailAddress> findByEmailAndRole(Email email, EmailAddress.AddressRole role) {
        try {
            // Both conditions are joined with and(), so a row must match the email UUID and the
            // role. The role is passed as the enum value itself, and OrmLite stores and compares
            // it in the column's own form.
            return dao.queryBuilder().where().eq(EmailAddress.EMAIL_UUID_COLUMN, email.getUuid())
                    .and().eq(EmailAddress.ROLE_COLUMN, role).query();
        } catch (SQLException e) {
            // The role is put into the message through String.format, which shows its toString
            // form, and a null role shows as "null".
            throw new OdfFrameworkException(
                    String.format("Unable to find '%s' entities for email with uuid='%s' and role='%s'",
                            EmailAddress.class, email.getUuid(), role),
                    e);
        }
    }

    /**
     * Delete email addresses by email
     */
    public void deleteAllByEmail(Email email) {
        try {
            // Removes all address rows of the email, whatever their role, in one DELETE statement.
            DeleteBuilder<EmailAddress, UUID> builder = dao.deleteBuilder();
            builder.where().eq(EmailAddress.EMAIL_UUID_COLUMN, email.getUuid());
            builder.delete();
        } catch (SQLException e) {
            throw new OdfFrameworkException(String.format("Unable to delete '%s' entities for email with uuid='%s'",
                    EmailAddress.class, email.getUuid()), e);
        }
    }
}
