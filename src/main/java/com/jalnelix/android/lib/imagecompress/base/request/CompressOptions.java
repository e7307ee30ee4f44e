/*
 * Holds the limits for one compression (file size, width, height, area), the rotation flag and the
 * scale strategy. getImageScale turns the limits into one scale factor for a given input size.
 * getNextCompressOptions takes the size of an encoded result and returns a copy with smaller
 * limits for another attempt, or null to stop. Copies carry an attempt counter, so retries end
 * after maxCompressTime steps.
 */
package com.jalnelix.android.lib.imagecompress.base.request;

import com.jalnelix.android.lib.imagecompress.base.LogUtils;
import com.jalnelix.android.lib.imagecompress.base.format.ImageFormat;

/**
 * 压缩需要用户指定图像的信息参数
 * 包括输出图像的大小/图像的面积/图像的 file size 以及处理图像过程中的缩放策略、图像旋转策略等
 */
public class CompressOptions implements Cloneable {
  /**
   * 缩放图像过程中，针对不同压缩尺寸上的缩放策略，有两种缩放策略 FILL 和 IN
   */
  public static final int SCALE_STRATEGY_FILL = 1;
  /**
   * FILL takes the larger of the width and height ratios, so only one side reaches its bound. Any
   * other value acts as IN, which takes the smaller ratio so both sides fit.
   */
  public static final int SCALE_STRATEGY_IN = 2;

  /**
   * 指定的文件大小，单位为 byte
   */
  private long maxFileSize;

  /**
   * 指定生成图像的最大宽度
   */
  private int maxWidth;

  /**
   * 指定生成图像的最大高度
   */
  private int maxHeight;

  /**
   * 指定生成图像的最大面积
   */
  private float maxArea;

  /**
   * 是否进行自动化旋转，是需要根据图片存在的 exif 旋转缩放
   */
  private boolean autoRotate;

  /**
   * 缩放策略
   */
  private int scaleStrategy;

  /**
   * 已经进行过的自动压缩次数
   */
  private int compressTimes;

  /**
   * 图片自动压缩的最大次数，避免某些图像无法压缩到指定大小
   */
  private int maxCompressTime = 15;

  /**
   * Built options start with compressTimes 0 and maxCompressTime 15. Only the copy constructor
   * carries those counters over.
   */
  public CompressOptions(Builder builder) {
    maxFileSize = builder.maxFileSize;
    maxWidth = builder.maxWidth;
    maxHeight = builder.maxHeight;
    maxArea = builder.maxArea;
    autoRotate = builder.autoRotate;
    scaleStrategy = builder.scaleStrategy;
  }

  /**
   * 由原来的 CompressOptions 构建一个新的 CompressOptions
   * @param options
   */
  public CompressOptions(CompressOptions options) {
    this.updateFromSuper(options);
  }

  public long getMaxFileSize() {
    return maxFileSize;
  }

  public void setMaxFileSize(long maxFileSize) {
    this.maxFileSize = maxFileSize;
  }

  public int getMaxWidth() {
    return maxWidth;
  }

  public void setMaxWidth(int maxWidth) {
    this.maxWidth = maxWidth;
  }

  public int getMaxHeight() {
    return maxHeight;
  }

  public void setMaxHeight(int maxHeight) {
    this.maxHeight = maxHeight;
  }

  public float getMaxArea() {
    return maxArea;
  }

  public void setMaxArea(float maxArea) {
    this.maxArea = maxArea;
  }

  public void setScaleStrategy(int scaleStrategy) {
    this.scaleStrategy = scaleStrategy;
  }

  public int getScaleStrategy() {
    return scaleStrategy;
  }

  public boolean isAutoRotate() {
    return autoRotate;
  }

  public void setAutoRotate(boolean autoRotate) {
    this.autoRotate = autoRotate;
  }

