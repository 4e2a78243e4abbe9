package com.amazonaws.gamescale.arn;

import com.amazonaws.gamescale.arn.utils.PartitionUtils;
import com.google.common.base.Preconditions;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Builds and parses the ARNs used to decrypt Certificate materials: the decrypt principal, the
 * decrypt role and ACM certificate ARNs. All members are static.
 */
public class CertificateDecryptArn {
    /**
     * A 12-digit number that uniquely identifies an AWS account
     */
    private static final Pattern AWS_ACCOUNT_ID_PATTERN = Pattern.compile("^[0-9]{12}$");

    /**
     * Name of AWS IAM role that allows decrypting Certificate materials
     */
    private static final String DECRYPT_ROLE_NAME = "CertificateMaterialsRole";

    /**
     * String format for the "Decrypt Principal" ARN.
     * Caller needs AWS Account Id and an identifier for the decrypt principal that will assume.
     * EXAMPLE: arn:aws:sts::123456789012:assumed-role/CertificateMaterialsRole/alias/my-alias
     */
    private static final String DECRYPT_PRINCIPAL_ARN_TEMPLATE_SUFFIX = ":sts::%s:assumed-role/"
            + DECRYPT_ROLE_NAME + "/%s";

    /**
     * String format for the decrypt role ARN.
     * Caller needs AWS Account Id that owns the Certificate Material role.
     * EXAMPLE: "arn:aws:iam::123456789012:role/CertificateMaterialsRole"
     */
    private static final String DECRYPT_ROLE_ARN_TEMPLATE_SUFFIX = ":iam::%s:role/" + DECRYPT_ROLE_NAME;

    /**
     * Pattern to match "Decrypt Principal" ARN.
     * Matches the AWS Account Id where an IAM Role will exist with appropriate trust policies.
     * EXAMPLE: arn:aws:sts::123456789012:assumed-role/CertificateMaterialsRole/alias/my-alias
     */
    private static final Pattern DECRYPT_PRINCIPAL_ARN_PATTERN = Pattern.compile(
            "^arn:(?:aws|aws-cn):sts::([0-9]{12}):assumed-role/" + DECRYPT_ROLE_NAME + "/\\S+");

    /**
     * Pattern to match Certificate ARN.
     * EXAMPLE: arn:aws:acm:us-east-1:123456789012:certificate/1234abcd-ef56-789a-bcd1-1234567890ab
     */
    private static final Pattern CERTIFICATE_ARN_PATTERN = Pattern.compile(
            "^arn:(?:aws|aws-cn):acm:([a-z0-9-]+):([0-9]{12}):certificate/\\S+");

    /**
     * Group numbers follow each pattern's capturing groups. In the certificate pattern the region
     * comes first, so the account is group 2.
     */
    private static final int GROUP_NUMBER_OF_AWS_ACCOUNT_ID_IN_DECRYPT_PRINCIPAL_ARN_PATTERN = 1;
    private static final int GROUP_NUMBER_OF_AWS_ACCOUNT_ID_IN_CERTIFICATE_ARN_PATTERN = 2;
    private static final int GROUP_NUMBER_OF_REGION_IN_CERTIFICATE_ARN_PATTERN = 1;

