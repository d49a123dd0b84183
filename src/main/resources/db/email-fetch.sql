-- Tables of the email-fetch module. ORMLite keeps UUIDs and enums as text.
CREATE TABLE IF NOT EXISTS ec_email (
    uuid VARCHAR(36) PRIMARY KEY,
    transaction_uuid VARCHAR(36),
    email_id VARCHAR(1024),
    mailbox VARCHAR(320),
    from_address TEXT,
    subject TEXT,
    body_text TEXT,
    body_html TEXT,
    sent_at VARCHAR(64),
    received_at VARCHAR(64),
    created_at VARCHAR(64),
    message_id VARCHAR(1024),
    eml_file_name TEXT
);

CREATE TABLE IF NOT EXISTS ec_email_address (
    uuid VARCHAR(36) PRIMARY KEY,
    email_uuid VARCHAR(36) NOT NULL REFERENCES ec_email (uuid),
    role VARCHAR(16) NOT NULL,
    rfc822_address TEXT NOT NULL,
    address VARCHAR(320) NOT NULL,
    personal TEXT
);

CREATE TABLE IF NOT EXISTS ec_attachment (
    uuid VARCHAR(36) PRIMARY KEY,
    email_uuid VARCHAR(36) NOT NULL REFERENCES ec_email (uuid),
    file_name TEXT,
    mime_type VARCHAR(255),
    content_id VARCHAR(1024),
    inline BOOLEAN,
    document_link TEXT
);

CREATE TABLE IF NOT EXISTS ec_email_error (
    uuid VARCHAR(36) PRIMARY KEY,
    transaction_uuid VARCHAR(36),
    message TEXT,
    severity VARCHAR(16) NOT NULL,
    cause_message TEXT,
    root_cause_message TEXT,
    stack_trace TEXT,
    email_operation VARCHAR(32) NOT NULL,
    mailbox_address VARCHAR(320),
    time_created TIMESTAMP,
    related_email_id VARCHAR(1024),
    related_email VARCHAR(36) REFERENCES ec_email (uuid)
);
