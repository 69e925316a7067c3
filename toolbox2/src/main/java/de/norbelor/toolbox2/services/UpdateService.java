/*
 * Checks a mirror server for the latest version and changelog, then downloads, verifies and
 * launches the latest build. Every mirror request carries HTTP basic auth built from
 * MirrorServerProperties. startDownload runs asynchronously and reports through static fields: a
 * running flag, byte counters, the expected SHA-512 and the finished file, which the static
 * isDownloadRunning and getDownloadProgress read from other threads. The file is hashed once fully
 * written, and only a matching file is recorded and started as a new process.
 */
package de.norbelor.toolbox2.services;

import de.norbelor.toolbox2.Toolbox2Application;
import de.norbelor.toolbox2.config.MirrorServerProperties;
import de.norbelor.toolbox2.contoller.UpdateController;

import info.norbelor.rhecord.core.internal.service.RegistryService;

import jakarta.annotation.Nullable;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HexFormat;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

import lombok.RequiredArgsConstructor;

import org.jetbrains.annotations.NotNull;
import org.springframework.http.HttpHeaders;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestClient;

@Service
@RequiredArgsConstructor
public class UpdateService {

    /**
     * Finds a run of exactly 128 hex digits, the length of a SHA-512 digest, standing as its own
     * word, so the hash file may hold other text such as a file name after the digest.
     */
    private static final Pattern SHA_512_PATTERN = Pattern.compile("\\b([a-fA-F0-9]{128})\\b");
    /**
     * Static, so every instance and the static accessors share the same download state.
     */
    private static final AtomicBoolean isDownloadRunning = new AtomicBoolean(false);
    private static final AtomicLong downloadedBytes = new AtomicLong(0);
    private static final AtomicLong totalBytes = new AtomicLong(0);
    /**
     * Volatile, as it is written from the async download thread and read by getDownloadProgress.
     */
    private static volatile Optional<Path> downloadedFile = Optional.empty();
    private static final AtomicReference<String> downloadHash = new AtomicReference<>(null);
    private final MirrorServerProperties mirrorServerProperties;

    private final RestClient restClient = RestClient.builder().build();

    /**
     * Always returns a present Optional; either version inside it is null when unknown.
     */
    public Optional<UpdateController.UpdateInformationDTO> getUpdateInformation(final de.norbelor.toolbox2.model.SystemService service) {
        final var currentVersion = this.getCurrentVersion(service).orElse(null);
        final var latestVersion = this.fetchLatestVersion(service).orElse(null);

        return Optional.of(new UpdateController.UpdateInformationDTO(currentVersion, latestVersion));
    }

    private Optional<String> getCurrentVersion(final de.norbelor.toolbox2.model.SystemService service) {
        return switch (service) {
            // Only TOOLBOX has a local version, taken from the running application's constant;
            // every other service gets null.
            case TOOLBOX -> Optional.of(Toolbox2Application.VERSION);
            default -> Optional.empty();
        };
    }

    private Optional<String> fetchLatestVersion(final de.norbelor.toolbox2.model.SystemService service) {
        // TODO Don't hardcode ToolBox
        final var basicUrl = this.mirrorServerProperties.getUrl() + "/toolbox/latest/version";
        return this.retrieveFromMirror(basicUrl);
    }

    public Optional<UpdateController.ChangelogDTO> getChangelog(final de.norbelor.toolbox2.model.SystemService service, @Nullable final String version) {
        final var basicUrl = this.mirrorServerProperties.getUrl() + "/toolbox/" + version + "/changelog";
        final var changelog = this.retrieveFromMirror(basicUrl).orElse(null);
        // Always present; the changelog inside is null when the mirror request fails.
        return Optional.of(new UpdateController.ChangelogDTO(version, changelog));
    }

    public static boolean isDownloadRunning() {
        return isDownloadRunning.get();
    }

