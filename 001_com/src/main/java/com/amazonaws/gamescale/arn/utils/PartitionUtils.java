package com.amazonaws.gamescale.arn.utils;

import org.apache.commons.lang3.StringUtils;

/**
 * Picks the ARN partition of a region: aws-cn for the China regions, aws for every other.
 */
public final class PartitionUtils {
    private static final String CHINA_REGION_PREFIX = "cn-";

    private PartitionUtils() {
    }

    /**
     * @param region region string for example "us-east-1" or "cn-north-1"
     * @param arnSuffix everything after the partition, starting with ":"
     * @return "arn:" + the partition of the region + the suffix
     */
    public static String createPartitionArnString(final String region, final String arnSuffix) {
        final String partition = StringUtils.startsWith(region, CHINA_REGION_PREFIX) ? "aws-cn" : "aws";
        return "arn:" + partition + arnSuffix;
    }
}
