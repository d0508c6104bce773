package com.ixrelor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.oblemex.tstarcs.R;

import api.ApiClient;
import api.ResultCallback;

import net.HttpResult;

import app.util.AppHelper;
import app.util.DeviceInfo;

/**
 * 본 소스는 비동기적으로 웹으로 부터 이미지를 읽어서 보여주는 경우에 사용된다.
 * 이미지 주소를 AsyncImageView 객체를 생성하고  loadUrl 함수를 호출하여, 이미지를 내려받은다음 보여준다.
 * 본 소스는 로컬 스트링주소를 인수로 주어야 화면에 이미지를 현시할수 있다.
 */

public class AsyncImageView extends AppCompatImageView implements ResultCallback {

    private Animation fadeInAnimation = null;
    private Bitmap bitmap = null;
    private boolean animateOnLoad = true;
    private int defaultImageRes = R.drawable.default_horizontal;
    private int smallDefaultImageRes = R.drawable.default_horizontal_small;
    private int defaultIconRes = R.drawable.default_icon;
    private int width = 100;
    private int height = 0;
    private float roundedCornerRadius = 0;

    /**
     * 레이아웃중에 이 객체를 정의한 경우에 실행되는 생성자
     * @param context 생성자인수로서 현시이미지객체를 포함하고 있는 설비정보를 받는다.
     * @param attrs  속성들
     */
    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        //읽어들이기까지 나타나는 fadein 애니메이션을 설정한다.
        this.fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.image_fadein);
    }
    /**
     * 생성자
     * @param context 생성자인수로서 현시이미지객체를 포함하고 있는 설비정보를 받는다.
     * @param defaultRes 이미지를 읽어들이지 못하였을때 이 이미지를 현시한다.
     */
    public AsyncImageView(Context context, int defaultRes) {
        super(context);

        //이미지를 다 읽을때까지 혹은 읽어들이기 실패하였을때 대체이미지를 설정한다.
        this.defaultImageRes = defaultRes;
        this.smallDefaultImageRes = defaultRes;
        this.defaultIconRes = defaultRes;
        this.fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.image_fadein);

    }

    /**
     * 생성자
     * @param context 생성자인수로서 현시이미지객체를 포함하고 있는 설비정보를 받는다.
     */
    public AsyncImageView(Context context) {
        super(context);

        //읽어들이기까지 나타나는 fadein 애니메이션을 설정한다.
        this.fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.image_fadein);
    }

    /**
     * 이미지읽기
     * @param url 이미지 주소
     * @return 이미지 읽은 결과를 복귀한다. 성공시에는 true, 실패시에는 false
     */
    public boolean loadBitmap(String url) {

        //객체파괴
        recycleBitmap();

        // Any exception while sizing or decoding, including missing layout params, is printed and
        // leaves bitmap null, so the placeholder branch runs.
        try {
            //읽어들이는 이미지의 해상도를 이미지 현시장소크기에 수여하기 위하여
            //이미지의 크기를 설정한다.
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass only fills outWidth and does not allocate pixels.
            options.inJustDecodeBounds = true;

            //읽어들이기자료의 크기를 읽는다.
            BitmapFactory.decodeFile(url, options);

            int scale = 1;
            int w = options.outWidth;
            // Uses the layout width, or the measured width when the layout gives a match or wrap
            // value, which are negative.
            int dest_w = getLayoutParams().width;
            if (dest_w <= 0) {
                dest_w = getWidth();
            }
            // Halves w until it fits, with scale reaching at most 4. E.g. a 1000 px image for a
            // 300 px slot halves to 500 and then 250, so scale reaches 3 and then steps back to 2.
            while(true) {
                //현시장소의 크기에 비해 이미지가 크다면 이미지 크기를 줄이기 위하여 이미지의 축소비률을 설정한다.
                if (w <= dest_w)
                    break;
                // A target width still at 0 keeps the image at full size.
                if (dest_w <= 0)
                    break;
                if (scale > 3) break;
                w /= 2;
                scale++;
            }

            if (scale != 1)
                scale--;

            //축소비률을 설정한다
            options.inJustDecodeBounds = false;
            options.inSampleSize = scale;

            //현시가능한 크기정도 읽어들이기
            bitmap = BitmapFactory.decodeFile(url, options);
        }
        catch (Exception ee) {
            ee.printStackTrace();
        }

        if (bitmap != null) {
            // Rounding replaces the decoded bitmap with a new copy.
            if (roundedCornerRadius > 0) {
                bitmap = roundBitmap(bitmap, roundedCornerRadius);
            }

            setImageBitmap(bitmap);
            if (animateOnLoad) {
                startAnimation(fadeInAnimation);
            }
            return true;
        }
        else {
            //이미지읽기에 실패한 경우 대체이미지 현시

            int resId = defaultIconRes;
            // The placeholder follows the last size given to loadUrlSized. Portrait or square
            // sizes get the icon; sizes wider than twice the height get the small banner; others
            // get the full banner. E.g. 300x100 gives small and 300x200 gives full. Before any
            // size is given, 100x0 gives small.
            if (width < height) {
                resId = defaultIconRes;
            }
            else if (height == width) {
                resId = defaultIconRes;
            }
            else {
                int ww = width / 2;
                if (ww > height) {
                    resId = smallDefaultImageRes;
                }
                else {
                    resId = defaultImageRes;
                }
            }

            setImageResource(resId);
            return false;
        }
    }

    /**
     * 동그라미꼴로 그리기
     * @param bitmap The bitmap to be corner-rounded.
     * @param pixelRound 모서리 반경
     */
    public Bitmap roundBitmap(Bitmap bitmap, float pixelRound) {

        //꼭두점을 둥그스름하게 그리기
        Bitmap output = Bitmap.createBitmap(
                bitmap.getWidth(),
                bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        // Paints an opaque rounded rectangle, then SRC_IN keeps source pixels only inside that
        // shape, so the corners turn transparent. Only the paint's alpha matters here, not its
        // grey. The result is a new ARGB_8888 bitmap of the same size.
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        final RectF rectF = new RectF(rect);
        final float roundPx = pixelRound;

        paint.setAntiAlias(true);
        // Starts fully transparent so the area outside the rounded shape stays clear.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);

        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }


    /**
     * 메모리해방
     */
    public void recycleBitmap() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * 지정된 경로의 이미지를 읽어서 현시한다.
     */
    @Override
    public void onError(String data) {
        // The received path is appended to the base URL and decoded as a local file.
        loadBitmap(DeviceInfo.getStoragePath() + data);
    }

    @Override
    public void onResult(int code, HttpResult data) {

    }

    /**
     * 현시장소의 크기를 설정하고 이미지를 읽어서 현시한다.
     */
    public void loadUrl(String url, int width, int height) {
        loadUrlSized(url, width, height, false);
    }

    public void loadUrlSized(String url, int width, int height, boolean isArround) {
        // Stored before loading because the placeholder choice reads them.
        this.width = width;
        this.height = height;

        ViewGroup.LayoutParams params = getLayoutParams();
        // With no existing params a LinearLayout one is created; loadBitmap reads its width to
        // choose sampling.
        if (params == null) {
            params = new LinearLayout.LayoutParams(this.width, this.height);
        } else {
            params.width = this.width;
            params.height = this.height;
        }

        setLayoutParams(params);


        //유튜브 주소인 경우 섬네일 주소로 바꾼다.
        if (url.startsWith("http://youtu.be") || url.startsWith("http://www.youtube.com") || url.startsWith("https://www.youtube.com")) {
            url = AppHelper.getYoutubeThumbnail(url);
        }
        ApiClient.loadImage(url, this, isArround);
    }

    public void setAnimateOnLoad(boolean animateOnLoad) {
        this.animateOnLoad = animateOnLoad;
    }

    /**
     * 이미지 모서리를 둥글게 할 반경을 설정한다.
     * @param cornerPixel 모서리 반경(픽셀값)
     */
    public void setRoundedCorner(float cornerPixel) {
        // A value of 0 or less leaves corners square.
        this.roundedCornerRadius = cornerPixel;
    }
}
