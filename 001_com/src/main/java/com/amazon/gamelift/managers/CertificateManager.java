package com.amazon.gamelift.managers;

import com.amazon.gamelift.pojos.TLSCredentialsPaths;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;

/**
 * Gives the paths of the instance's TLS files, PEM files in the folder named at start, or nothing
 * when the server was started without one.
 */
public class CertificateManager {
    private final String certificateFolder;

    public CertificateManager(final String certificateFolder) {
        this.certificateFolder = certificateFolder;
    }

    public Optional<TLSCredentialsPaths> getTLSCredentials() {
        if (certificateFolder == null) {
            return Optional.empty();
        }
        final Path folder = Paths.get(certificateFolder).toAbsolutePath();
        return Optional.of(TLSCredentialsPaths.builder()
                .certificatePath(folder.resolve("certificate.pem").toString())
                .certificateChainPath(folder.resolve("certificateChain.pem").toString())
                .privateKeyPath(folder.resolve("privateKey.pem").toString())
                .rootCertificatePath(folder.resolve("rootCertificate.pem").toString())
                .build());
    }
}