    /**
     * Creates an ARN that GameLift will assume when decrypting Certificate material.
     *
     * The partition of the ARN is derived from the given region.
     *
     * @param awsAccountId Account that owns the alias referenced in the decrypt principal ARN
     * @param resourceId When the decrypt principal ARN is embedded in a Certificate, an alias
     *                   identifier is used. When the decrypt principal is passed in an API call,
     *                   the qualified ARN of an IAM assumed role in the format
     *                   "CertificateMaterialsRole/<assumed role session name>" is expected.
     * @param region region string for example "us-east-1"
     * @return "Decrypt Principal ARN" that GameLift will assume when decrypting Certificate
     *                                   material
     */
    public static String createDecryptPrincipalArn(final String awsAccountId,
                                                   final String resourceId,
                                                   final String region) {
        // isNotEmpty runs first, so a null id fails with IllegalArgumentException before a matcher
        // is built. The pattern then requires exactly 12 digits.
        Preconditions.checkArgument(StringUtils.isNotEmpty(awsAccountId)
                && AWS_ACCOUNT_ID_PATTERN.matcher(awsAccountId).matches(),
                "Valid AWS Account Id must be supplied.");
        // Only blank is rejected. The id is inserted as given, slashes included, e.g.
        // alias/my-alias.
        Preconditions.checkArgument(StringUtils.isNotBlank(resourceId),
                "Valid Resource Id must be supplied.");

        // The STS ARN has an empty region field ("::"), and the region only selects the partition.
        // Example: 123456789012 and alias/my-alias give
        // ...:sts::123456789012:assumed-role/CertificateMaterialsRole/alias/my-alias after the
        // partition.
        return PartitionUtils.createPartitionArnString(region,
                String.format(DECRYPT_PRINCIPAL_ARN_TEMPLATE_SUFFIX, awsAccountId, resourceId));
    }

    /**
     * Creates a qualified ARN of an IAM based role that is assumable by GameLift
     * when decrypting Certificate materials.
     *
     * @param awsAccountId Account Id that owns the IAM role string for example "123456789012"
     * @param region region string for example "us-east-1" or "cn-north-1"
     * @return qualified IAM role ARN
     */
    public static String createDecryptRoleArn(final String awsAccountId,
                                              final String region) {
        Preconditions.checkArgument(StringUtils.isNotEmpty(awsAccountId)
                && AWS_ACCOUNT_ID_PATTERN.matcher(awsAccountId).matches(),
                "Valid AWS Account Id must be supplied.");

        // The IAM role ARN also has an empty region field. For us-east-1 it reads
        // arn:aws:iam::123456789012:role/CertificateMaterialsRole.
        return PartitionUtils.createPartitionArnString(region,
                String.format(DECRYPT_ROLE_ARN_TEMPLATE_SUFFIX, awsAccountId));
    }

    /**
     * Extract an AWS Account Id from a Decrypt Principal ARN string.
     *
     * @param decryptPrincipalArn Decrypt Principal ARN string
     * @return AWS Account Id that owns the IAM role
     */
    public static String getAwsAccountIdFromDecryptPrincipalArn(final String decryptPrincipalArn) {
        final Matcher matcher = DECRYPT_PRINCIPAL_ARN_PATTERN.matcher(decryptPrincipalArn);
        // Any session name after CertificateMaterialsRole/ matches. A mismatch throws
        // IllegalArgumentException.
        Preconditions.checkArgument(matcher.matches(), "Valid Decrypt Principal ARN must be supplied.");
        return matcher.group(GROUP_NUMBER_OF_AWS_ACCOUNT_ID_IN_DECRYPT_PRINCIPAL_ARN_PATTERN);
    }

    /**
     * Extract an AWS Account Id from a Certificate ARN string.
     *
     * @param certificateArn GameLift Certificate ARN string
     * @return AWS Account Id that owns the Certificate
     */
    public static String getAwsAccountIdFromCertificateArn(final String certificateArn) {
        final Matcher matcher = CERTIFICATE_ARN_PATTERN.matcher(certificateArn);
        // Only the aws and aws-cn partitions are accepted. The region group takes any run of
        // lowercase letters, digits and hyphens.
        Preconditions.checkArgument(matcher.matches(), "Valid Certificate ARN must be supplied.");
        return matcher.group(GROUP_NUMBER_OF_AWS_ACCOUNT_ID_IN_CERTIFICATE_ARN_PATTERN);
    }

    /**
     * Extract an AWS region from a Certificate ARN string.
     *
     * @param certificateArn GameLift Certificate ARN string
     * @return AWS region where the Certificate was created
     */
    public static String getRegionFromCertificateArn(final String certificateArn) {
        final Matcher matcher = CERTIFICATE_ARN_PATTERN.matcher(certificateArn);
        Preconditions.checkArgument(matcher.matches(), "Valid Certificate ARN must be supplied.");
        return matcher.group(GROUP_NUMBER_OF_REGION_IN_CERTIFICATE_ARN_PATTERN);
    }
}
