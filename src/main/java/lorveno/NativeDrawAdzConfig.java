/*
 * Native draw slot config with no added fields; the constructor sets adzType and adzCode.
 */
package lorveno;

public class NativeDrawAdzConfig extends AdzBaseConfig {

    public NativeDrawAdzConfig(int adzType, String adzCode) {
        this.adzType = adzType;
        this.adzCode = adzCode;
    }

    public NativeDrawAdzConfig() {
    }
}
