/*
 * Converts loosely typed values to Integer, Double, Float, Boolean or String. The single-argument
 * and primitive-default methods forward to static helpers on GUbRa and pass this converter along.
 * The five methods that take a boxed default instead try a separate JMIl_2 converter in a fixed
 * order for each target type, and return the first non-null answer. A null input returns the
 * default at once, and a failed parse is passed to zlNFc in io.bidmachine.core.JMIl_2 before the
 * default is returned.
 */
package io.bidmachine.utils.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class Jprh_2 implements WXNl_2 {

    @NonNull
    private final WXNl_2 JMIl = new JMIl_2();

    @Override
    public Integer GUbRa(Object value) {
        return GUbRa.Jprh(this, value);
    }

    @Override
    public Double JMIl(Object value) {
        return GUbRa.WXNl(this, value);
    }

    @Override
    public boolean Jprh(Object value, boolean def) {
        return GUbRa.JMIl(this, value, def);
    }

    @Override
    public float WXNl(Object value, float def) {
        return GUbRa.oe(this, value, def);
    }

    @Override
    public String ntn(Object value) {
        return GUbRa.h(this, value);
    }

    @Override
    public Float oe(Object value) {
        return GUbRa.ntn(this, value);
    }

    @Override
    public int pwAD(Object value, int def) {
        return GUbRa.qFo(this, value, def);
    }

    @Override
    public Boolean yByFR(Object value) {
        return GUbRa.GUbRa(this, value);
    }


    // Double with fallback to integer and string parsing
    @Nullable
    @Override
    public Double Koh(@Nullable Object value, @Nullable Double defaultValue) {
        if (value == null) {
            return defaultValue;
        }

        Double resultDouble = JMIl.JMIl(value);
        if (resultDouble != null) {
            return resultDouble;
        }

        Integer resultInteger = JMIl.GUbRa(value);
        if (resultInteger != null) {
            return resultInteger.doubleValue();
        }

        // This attempt uses this object's own ntn, not the inner converter; if no Double or
        // Integer came back and ntn yields "2.5", the result is 2.5.
        String resultString = ntn(value);
        if (resultString != null) {
            try {
                return Double.valueOf(resultString);
            } catch (Exception e) {
                io.bidmachine.core.JMIl_2.zlNFc(e);
            }
        }

        return defaultValue;
    }

    // Boolean with fallback to string parsing
    @Nullable
    @Override
    public Boolean h(@Nullable Object value, @Nullable Boolean defaultValue) {
        if (value == null) {
            return defaultValue;
        }

        Boolean resultBoolean = JMIl.yByFR(value);
        if (resultBoolean != null) {
            return resultBoolean;
        }

        String resultString = JMIl.ntn(value);
        if (resultString == null) {
            return defaultValue;
        }
        try {
            // Boolean.valueOf never throws and gives true only for "true" in any letter case, so
            // any non-null string gives a result; "yes" or "1" give false.
            return Boolean.valueOf(resultString);
        } catch (Exception e) {
            io.bidmachine.core.JMIl_2.zlNFc(e);
        }

        return defaultValue;
    }

    // Float with fallback to integer and string parsing
    @Nullable
    @Override
    public Float mQ(@Nullable Object value, @Nullable Float defaultValue) {
        if (value == null) {
            return defaultValue;
        }

        Float resultFloat = JMIl.oe(value);
        if (resultFloat != null) {
            return resultFloat;
        }

        Integer resultInteger = JMIl.GUbRa(value);
        if (resultInteger != null) {
            // Widening to float can round large ints: 16777217 becomes 16777216.0f.
            return resultInteger.floatValue();
        }

        String resultString = ntn(value);
        if (resultString != null) {
            try {
                return Float.valueOf(resultString);
            } catch (Exception e) {
                io.bidmachine.core.JMIl_2.zlNFc(e);
            }
        }

        return defaultValue;
    }

    // String with fallback to String.valueOf
    @Nullable
    @Override
    public String qFo(@Nullable Object value, @Nullable String defaultValue) {
        if (value == null) {
            return defaultValue;
        }

        String result = JMIl.ntn(value);
        if (result != null) {
            return result;
        }

        try {
            // For a non-null value this calls its toString, so the default comes back only if
            // toString throws.
            return String.valueOf(value);
        } catch (Exception e) {
            io.bidmachine.core.JMIl_2.zlNFc(e);
        }
        return defaultValue;
    }

    // Integer with fallback to double, float and string parsing
    @Nullable
    @Override
    public Integer z(@Nullable Object value, @Nullable Integer defaultValue) {
        if (value == null) {
            return defaultValue;
        }

        Integer resultInteger = JMIl.GUbRa(value);
        if (resultInteger != null) {
            return resultInteger;
        }

        Double resultDouble = JMIl.JMIl(value);
        if (resultDouble != null) {
            // intValue truncates toward zero, so 3.9 gives 3 and -3.9 gives -3; out-of-range
            // values clamp to the int limits.
            return resultDouble.intValue();
        }

        Float resultFloat = JMIl.oe(value);
        if (resultFloat != null) {
            return resultFloat.intValue();
        }

        String resultString = JMIl.ntn(value);
        if (resultString != null) {
            try {
                // Integer.valueOf rejects decimal text, so "3.5" yields the default rather than 3.
                return Integer.valueOf(resultString);
            } catch (Exception e) {
                io.bidmachine.core.JMIl_2.zlNFc(e);
            }
        }

        return defaultValue;
    }
}
