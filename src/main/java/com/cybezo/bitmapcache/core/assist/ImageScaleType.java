package com.cybezo.bitmapcache.core.assist;

/**
 * 举例说明: Target image size is (30x30).
 */
public enum ImageScaleType {
    /** 不缩放. */
    NONE,
    /** 和{@link #NONE}一样 , 但是会检测是否会OOM风险，以决定是否缩放 */
    NONE_SAFE,
    /** 使用整数将图像缩小2的N次方的倍数. 例如，原始图像大小 (512 x 512) → (256 x 256): - - inScaleType(30x30) → (256 x 256) (因为规定需要是缩小2的N次方的倍数且大于目标) */
    IN_SAMPLE_POWER_OF_2,
    /** 使用整数将图像缩小 比如原始图像大小 (512 x 512):
     * inScaleType(50x50) → (170 x 170)，缩小的倍数为整数，非2的N次幂，这样比
     * <a href=#IN_SAMPLE_POWER_OF_2>IN_SAMPLE_POWER_OF_2</a>更加精确切适当；
     */
    IN_SAMPLE_INT,
    /** 调整/缩放 成确切的大小 (30x30). */
    EXACTLY,
    /** 调整/缩放尺寸,宽度或者高度大于目标值的其中一个. */
    EXACTLY_STRETCHED
}
