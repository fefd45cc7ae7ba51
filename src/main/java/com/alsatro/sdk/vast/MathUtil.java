package com.alsatro.sdk.vast;

public final class MathUtil {

    /**
     * 计算公式：
     * ((数字1 * 数字2) + 常数1) * 常数2
     *
     * @param srcOffsetHeight   数字1
     * @param scalingMultiplier 缩放因子
     * @param basePadding       基础填充
     * @param baseMultiplier    基础倍数
     * @return 计算结果
     */
    public static int computeOffset(int srcOffsetHeight, int scalingMultiplier, int basePadding, int baseMultiplier) {
        // int arithmetic, for example (10 * 2 + 4) * 3 = 72. Overflow wraps silently.
        return ((srcOffsetHeight * scalingMultiplier) + basePadding) * baseMultiplier;
    }

}
