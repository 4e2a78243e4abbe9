/*
 * Immutable holder for four TLS file paths; Lombok generates a getter for each and a builder to
 * create it.
 */
package com.amazon.gamelift.pojos;

import lombok.Builder;
import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@Getter
@Builder
public class TLSCredentialsPaths {
    private final String certificatePath;
    private final String certificateChainPath;
    private final String privateKeyPath;
    private final String rootCertificatePath;
}
