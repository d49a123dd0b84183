/*
 * Mutable settings holder for one mailbox: its address, whether it is reached through EWS or
 * Graph, the endpoint and version or tenant for that API, an authentication alias, batch and retry
 * settings, a sleep duration, and five folder names. Every field is set and read through plain
 * accessors, with no checks on the values. equals and hashCode are built from the same fields, so
 * two instances with equal settings are interchangeable as map keys or set members. toString shows
 * the address only.
 */
package com.dorsadex.odf2.modules.email.model;

import java.util.Objects;

import microsoft.exchange.webservices.data.core.enumeration.misc.ExchangeVersion;

public class Mailbox {

    private String address;

    /**
     * Chooses which API group applies: the ews fields go with EWS and the graph fields with GRAPH.
     * Nothing here stops both groups from being set at once.
     */
    private MailApi mailApi;

    private String ewsEndpoint;

    /**
     * An enum from the EWS library, so equals compares it with == instead of Objects.equals.
     */
    private ExchangeVersion ewsExchangeVersion;

    private String graphEndpoint;

    private String graphTenantId;

    /**
     * Kept as an alias rather than a credential; no secret value is stored in this class.
     */
    private String authenticationAlias;

    /**
     * Primitive, so an unset value reads as 0, not null, and two unset instances still compare
     * equal on it.
     */
    private int batchSize;

    private int maxRetries;

    /**
     * Held as free text; nothing here parses it or checks its format.
     */
    private String sleepDuration;

    private String inboxFolder;

    private String inProgressFolder;

    private String errorFolder;
    
    private String filteredFolder;
    
    private String doneFolder;
    
    /**
     * The two APIs a Mailbox can be set to. A null mailApi is also possible because the field
     * starts unset.
     */
    public enum MailApi {

        EWS,
        GRAPH
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public MailApi getMailApi() {
        return mailApi;
    }

    public void setMailApi(MailApi mailApi) {
        this.mailApi = mailApi;
    }

    public String getEwsEndpoint() {
        return ewsEndpoint;
    }

    public void setEwsEndpoint(String ewsEndpoint) {
        this.ewsEndpoint = ewsEndpoint;
    }

    public ExchangeVersion getEwsExchangeVersion() {
        return ewsExchangeVersion;
    }

    public void setEwsExchangeVersion(ExchangeVersion ewsExchangeVersion) {
        this.ewsExchangeVersion = ewsExchangeVersion;
    }

    public String getGraphEndpoint() {
        return graphEndpoint;
    }

    public void setGraphEndpoint(String graphEndpoint) {
        this.graphEndpoint = graphEndpoint;
    }

    public String getGraphTenantId() {
        return graphTenantId;
    }

    public void setGraphTenantId(String graphTenantId) {
        this.graphTenantId = graphTenantId;
    }

    public String getAuthenticationAlias() {
        return authenticationAlias;
    }

    public void setAuthenticationAlias(String authenticationAlias) {
        this.authenticationAlias = authenticationAlias;
    }

    public int getBatchSize() {
        return batchSize;
    }

    public void setBatchSize(int batchSize) {
        this.batchSize = batchSize;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public String getSleepDuration() {
        return sleepDuration;
    }

    public void setSleepDuration(String sleepDuration) {
        this.sleepDuration = sleepDuration;
    }

    public String getInboxFolder() {
        return inboxFolder;
    }

    public void setInboxFolder(String inboxFolder) {
        this.inboxFolder = inboxFolder;
    }

    public String getInProgressFolder() {
        return inProgressFolder;
    }

    public void setInProgressFolder(String inProgressFolder) {
        this.inProgressFolder = inProgressFolder;
    }

    public String getErrorFolder() {
        return errorFolder;
    }

    public void setErrorFolder(String errorFolder) {
        this.errorFolder = errorFolder;
    }

    public String getFilteredFolder() {
        return filteredFolder;
    }

    public void setFilteredFolder(String filteredFolder) {
        this.filteredFolder = filteredFolder;
    }
    
    public String getDoneFolder() {
        return doneFolder;
    }
    
    public void setDoneFolder(String doneFolder) {
        this.doneFolder = doneFolder;
    }
    
    /**
     * Compares all fifteen fields. The ints and the two enums use ==, which is exact for
     * primitives and enum constants, and every String goes through Objects.equals, so two null
     * values count as equal. getClass() is used instead of instanceof, so a subclass instance
     * never equals a Mailbox.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Mailbox mailbox = (Mailbox) o;
        return batchSize == mailbox.batchSize
                && maxRetries == mailbox.maxRetries
                && Objects.equals(address, mailbox.address)
                && mailApi == mailbox.mailApi
                && Objects.equals(ewsEndpoint, mailbox.ewsEndpoint)
                && ewsExchangeVersion == mailbox.ewsExchangeVersion
                && Objects.equals(graphEndpoint, mailbox.graphEndpoint)
                && Objects.equals(graphTenantId, mailbox.graphTenantId)
                && Objects.equals(authenticationAlias, mailbox.authenticationAlias)
                && Objects.equals(sleepDuration, mailbox.sleepDuration)
                && Objects.equals(inboxFolder, mailbox.inboxFolder)
                && Objects.equals(inProgressFolder, mailbox.inProgressFolder)
                && Objects.equals(errorFolder, mailbox.errorFolder)
                && Objects.equals(filteredFolder, mailbox.filteredFolder)
                && Objects.equals(doneFolder, mailbox.doneFolder);
    }

    /**
     * Hashes the same fifteen fields that equals compares, so equal objects get equal hashes. A
     * field added to one method has to be added to the other too. Because the setters change
     * fields that feed the hash, changing an instance after it is placed in a hash-based
     * collection means it can no longer be found there.
     */
    @Override
    public int hashCode() {
        return Objects.hash(address,
                mailApi,
                ewsEndpoint,
                ewsExchangeVersion,
                graphEndpoint,
                graphTenantId,
                authenticationAlias,
                batchSize,
                maxRetries,
                sleepDuration,
                inboxFolder,
                inProgressFolder,
                errorFolder,
                filteredFolder,
                doneFolder);
    }

    @Override
    public String toString() {
        return String.format("Mailbox{address='%s'}", address);
    }
}
