/*
 * Native slot config with no fields beyond AdzBaseConfig; the constructor sets adzType and
 * adzCode.
 */
package lorveno;

public class NativeAdzConfig extends AdzBaseConfig {

    public NativeAdzConfig(int adzType, String adzCode) {
        this.adzType = adzType;
        this.adzCode = adzCode;
    }

    public NativeAdzConfig() {
    }
}
