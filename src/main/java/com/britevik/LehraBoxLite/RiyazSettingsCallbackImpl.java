package com.britevik.LehraBoxLite;

/**
 * Holds the owner so settings changes can reach it.
 */
class RiyazSettingsCallbackImpl
  implements RiyazSettingsCallback
{
  final LehraBoxLite owner;

  RiyazSettingsCallbackImpl(LehraBoxLite lehraBox)
  {
    this.owner = lehraBox;
  }
}
