/*
 * Flat, string-only description of a mailbox connection that EmailService turns into a client.
 * Nothing is checked here. protocol, endpoint, tenantId, mailboxAddress, exchangeVersion and
 * secretAlias are read when the client is built, and the other fields are plain carried values.
 */
package com.dorsadex.odf2.modules.email.model;

public class MailboxConfiguration {

    /**
     * EmailService looks this alias up in the secrets vault. The entry's key and value become the
     * client credentials.
     */
    private String secretAlias;
    /**
     * Compared case-insensitively with "GRAPH" and "EWS". Any other value gives no client, and a
     * null value throws NullPointerException.
     */
    private String protocol;
    private String endpoint;
    private String tenantId;
    private String mailboxAddress;
    /**
     * Must be the exact constant name of the EWS ExchangeVersion enum, because it is passed to
     * valueOf, which is case-sensitive.
     */
    private String exchangeVersion;
    private String internetMessageId;
    private String processedFolder;
    private String doneFolder;

    public String getSecretAlias() {
        return secretAlias;
    }

    public void setSecretAlias(String secretAlias) {
        this.secretAlias = secretAlias;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getMailboxAddress() {
        return mailboxAddress;
    }

    public void setMailboxAddress(String mailboxAddress) {
        this.mailboxAddress = mailboxAddress;
    }

    public String getExchangeVersion() {
        return exchangeVersion;
    }

    public void setExchangeVersion(String exchangeVersion) {
        this.exchangeVersion = exchangeVersion;
    }

    public String getInternetMessageId() {
        return internetMessageId;
    }

    public void setInternetMessageId(String internetMessageId) {
        this.internetMessageId = internetMessageId;
    }

    public String getDoneFolder() {
        return doneFolder;
    }

    public void setDoneFolder(String doneFolder) {
        this.doneFolder = doneFolder;
    }

    public String getProcessedFolder() {
        return processedFolder;
    }

    public void setProcessedFolder(String processedFolder) {
        this.processedFolder = processedFolder;
    }

}
