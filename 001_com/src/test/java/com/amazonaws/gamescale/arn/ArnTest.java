/*
 * Tests the ARN helpers by parsing fixed ARN strings, checking the fields they yield and rendering
 * them back to text. The helpers are a parser that also validates, a converter that goes both ways
 * between a string and a parsed ARN, and static builders and readers for certificate-decrypt ARNs.
 * Each test checks valid input and then the blank, null, malformed and wrong-service cases.
 */
package com.amazonaws.gamescale.arn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The ARN helpers: parsing GameLift ARNs, rendering them with their partition, and the
 * certificate-decrypt ARNs.
 */
class ArnTest {
    /**
     * The account field is empty, so the owner account can come only from the second argument of
     * toGameLiftArn.
     */
    private static final String FLEET_ARN = "arn:aws:gamelift:us-west-2::fleet/fleet-1234";
    /**
     * The China region gives an aws-cn partition, and its resource id contains a slash.
     */
    private static final String CHINA_CONFIGURATION_ARN =
            "arn:aws-cn:gamelift:cn-north-1:123456789012:matchmakingconfiguration/config/a";

    private final ArnParser arnParser = new ArnParser();

    @Test
    void arnParserAcceptsGameLiftArnsOnly() {
        // The ARN has no account, so the second argument becomes the owner account id.
        final GameLiftArn fleet = arnParser.toGameLiftArn(FLEET_ARN, "210987654321");
        assertEquals("us-west-2", fleet.getRegion());
        assertEquals("210987654321", fleet.getOwnerAccountId());
        assertEquals(GameLiftArn.ResourceType.fleet, fleet.getResourceType());
        assertEquals("fleet-1234", fleet.getResourceId());
        assertEquals("config/a", arnParser.toGameLiftArn(CHINA_CONFIGURATION_ARN).getResourceId());
        // Blank input gives null rather than an exception.
        assertNull(arnParser.toGameLiftArn(" "));

        assertTrue(arnParser.isGameLiftArn(CHINA_CONFIGURATION_ARN));
        assertFalse(arnParser.isGameLiftArn(""));
        assertFalse(arnParser.isGameLiftArn("arn:aws:s3:us-west-2::fleet/fleet-1234"));
        // The service is gamelift but the resource type is unknown, so the ARN is rejected.
        assertFalse(arnParser.isGameLiftArn("arn:aws:gamelift:us-west-2::widget/w-1"));
        assertFalse(arnParser.isGameLiftArn("arn:aws:gamelift:us-west-2::matchmakingconfiguration/config"));
        // Text that is not an ARN at all throws instead of returning false or null.
        assertThrows(IllegalArgumentException.class, () -> arnParser.toGameLiftArn("fleet-1234"));
    }

    @Test
    void gameLiftArnRendersWithThePartitionOfItsRegion() {
        // Rendering takes the partition from the region, so both strings come back unchanged.
        assertEquals(FLEET_ARN, arnParser.toGameLiftArn(FLEET_ARN).toString());
        assertEquals(CHINA_CONFIGURATION_ARN, arnParser.toGameLiftArn(CHINA_CONFIGURATION_ARN).toString());
    }

    @Test
    void gameLiftArnConverterGoesBothWays() {
        final GameLiftArnConverter converter = new GameLiftArnConverter();
        // unconvert parses the string and convert renders it again, giving the input back.
        assertEquals(CHINA_CONFIGURATION_ARN, converter.convert(converter.unconvert(CHINA_CONFIGURATION_ARN)));
        assertNull(converter.convert(null));
        assertNull(converter.unconvert(""));
    }

    @Test
    void certificateDecryptArnsAreBuiltAndRead() {
        // The principal is an sts assumed-role ARN with no region field; the alias is the session
        // name and us-east-1 gives the aws partition.
        assertEquals("arn:aws:sts::123456789012:assumed-role/CertificateMaterialsRole/alias/my-alias",
                CertificateDecryptArn.createDecryptPrincipalArn("123456789012", "alias/my-alias", "us-east-1"));
        assertEquals("arn:aws-cn:iam::123456789012:role/CertificateMaterialsRole",
                CertificateDecryptArn.createDecryptRoleArn("123456789012", "cn-north-1"));
        // A four-digit account id is rejected.
        assertThrows(IllegalArgumentException.class,
                () -> CertificateDecryptArn.createDecryptRoleArn("1234", "us-east-1"));
        assertThrows(IllegalArgumentException.class,
                () -> CertificateDecryptArn.createDecryptPrincipalArn("123456789012", " ", "us-east-1"));

        assertEquals("123456789012", CertificateDecryptArn.getAwsAccountIdFromDecryptPrincipalArn(
                "arn:aws-cn:sts::123456789012:assumed-role/CertificateMaterialsRole/session"));
        final String certificateArn = "arn:aws:acm:us-east-1:123456789012:certificate/1234abcd";
        assertEquals("123456789012", CertificateDecryptArn.getAwsAccountIdFromCertificateArn(certificateArn));
        assertEquals("us-east-1", CertificateDecryptArn.getRegionFromCertificateArn(certificateArn));
        // The ARN has an empty region field, so there is no region to read and the call throws.
        assertThrows(IllegalArgumentException.class,
                () -> CertificateDecryptArn.getRegionFromCertificateArn("arn:aws:iam::123456789012:certificate/x"));
    }
}
