package com.britevik.LehraBoxLite;

/**
 * Holds the owner so settings changes can reach it; the init listener argument is ignored.
 */
class RiyazSettingsCallbackImpl
  implements RiyazSettingsCallback
{
  final LehraBoxLite owner;

  RiyazSettingsCallbackImpl(LehraBoxLite lehraBox, AdInitListener initListener)
  {
    this.owner = lehraBox;
  }
}
