/*
 * Enumerates app variants; the constants carry no fields, so only their name and ordinal tell them
 * apart.
 */
package com.belnovio.android.common;

public enum AppType
{
  Unknown,
  BelnoVio,
  MoliVideo,
  JalroNor,
  MoliPie,
  BelnoVioTV,
  MoliNetTest,
  MoliTVHD,
  JalroNorBaby,
  JalroNorBabyHD,
  MoliExercise,
  MoliFreshVideo,
  MoliTVCIBN,
  MoliFreshVideoHD
}
