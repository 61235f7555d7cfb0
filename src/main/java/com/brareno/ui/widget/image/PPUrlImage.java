package com.brareno.ui.widget.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.brareno.core.exception.TimeoutException;
import com.brareno.core.internal.ImageGetter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.ImageCallbackAdapter;
import com.brareno.ui.R;

import java.net.SocketTimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * It represents images loaded from a URL. It also resizes loaded images so that
 * the image memory footprint is small.
 */
public class PPUrlImage implements PPImage {
  /**
   * Default width and height, both pp_img_profile_small. Read when the class loads, so PPCore must
   * already hold a context by then.
   */
  static final int[] defaultImgCoord = {
    PPCore.getInstance().getCtx().getResources().getDimensionPixelSize(R.dimen.pp_img_profile_small),
    PPCore.getInstance().getCtx().getResources().getDimensionPixelSize(R.dimen.pp_img_profile_small),
  };
  
  /**
   * Once set, later calls return the current icon without starting another download. It is reset
   * only after a banner timeout.
   */
  AtomicBoolean loading = new AtomicBoolean(false);
  AtomicBoolean isloadingCompleted = new AtomicBoolean(false);
  int[] customImgCoord = null;
  
  final AtomicReference<BitmapDrawable> loadingIcon;
  final BitmapDrawable defaultIcon;
  final String imgUrl;

  /**
   * create PPUrlImage
   * @param inProgressIcon loading animation during downloading image from url
   * @param defaultIcon when image downloading is failed
   * @param imgUrl Url of image to load
   */
  public PPUrlImage(final BitmapDrawable inProgressIcon, final BitmapDrawable defaultIcon,
      final String imgUrl) {
    // Holds the in-progress icon until loading ends, then the loaded or default icon.
    this.loadingIcon = new AtomicReference<BitmapDrawable>(inProgressIcon);
    this.defaultIcon = defaultIcon;
    this.imgUrl = imgUrl;
  }
  
  /**
   * If you set custom resolution, you can use this.
   * @param c c[0] for width, c[1] for height
   * @return this PPUrlImage object
   */
  public PPUrlImage setCustomImageCoord(int[] c) {
    customImgCoord = c;
    return this;
  }
  
  @Override
  public BitmapDrawable getIcon(final PPImageCallback callback) {
    // Returns at once with the current icon; the callback receives the result later.
    if (!loading.get()) {
      loading.set(true);
      ImageGetter.getImage(new ImageCallbackAdapter() {
        @Override
        public void onLoad(Bitmap bitmap) {
          isloadingCompleted.set(true);
          final int[] n = defaultImgCoord;
          // customImgCoord, when set, replaces the default size: [0] is width, [1] is height.
          Bitmap bm = ImageGetter.resize(bitmap, null, customImgCoord != null ? customImgCoord : n);
          loadingIcon.set(new BitmapDrawable(bm));
          if (callback != null) {
            callback.onImageLoaded(new BitmapDrawable(bm));
          }
        }
        
        @Override
        public void onError(Throwable th) {
          isloadingCompleted.set(true);
          loadingIcon.set(defaultIcon);
          if (callback != null) {
            callback.onImageLoaded(defaultIcon);
          }
        }
      }, imgUrl, true);
    }
    return loadingIcon.get();
  }
  
  /**
   * It is only for promotion banner images, which are not resized.
   * 
   * Timeout calls onTimeOut via Callback, and the image can be requested again.
   * Other errors set defaultIcon.
   * 
   * @param callback for downloading complete action
   * @return the current icon
   */
  public BitmapDrawable getPromotionBannerImg(final PPImageCallbackTimeOut callback) {
    if (!loading.get()) {
      loading.set(true);
      ImageGetter.getImage(new ImageCallbackAdapter() {
        @Override
        public void onLoad(Bitmap bitmap) {
          isloadingCompleted.set(true);
          loadingIcon.set(new BitmapDrawable(bitmap));
          if (callback != null) {
            callback.onImageLoaded(new BitmapDrawable(bitmap), imgUrl);
          }
        }
        
        @Override
        public void onError(Throwable th) {
          // On a timeout the icon and completion flag stay as they were, and loading is cleared so
          // the next call retries. Any other error is final.
          if (th instanceof TimeoutException
              || th instanceof SocketTimeoutException
              || th instanceof ConnectTimeoutException) {
            if (callback != null) {
              callback.onTimeOut(imgUrl);
            }
            loading.set(false);
          } else {
            isloadingCompleted.set(true);
            loadingIcon.set(defaultIcon);
            if (callback != null) {
              callback.onImageLoaded(defaultIcon, imgUrl);
            }
          }
        }

      }, imgUrl, true);
    }
    return loadingIcon.get();
  }

  /**
   * True after a successful load or a non-timeout error.
   */
  public boolean isLoadingComplete() {
    return isloadingCompleted.get();
  }
  
  public BitmapDrawable getImage() {
    return loadingIcon.get();
  }

  public String getImageUrl() {
    return imgUrl;
  }

  /**
   * PPImageCallbackTimeOut in the promotion banner's shape: the bitmap with its URL, and a null
   * bitmap when the URL timed out.
   */
  public interface Handler extends PPImageCallbackTimeOut {
    void handleResult(Bitmap bitmap, String imgUrl);

    @Override
    default void onImageLoaded(BitmapDrawable icon) {
      onImageLoaded(icon, null);
    }

    @Override
    default void onImageLoaded(BitmapDrawable icon, String imgUrl) {
      handleResult(icon == null ? null : icon.getBitmap(), imgUrl);
    }

    @Override
    default void onTimeOut(String imgUrl) {
      handleResult(null, imgUrl);
    }
  }
}
