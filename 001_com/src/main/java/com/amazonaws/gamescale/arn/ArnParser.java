package com.amazonaws.gamescale.arn;

import com.google.common.collect.ImmutableList;

import java.io.Serializable;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class to parse ARN strings into different object models.
 */
public class ArnParser implements Serializable {
  private static final Logger log = LoggerFactory.getLogger(ArnParser.class);
  private static final long serialVersionUID = 42L;

  /**
   * Captures region, optional 12-digit account, lowercase resource type, and everything after the
   * first slash as the id. The partition is matched but not kept. Example:
   * arn:aws:gamelift:us-west-2::fleet/fleet-1234 gives us-west-2, no account, fleet and
   * fleet-1234.
   */
  private static final Pattern GAMELIFT_ARN_PATTERN = Pattern.compile(
      "arn:(?:aws|aws-cn):gamelift:([a-z]{2}-[a-z]+-\\d{1}):(\\d{12})?:([a-z]+)\\/(.+)|");
  /**
   * These numbers must follow the order of the capturing groups in GAMELIFT_ARN_PATTERN.
   */
  private static final int REGION_GROUP = 1;
  private static final int ACCOUNT_GROUP = 2;
  private static final int RESOURCE_TYPE_GROUP = 3;
  private static final int RESOURCE_ID_GROUP = 4;

  /**
   * Enum constant names, compared case-sensitively with the captured type, so the valueOf call
   * below never meets an unknown type.
   */
  private static final Set<String> VALID_RESOURCE_TYPES =
      ImmutableList.copyOf(GameLiftArn.ResourceType.values()).stream()
          .map(GameLiftArn.ResourceType::name)
          .collect(Collectors.toSet());

  private static final Set<String> NO_ACCOUNT_RESOURCE_TYPES =
      ImmutableList.copyOf(GameLiftArn.ResourceTypeWithoutAccountId.values()).stream()
          .map(GameLiftArn.ResourceTypeWithoutAccountId::name)
          .collect(Collectors.toSet());

  /**
   * Returns true if the string variable is a valid GameLift ARN, false otherwise.
   *
   * @param arn String which may or may not be a valid GameLift ARN.
   * @return True if the string object matches the regex for GameLift ARNs
   */
  public boolean isGameLiftArn(final String arn) {
    // Blank or null input yields null and so false. A malformed ARN is logged and reported as
    // false rather than thrown.
    try {
      final GameLiftArn gameLiftArn = toGameLiftArn(arn);
      return null != gameLiftArn;
    } catch (final IllegalArgumentException e) {
      log.info(e.getMessage());
      return false;
    }
  }

  /**
   * Converts a given ARN string into a GameLift ARN model object.
   *
   * @param arn ARN string
   * @return GameLiftArn object deserialized from the ARN string
   */
  public GameLiftArn toGameLiftArn(final String arn) {
    return toGameLiftArn(arn, "");
  }

  /**
   * Converts a given ARN string into a GameLift ARN model object.
   *
   * @param arn ARN string
   * @param awsAccountId AWS account Id to be appended to the ARN if it is missing.
   * @return GameLiftArn object deserialized from the ARN string
   */
  public GameLiftArn toGameLiftArn(final String arn, final String awsAccountId) {
    if (StringUtils.isBlank(arn)) {
      return null;
    }

    final Matcher arnMatcher = GAMELIFT_ARN_PATTERN.matcher(arn);
    if (!arnMatcher.matches()) {
      throw new IllegalArgumentException(String.format("\"%s\" is not a valid GameLift ARN.", arn));
    }
    if (!VALID_RESOURCE_TYPES.contains(arnMatcher.group(RESOURCE_TYPE_GROUP))) {
      throw new IllegalArgumentException(String.format("\"%s\" is not a valid resource type.",
          arnMatcher.group(RESOURCE_TYPE_GROUP)));
    }
    // Alias, Fleet and Gamesession do not have AWS account values in their ARNs
    if (!NO_ACCOUNT_RESOURCE_TYPES.contains(arnMatcher.group(RESOURCE_TYPE_GROUP))
        && StringUtils.isEmpty(arnMatcher.group(ACCOUNT_GROUP))) {
      throw new IllegalArgumentException(String.format("\"%s\" is not a valid GameLift ARN.", arn));
    }

    // When the ARN has no account, awsAccountId is used. Through the one-argument overload that is
    // the empty string.
    return new GameLiftArn(
        arnMatcher.group(REGION_GROUP),
        StringUtils.defaultIfBlank(arnMatcher.group(ACCOUNT_GROUP), awsAccountId),
        GameLiftArn.ResourceType.valueOf(arnMatcher.group(RESOURCE_TYPE_GROUP)),
        arnMatcher.group(RESOURCE_ID_GROUP));
  }
}
