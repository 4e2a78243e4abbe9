package com.amazonaws.gamescale.arn;

import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBTypeConverter;

/**
 * Converter class used by DynamoDB to map GameLiftArn objects to DynamoDB attributes.
 *
 */
public class GameLiftArnConverter implements DynamoDBTypeConverter<String, GameLiftArn> {
  private static final ArnParser ARN_PARSER = new ArnParser();

  @Override
  public String convert(final GameLiftArn object) {
    return null == object ? null : object.toString();
  }

  @Override
  public GameLiftArn unconvert(final String object) {
    // Parses the string written by convert. A blank value becomes null and a malformed one throws
    // IllegalArgumentException.
    return ARN_PARSER.toGameLiftArn(object);
  }
}
