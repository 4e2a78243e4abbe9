/*
 * Answers a process's GetInstanceCertificate call with the file paths of the instance's TLS
 * material, as JSON. The request is decoded only to validate and log it. CertificateManager
 * supplies the credential paths, which are copied into a GetInstanceCertificateResponse with the
 * host name fixed to localhost and printed by the shared JSON printer. When no credentials are
 * present, the handler returns an empty Optional instead of an error.
 */
package com.amazon.gamelift.handlers.sdk;

import com.amazon.gamelift.managers.CertificateManager;
import com.amazon.gamelift.pojos.TLSCredentialsPaths;
import com.amazon.whitewater.auxproxy.pbuffer.Sdk;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.util.JsonFormat;

import java.beans.ConstructorProperties;
import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

import javax.inject.Inject;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class GetInstanceCertificateHandler implements SdkApiHandler {
    /**
     * One printer is reused for every call. With default settings it leaves out fields that hold
     * their default value, such as an empty path.
     */
    private static final JsonFormat.Printer JSON_PRINTER = JsonFormat.printer();
    private final CertificateManager certificateManager;

    @Override
    public Optional<String> handle(final InputStream requestBody, final String pId) {
        log.info("Received API call for GetInstanceCertificate from {}", pId);
        try {
            final Sdk.GetInstanceCertificate request = Sdk.GetInstanceCertificate.parseFrom(requestBody);
            log.info("GetInstanceCertificate data: {}", request);

            final Optional<TLSCredentialsPaths> credentials = certificateManager.getTLSCredentials();

            // An empty Optional skips building the response and falls through to the final return,
            // so the caller gets no body rather than an exception.
            if(credentials.isPresent()) {
                final Sdk.GetInstanceCertificateResponse.Builder response = Sdk.GetInstanceCertificateResponse.newBuilder();
                response.setCertificatePath(credentials.get().getCertificatePath());
                response.setCertificateChainPath(credentials.get().getCertificateChainPath());
                response.setPrivateKeyPath(credentials.get().getPrivateKeyPath());
                response.setRootCertificatePath(credentials.get().getRootCertificatePath());
                response.setHostName("localhost");

                try {
                    final String json = JSON_PRINTER.print(response.build());
                    log.info("Found valid credentials files {}", json);
                    return Optional.of(json);
                } catch (InvalidProtocolBufferException e) {
                    String errorMessage = String.format("Exception caught for GetInstanceCertificate request %s", requestBody);
                    log.error(errorMessage, e);
                    throw new RuntimeException(errorMessage);
                }
            }

        } catch (IOException e) {
            String errorMessage = String.format("Exception caught for GetInstanceCertificate request %s", requestBody);
            log.error(errorMessage, e);
            throw new RuntimeException(errorMessage);
        }

        return Optional.empty();
    }

    @ConstructorProperties("certificateManager")
    @Inject
    public GetInstanceCertificateHandler(CertificateManager certificateManager) {
        this.certificateManager = certificateManager;
    }
}