    @NotNull
    private Optional<String> retrieveFromMirror(String basicUrl) {
        try {
            // Basic auth is Base64 of username:password, e.g. user a and password b give Basic
            // YTpi.
            final var authorizationHeader = "Basic " + Base64.getEncoder().encodeToString((this.mirrorServerProperties.getUsername() + ":" + this.mirrorServerProperties.getPassword()).getBytes());
            final var response = this.restClient.get()
                    .uri(basicUrl)
                    .header(HttpHeaders.AUTHORIZATION, authorizationHeader)
                    .retrieve()
                    .body(String.class);

            // Empty both when the body is missing and, through the catch, on any failure,
            // including error statuses that retrieve turns into exceptions.
            return Optional.ofNullable(response);
        } catch (final Exception ignored) {
            return Optional.empty();
        }
    }

    /**
     * Runs on Spring's async executor, so the exceptions below do not reach the caller; they reset
     * the shared state and go to the executor's handler, which logs them.
     */
    @Async
    public void startDownload() {
        // Only one download runs at a time; a second start while it runs does nothing.
        if (!isDownloadRunning.compareAndSet(false, true)) {
            return;
        }

        // Reset before any request so getDownloadProgress shows 0 instead of a previous run's
        // numbers or 100.
        downloadedBytes.set(0);
        totalBytes.set(0);
        downloadedFile = Optional.empty();

        final var basicUrl = this.mirrorServerProperties.getUrl() + "/toolbox/latest/ToolBox.jar";
        final var hashUrl = this.mirrorServerProperties.getUrl() + "/toolbox/latest/ToolBox.jar.SHA512";

        // The expected hash is fetched before the download; on failure the flag is cleared here,
        // because this throw happens outside the try whose finally clears it.
        final var retrievedHash = this.retrieveFromMirror(hashUrl).orElse(null);
        if (retrievedHash == null) {
            isDownloadRunning.set(false);
            downloadedFile = Optional.empty();
            throw new IllegalStateException("Could not retrieve hash from mirror");
        }
        final var matcher = SHA_512_PATTERN.matcher(retrievedHash);
        if (!matcher.find() || matcher.groupCount() != 1) {
            isDownloadRunning.set(false);
            downloadedFile = Optional.empty();
            throw new IllegalStateException("Could not retrieve hash from downloaded hash");
        }
        final var retrievedHashValue = matcher.group(1);
        // Stored in the shared reference that the exchange callback compares the file's hash
        // against.
        downloadHash.set(retrievedHashValue);
        final var authorizationHeader = "Basic " + Base64.getEncoder().encodeToString((this.mirrorServerProperties.getUsername() + ":" + this.mirrorServerProperties.getPassword()).getBytes());

        try {
            final var targetFile = Files.createTempFile("RheCORD Toolbox", ".exe");

            // Check if Range requests are supported
            boolean supportsRange = false;
            try {
                // The HEAD request supplies Content-Length for progress; when it fails or reports
                // no length, totalBytes stays 0 and progress reads 0 until the file is recorded.
                final var headResponse = this.restClient.head()
                        .uri(basicUrl)
                        .header(HttpHeaders.AUTHORIZATION, authorizationHeader)
                        .retrieve()
                        .toBodilessEntity();

                final var headers = headResponse.getHeaders();
                final var acceptRanges = headers.getFirst(HttpHeaders.ACCEPT_RANGES);
                supportsRange = acceptRanges != null && acceptRanges.equals("bytes");

                final var contentLength = headers.getContentLength();
                if (contentLength > 0) {
                    totalBytes.set(contentLength);
                }
            } catch (final Exception ignored) {
                // If HEAD request fails, assume no range support
            }

            // Check existing file size for resume
            final long existingFileSize = Files.exists(targetFile) ? Files.size(targetFile) : 0;
            downloadedBytes.set(existingFileSize);

            final var requestSpec = this.restClient.get()
                    .uri(basicUrl)
                    .header(HttpHeaders.AUTHORIZATION, authorizationHeader);

            // Add Range header if supported and file partially exists
            if (supportsRange && existingFileSize > 0) {
                requestSpec.header(HttpHeaders.RANGE, String.format("bytes=%d-", existingFileSize));
            }

            // We need to declare a final variable to use in lambda
            final boolean finalSupportsRange = supportsRange;
            // With close set to true the raw response is handed to the callback and closed
            // afterwards; the body is copied in 8 KiB chunks so progress advances while reading.
            requestSpec.exchange((request, response) -> {
                try (final var inputStream = response.getBody();
                     final var outputStream = Files.newOutputStream(targetFile,
                             StandardOpenOption.CREATE,
                             finalSupportsRange && existingFileSize > 0 ?
                                     StandardOpenOption.APPEND :
                                     StandardOpenOption.TRUNCATE_EXISTING)) {
                    final var buffer = new byte[8192];
                    var bytesRead = 0;

                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                        // Counted per chunk so a concurrent getDownloadProgress call sees live
                        // values.
                        downloadedBytes.addAndGet(bytesRead);
                    }

                    // Multiple things can go wrong here, so we should be on the safe side
                    if (totalBytes.get() > 0 && downloadedBytes.get() > totalBytes.get()) {
                        throw new IllegalStateException("Downloaded more bytes than expected");
                    }
                    final var messageDigest = MessageDigest.getInstance("SHA-512");
                    // The whole file is read back and hashed; HexFormat gives lower case, so the
                    // comparison ignores case to accept an upper-case hash from the mirror.
                    messageDigest.update(Files.readAllBytes(targetFile));
                    final var hash = HexFormat.of().formatHex(messageDigest.digest());
                    final var downloadedHash = downloadHash.get();
                    if (!downloadedHash.equalsIgnoreCase(hash)) {
                        downloadedFile = Optional.empty();
                        isDownloadRunning.set(false);
                        totalBytes.set(0);
                        downloadedBytes.set(0);
                        Files.deleteIfExists(targetFile);
                        throw new IllegalStateException("Downloaded file has wrong hash");
                    }
                    // Set before the process starts, so progress reads 100 from here on.
                    downloadedFile = Optional.of(targetFile);
                    // Started through cmd /c and not waited for, so the download ends while the
                    // launched program keeps running.
                    final var processBuilder = new ProcessBuilder()
                            .command("cmd", "/c", targetFile.toAbsolutePath().toString())
                            .inheritIO();
                    processBuilder.start();

                    return targetFile;
                } catch (final Exception e) {
                    // Errors inside the exchange, including a wrong hash, end the download and are
                    // handed on.
                    throw new IllegalStateException("The update could not be downloaded: " + e.getMessage(), e);
                }
            }, true);
        } catch (final Exception e) {
            // Reaches the async executor's handler, which logs it.
            throw new IllegalStateException("The update download failed: " + e.getMessage(), e);
        } finally {
            // Cleared after success and after every failure inside the try, so a later call can
            // start a new download.
            isDownloadRunning.set(false);
        }
    }

    private static Path getCurrentApplicationDirectory() {
        return RegistryService.readFromRegistry("HKEY_LOCAL_MACHINE\\SOFTWARE\\STAR Healthcare Management\\RheCORD\\ToolBox", "Path")
                .map(Path::of)
                .orElseThrow(() -> new IllegalStateException("Could not find ToolBox installation path"));
    }

    /**
     * Returns 100 once a verified file is recorded, 0 while the total is unknown, otherwise the
     * percentage as a double, e.g. 2,500 of 10,000 bytes gives 25.0.
     */
    public static double getDownloadProgress() {
        if (downloadedFile.isPresent()) {
            return 100;
        }
        final var total = totalBytes.get();
        final var downloaded = downloadedBytes.get();

        if (total <= 0) {
            return 0;
        }

        return (downloaded * 100.0) / total;
    }

}
