/*
 * Holds one weather observation as package-visible fields that CurrentsCache fills and
 * CurrentsActivity reads, ordered by issue time so a sorted list runs oldest first.
 */
package com.dalnetec.currents;

import java.util.Date;

public final class CurrentCondition implements Comparable {
  int temperature;
  int apparentTemp;
  int dewPoint;
  int isNight;
  int humidity;
  String visibility;
  float pressure;
  String pressureChange;
  String issueTime;
  Date issueDate;
  String receiveTime;
  String receiveTimeLocal;
  String reportingStation;
  int weatherTypeId;
  String weatherTypeIcon;
  String weatherTypeDescription;
  int windSpeed;
  String windDirection;
  String latitude;
  String longitude;
  String stationId;

  @Override
  public final int compareTo(Object object) {
    CurrentCondition another = (CurrentCondition)object;
    
    // Both issueDate values must be non-null, or this throws.
    return issueDate.compareTo(another.issueDate);
  }
}
