/*
 * Queries and bulk deletes for Attachment rows, scoped to one parent Email through its UUID
 * column. Both methods use the inherited dao and turn OrmLite's checked SQLException into
 * OdfFrameworkException. That exception must be unchecked, since neither method declares it. The
 * message names the entity class and the email UUID.
 */
package com.dorsadex.odf2.modules.email.repository;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.dorsadex.odf2.core.OdfFrameworkException;
import com.dorsadex.odf2.core.orm.OrmLiteRepository;
import com.dorsadex.odf2.modules.email.model.Attachment;
import com.dorsadex.odf2.modules.email.model.Email;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

public class AttachmentRepository extends OrmLiteRepository<Attachment> {

    public AttachmentRepository(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Attachment.class);
    }

    /**
     * Get attachments for given email by query
     */
    public List<Attachment> findByEmail(Email email) {
        try {
            // Matches rows whose email UUID column equals the given email's UUID. A null email
            // fails at getUuid() before any query runs.
            return dao.queryBuilder().where().eq(Attachment.EMAIL_UUID_COLUMN, email.getUuid()).query();
        } catch (SQLException e) {
            throw new OdfFrameworkException(String.format("Unable to find '%s' entities for email with uuid='%s'",
                    Attachment.class, email.getUuid()), e);
        }
    }

    /**
     * Delete attachments by email
     */
    public void deleteAllByEmail(Email email) {
        try {
            // A single DELETE ... WHERE statement removes every attachment of the email in one
            // call, without loading the rows. It does nothing when none exist.
            DeleteBuilder<Attachment, UUID> builder = dao.deleteBuilder();
            builder.where().eq(Attachment.EMAIL_UUID_COLUMN, email.getUuid());
            builder.delete();
        } catch (SQLException e) {
            throw new OdfFrameworkException(String.format("Unable to delete '%s' entities for email with uuid='%s'",
                    Attachment.class, email.getUuid()), e);
        }
    }
}
