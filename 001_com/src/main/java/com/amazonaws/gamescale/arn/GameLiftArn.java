package com.amazonaws.gamescale.arn;

import com.amazonaws.gamescale.arn.utils.PartitionUtils;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Builder;
import lombok.Value;
import lombok.experimental.NonFinal;

import org.apache.commons.lang3.StringUtils;

/**
 *
 * An ARN is composed of the following:
 * arn:${Partition}:gamelift:${Region}:${Account}:${ResourceType}/${ResourceId}
 *
 * Data model class for GameLift ARNs. This allows parsing any GameLift ARN string into this model.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Value
@NonFinal
@Builder
public class GameLiftArn {
  /**
   * Everything after the partition, in the order region, account, type, id. PartitionUtils adds
   * the partition prefix.
   */
  static final String GAMELIFT_ARN_SUFFIX = ":gamelift:%s:%s:%s/%s";
  private static final String REGION = "region";
  private static final String OWNER_ACCOUNT_ID = "ownerAccountId";
  private static final String RESOURCE_TYPE = "resourceType";
  private static final String RESOURCE_ID = "resourceId";

  String region;
  String ownerAccountId;
  ResourceType resourceType;
  String resourceId;

  /**
   * Constructor used by the jackson marshaller to map the serialized values to
   * the fields of this model object
   *
   * @param region ARN region
   * @param ownerAccountId ARN owner account Id
   * @param resourceType ARN resource type
   * @param resourceId ARN resource Id
   */
  @JsonCreator
  public GameLiftArn(@JsonProperty(REGION) final String region,
                     @JsonProperty(OWNER_ACCOUNT_ID) final String ownerAccountId,
                     @JsonProperty(RESOURCE_TYPE) final ResourceType resourceType,
                     @JsonProperty(RESOURCE_ID) final String resourceId) {
    this.region = region;
    this.ownerAccountId = ownerAccountId;
    this.resourceType = resourceType;
    this.resourceId = resourceId;
  }

  /**
   * Renders this object model to its ARN string with the partition included.
   *
   * @return ARN string
   */
  @Override
  public String toString() {
    // A null account renders as an empty field ("::"), the same form ArnParser accepts for
    // account-less types. resourceType must be non-null here.
    return PartitionUtils.createPartitionArnString(region,
        String.format(GAMELIFT_ARN_SUFFIX, region, StringUtils.defaultString(ownerAccountId),
            resourceType.toString(), resourceId));
  }

  /**
   * Constant names are lowercase because ArnParser matches types against [a-z]+ and maps them back
   * with valueOf.
   */
  public enum ResourceType {
    alias,
    build,
    script,
    stage,
    fleet,
    gamesession,
    matchmakingconfiguration,
    matchmakingruleset,
    gamesessionqueue,
    gameservergroup,
    gameserver
  }

  /**
   * Types ArnParser accepts without an account. Only names also present in ResourceType take
   * effect.
   */
  public enum ResourceTypeWithoutAccountId {
    alias,
    fleet,
    gamesession
  }
}
