// Stand-in for Unity LevelPlay's (ironSource) configuration after init.
package com.unity3d.mediation;

public class LevelPlayConfiguration {
}