  /**
   * 根据 options 里面的设定的参数计算图像的缩放率
   * @param width
   * @param height
   * @return 根据输入图像的宽和高，以及设定了压缩参数，计算输出图像相对于输入图像的缩放率
   */
  public float getImageScale(int width, int height) {
    // 1. 先对图像进行一次最大面积的控制
    float scale;
    // The product is taken in float so large sides cannot overflow int. Example: maxArea 1,000,000
    // and a 2000x2000 image give sqrt(0.25) = 0.5.
    if (maxArea > 0 && (width * 1.0f * height) > maxArea) {
      scale = (float) Math.sqrt(maxArea / (width * 1.0f * height));
    } else {
      scale = 1f;
    }

    // 2. 根据 scaleStrategy 对图像进行一次缩放控制
    if (maxWidth > 0 || maxHeight > 0) {
      // -1 marks that no ratio was taken yet, so getNextScale returns the first ratio unchanged.
      float tmp = -1;
      if (maxWidth > 0) {
        tmp = getNextScale(tmp, maxWidth * 1.0f / width);
      }
      if (maxHeight > 0) {
        tmp = getNextScale(tmp, maxHeight * 1.0f / height);
      }
      // Capping at 1 keeps the image from being enlarged. A zero result is treated as no limit.
      if (tmp > 1) {
        tmp = 1;
      }
      if (tmp == 0) {
        tmp = 1;
      }
      // Example for maxWidth and maxHeight both 1000 on a 4000x2000 image: the ratios are 0.25 and
      // 0.5, FILL gives 0.5 and IN gives 0.25. The smaller of this and the area scale then wins.
      scale = Math.min(scale, tmp);
    }
    return scale;
  }

  /**
   * 在图像压缩的过程中，经常由于图像的格式会导致最终图像的 size 并没有控制在 maxFileSize 的范围中
   * postCompressInfo 反馈了当前的压缩的结果，根据目前的 options 的控制参数，生成可以继续压缩的 options
   * 如果 postCompressInfo 满足条件，会返回 null
   * @param postCompressInfo 当前结果反馈
   */
  public CompressOptions getNextCompressOptions(PreCompressInfo postCompressInfo) {
    // 根据反馈的压缩结果信息，查看目前是否满足条件
    if (maxFileSize <= 0 || postCompressInfo.getCompressFileSize() <= 0
        || postCompressInfo.getCompressFileSize() <= maxFileSize
        || compressTimes >= maxCompressTime) {
      // Returns null when no file size limit is set, there is no size to judge, the target is met,
      // or the retry limit is reached, which ends the caller's retry loop.
      return null;
    }
    // 当前的 options 还不满足，估算一个按比例缩放
    final long postSize = postCompressInfo.getCompressFileSize();
    int newMaxWidth;
    int newMaxHeight;
    float newMaxArea = getMaxArea();
    newMaxWidth = getMaxWidth();
    newMaxHeight = getMaxHeight();
    // With no size limits set, the encoded image's own dimensions become the starting limits to
    // shrink.
    if (newMaxArea <= 0 && newMaxHeight <= 0 && newMaxWidth <= 0) {
      newMaxWidth = postCompressInfo.getImageWidth();
      newMaxHeight = postCompressInfo.getImageHeight();
    }
    // Still no dimension to shrink, so no smaller options can be made.
    if (newMaxArea <= 0 && newMaxHeight <= 0 && newMaxWidth <= 0) {
      return null;
    }

    // Area is scaled by the size ratio and sides by its square root. Example: 200,000 wanted and
    // 500,000 produced give 0.4, so a maxWidth of 2000 becomes (int)(2000 * 0.632) = 1264. The 0.9
    // cap makes each retry cut at least 10% of the area.
    float scale = maxFileSize * 1.0f / postSize;
    // 每次至少把面积缩小到原来的 90%
    final float maxScale = 0.90f;
    if (scale > maxScale) {
      scale = maxScale;
    }
    float sideScale = (float) Math.sqrt(scale);
    if (newMaxArea > 0) {
      newMaxArea = newMaxArea * scale;
    }
    if (newMaxWidth > 0) {
      newMaxWidth = (int) (newMaxWidth * sideScale);
    }
    if (newMaxHeight > 0) {
      newMaxHeight = (int) (newMaxHeight * sideScale);
    }

    LogUtils.i("preSize: %d, requireSize: %d, scale: %f; (%d, %d; %f) -> (%d, %d; %f)",
        postSize, maxFileSize, scale, getMaxWidth(), getMaxHeight(), getMaxArea(), newMaxWidth, newMaxHeight, newMaxArea);

    // The copy keeps maxCompressTime and the other fields. Only the counter and the three limits
    // change.
    CompressOptions newCompressOptions = new CompressOptions(this);
    newCompressOptions.compressTimes = compressTimes + 1;
    newCompressOptions.setMaxHeight(newMaxHeight);
    newCompressOptions.setMaxWidth(newMaxWidth);
    newCompressOptions.setMaxArea(newMaxArea);
    return newCompressOptions;
  }

