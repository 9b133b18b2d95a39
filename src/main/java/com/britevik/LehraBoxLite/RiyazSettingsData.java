package com.britevik.LehraBoxLite;

/**
 * Plain holder of a composition: its notes, their durations and a label.
 */
public class RiyazSettingsData
{
  int[] notes;
  int[] durations;
  String label;
}
