package com.dorsadex.dw.mail;

import com.dorsadex.dw.mail.util.EmailParsingUtils;
import com.dorsadex.dw.mail.util.RetryStrategy;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.time.ZoneId;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;

/**
 * Stand-in for the mail servers, which can't be had here: a local mail store. The mailbox is a
 * folder, each mail folder a subfolder of it and each message one file "&lt;id&gt;.eml" there;
 * a message marked as read is renamed to "&lt;id&gt;.seen.eml", its id unchanged.
 */
public abstract class MailStoreClient implements Odf2EmailClient {

    private static final String EML_SUFFIX = ".eml";
    private static final String SEEN_SUFFIX = ".seen.eml";

    private final Path mailboxFolder;
    private final RetryStrategy retryStrategy;
    private final Logger logger;

    protected MailStoreClient(Path mailboxFolder, RetryStrategy retryStrategy, Logger logger) {
        this.mailboxFolder = mailboxFolder;
        this.retryStrategy = retryStrategy;
        this.logger = logger;
    }

    @Override
    public Stream<OdfEmailMessage> fetchMessages(EmailFolder folder, FetchOptions options) {
        List<OdfEmailMessage> messages = retryStrategy.call(() -> {
            try (Stream<Path> files = listMessageFiles(folder)) {
                Stream<Path> oldestFirst = files.sorted(Comparator.comparing(MailStoreClient::lastModified)
                        .thenComparing(Path::getFileName));
                return (options.getBatchSize() > 0 ? oldestFirst.limit(options.getBatchSize()) : oldestFirst)
                        .map(this::read)
                        .collect(Collectors.toList());
            }
        });
        logger.debug("Fetched {} messages from folder '{}' of {}", messages.size(), folder, mailboxFolder);
        return messages.stream();
    }

    @Override
    public OdfEmailMessage moveMessage(OdfEmailMessage message, EmailFolder target) {
        return retryStrategy.call(() -> {
            Path targetFile = folderPath(target).resolve(message.getFile().getFileName());
            return read(Files.move(message.getFile(), targetFile));
        });
    }

    @Override
    public void markMessageAsRead(OdfEmailMessage message) {
        retryStrategy.call(() -> {
            Path file = message.getFile();
            if (!file.getFileName().toString().endsWith(SEEN_SUFFIX)) {
                Files.move(file, file.resolveSibling(message.getId().orElseThrow() + SEEN_SUFFIX));
            }
            return null;
        });
    }

    @Override
    public Optional<OdfEmailMessage> fetchMessageByInternetMessageId(EmailFolder folder, String internetMessageId,
                                                                     FetchOptions options) {
        return retryStrategy.call(() -> {
            try (Stream<Path> files = listMessageFiles(folder)) {
                return files.map(this::read)
                        .filter(message -> message.getInternetMessageId().filter(internetMessageId::equals).isPresent())
                        .findFirst();
            }
        });
    }

    private Path folderPath(EmailFolder folder) throws NoSuchFileException {
        Path path = mailboxFolder.resolve(folder.getName());
        if (!Files.isDirectory(path)) {
            throw new NoSuchFileException(String.format("Mail folder '%s' does not exist in mailbox '%s'",
                    folder.getName(), mailboxFolder));
        }
        return path;
    }

    private Stream<Path> listMessageFiles(EmailFolder folder) throws IOException {
        return Files.list(folderPath(folder))
                .filter(file -> file.getFileName().toString().endsWith(EML_SUFFIX) && Files.isRegularFile(file));
    }

    private OdfEmailMessage read(Path file) {
        try {
            BasicFileAttributes attributes = Files.readAttributes(file, BasicFileAttributes.class);
            String name = file.getFileName().toString();
            String id = name.substring(0, name.length() - (name.endsWith(SEEN_SUFFIX) ? SEEN_SUFFIX : EML_SUFFIX).length());
            return EmailParsingUtils.parseEmlFile(Files.readAllBytes(file)).inStore(id, file,
                    attributes.lastModifiedTime().toInstant().atZone(ZoneId.systemDefault()),
                    attributes.creationTime().toInstant().atZone(ZoneId.systemDefault()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static FileTime lastModified(Path file) {
        try {
            return Files.getLastModifiedTime(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
