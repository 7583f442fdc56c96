// Stand-in for Hug & Marry's HugServerConfig (not the real mod): fixed server settings for hugs.
package de.firegarlic.hug;

public final class HugServerConfig {
    private final boolean hugRegeneration = true;
    private final double hugRange = 4.0;

    public boolean isHugRegenerationEnabled() {
        return hugRegeneration;
    }

    public double getHugRange() {
        return hugRange;
    }
}
