package com.britevik.LehraBoxLite;

/**
 * Plain holder of riyaz speeds, durations and a label.
 */
public class RiyazSettingsData
{
  int[] speeds;
  int[] durations;
  String label;
}