  /**
   * 从已有的 CompressOptions 中更新当前 options 的值
   * @param superOptions
   */
  protected void updateFromSuper(CompressOptions superOptions) {
    // Copies every field, including both counters, so a copy continues the same retry count.
    maxWidth = superOptions.maxWidth;
    maxHeight = superOptions.maxHeight;
    maxArea = superOptions.maxArea;
    maxFileSize = superOptions.maxFileSize;
    autoRotate = superOptions.autoRotate;
    scaleStrategy = superOptions.scaleStrategy;
    compressTimes = superOptions.compressTimes;
    maxCompressTime = superOptions.maxCompressTime;
  }

  @Override
  public CompressOptions clone() {
    // Builds through the copy constructor rather than Object.clone, so a subclass gets a plain
    // CompressOptions unless it overrides this.
    return new CompressOptions(this);
  }

  @Override
  public String toString() {
    return "maxWidth: " + maxWidth + ", maxHeight: " + maxHeight + ", maxMultiSize: " + maxArea
        + ", maxFileSize: " + maxFileSize;
  }

  private float getNextScale(float currentScale, float nextScale) {
    if (currentScale == -1) {
      return nextScale;
    }
    if (scaleStrategy == SCALE_STRATEGY_FILL) {
      return Math.max(currentScale, nextScale);
    } else {
      return Math.min(currentScale, nextScale);
    }
  }

  /**
   * 规定输出期望的图像格式
   * @param defaultFormat 输入图像的格式
   * @return 最终希望输出的图像格式，返回 null 为用默认的格式
   */
  public ImageFormat getCompressFormat(ImageFormat defaultFormat) {
    // Always null here, meaning the default format. A subclass can override this to pick another
    // format.
    return null;
  }

  /**
   * Defaults are autoRotate on and the FILL strategy. All sizes default to 0, meaning no limit.
   */
  public static class Builder {
    private long maxFileSize;
    private int maxWidth;
    private int maxHeight;
    private float maxArea;
    private boolean autoRotate = true;
    private int scaleStrategy = SCALE_STRATEGY_FILL;

    public Builder maxImageSize(int width, int height) {
      maxWidth = width;
      maxHeight = height;
      // Also sets the area to width times height and forces FILL, so a later scaleStrategy call is
      // needed to change the strategy.
      maxArea = width * 1.0f * height;
      scaleStrategy = SCALE_STRATEGY_FILL;
      return this;
    }

    public Builder maxWidth(int maxWidth) {
      this.maxWidth = maxWidth;
      return this;
    }

    public Builder maxHeight(int maxHeight) {
      this.maxHeight = maxHeight;
      return this;
    }

    public Builder maxArea(float maxArea) {
      this.maxArea = maxArea;
      return this;
    }

    public Builder maxFileSize(long maxFileSize) {
      this.maxFileSize = maxFileSize;
      return this;
    }

    public Builder autoRatate(boolean ratate) {
      this.autoRotate = ratate;
      return this;
    }

    public Builder scaleStrategy(int scaleStrategy) {
      this.scaleStrategy = scaleStrategy;
      return this;
    }

    public long getMaxFileSize() {
      return maxFileSize;
    }

    public int getMaxWidth() {
      return maxWidth;
    }

    public int getMaxHeight() {
      return maxHeight;
    }

    public float getMaxArea() {
      return maxArea;
    }

    public boolean isAutoRotate() {
      return autoRotate;
    }

    public int getScaleStrategy() {
      return scaleStrategy;
    }

    public CompressOptions build() {
      return new CompressOptions(this);
    }
  }
}
