package com.alroto.adMyb;

import android.app.Activity;
import android.view.LayoutInflater;

import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Pool of AdWrappers, each bound to at most one holder key; key 0 means the wrapper is free, so
 * callers must never use 0 as a key.
 */
public class AdPool {

    private static final String TAG = "AdPool";

    private final List<AdWrapper> wrappers = new ArrayList<>();

    private final Activity activity;
    private final int adUnitIndex;
    private final int minPreload;

    private final LayoutInflater inflater;

    public AdPool(Activity act, int adUnitIndex, int minPreload) {
        this.activity = act;
        this.adUnitIndex = adUnitIndex;
        this.minPreload = minPreload;

        inflater = LayoutInflater.from(act);

        // preload
        for (int i = 0; i < minPreload; i++) {
            preloadWrapper();
        }
    }

    private void preloadWrapper() {
        AdWrapper wrapper = new AdWrapper(activity, adUnitIndex);
        wrappers.add(wrapper);
    }

    /**
     * Returns the wrapper already bound to key and only moves it; otherwise rents one. With key 0,
     * findByHolder matches the first free wrapper, which is returned unheld.
     */
    public AdWrapper set(long key, RectData rect, int templateId) {

        AdWrapper wrapper = findByHolder(key);

        if (wrapper != null) {
            // wrapper đã tồn tại, ổn định
            wrapper.update(rect);
            return wrapper;
        }

        return rent(key, rect, templateId);
    }

    public AdWrapper rent(long key, RectData rect, int templateId) {

        // Prefers a free wrapper with the same template, then a free one with no template yet;
        // failing both, a new wrapper is made, and its ad has only just started loading.
        AdWrapper wrapper = findFree(templateId);

        // không có -> tạo mới
        if (wrapper == null) {
            wrapper = new AdWrapper(activity, adUnitIndex);
            wrappers.add(wrapper);
        }
        wrapper.setHolder(key);

        // Only new wrappers or ones with template -1 get here uninitialized; a matching wrapper
        // keeps the view it already has.
        if (!wrapper.isTemplateInitialized()) {
            NativeAdView template = getTemplate(templateId);
            wrapper.initTemplate(templateId, template);
        }

        wrapper.update(rect);

        return wrapper;
    }

    /**
     * The wrapper stays in the pool with its ad for reuse; only loadCheck destroys it. An unknown
     * key is ignored.
     */
    public void release(long key) {
        AdWrapper w = findByHolder(key);
        if (w != null) {
            w.release();
        }
    }

    /**
     * Kiểm tra và khởi tạo lại các AdWrapper cần thiết,
     * dọn dẹp những wrapper hết hạn/không còn dùng,
     * và đảm bảo pool luôn có đủ wrapper sẵn sàng.
     *
     * <ul>
     *    <li>Khởi tạo nội dung quảng cáo cho các wrapper đã load nhưng chưa init data.</li>
     *    <li>Gán trạng thái active cho wrapper sẵn sàng hiển thị.</li>
     *    <li>Dọn dẹp các wrapper không có holder và đã hết hạn (không còn dùng nữa).</li>
     *    <li>Tự động preload lại nếu số lượng wrapper của pool dưới mức tối thiểu.</li>
     * </ul>
     *
     */
    public void loadCheck() {

        long now = System.currentTimeMillis();

        Iterator<AdWrapper> it = wrappers.iterator();

        while (it.hasNext()) {

            AdWrapper w = it.next();

            if (w.isLoaded() && !w.isAdInitialized()) {
                w.initAd();
            }

            // Shown only when loaded and held, so released wrappers are hidden on the next check.
            w.setActive(w.isLoaded() && w.hasHolder());

            // destroy TTL
            if (!w.hasHolder() && w.isExpired(now)) {
                w.destroy();
                // Removal goes through the iterator so the loop over wrappers is not broken.
                it.remove();
            }
        }

        // keep minimum preload
        while (wrappers.size() < minPreload) {
            preloadWrapper();
        }
    }

    /**
     * Kiểm tra xem pool có AdWrapper sẵn sàng (đã load quảng cáo, template phù hợp, không có holder)
     * hay không ứng với templateId yêu cầu.
     *
     * <ul>
     *     <li>Duyệt qua tất cả wrapper trong pool.</li>
     *     <li>Wrapper sẵn sàng phải thỏa:
     *         <ul>
     *             <li>Đã được load (isLoaded == true)</li>
     *             <li>Không có holder (hasHolder == false)</li>
     *             <li>Có templateId trùng với yêu cầu hoặc là -1 (chưa gán)</li>
     *         </ul>
     *     </li>
     *     <li>Nếu có ít nhất 1 wrapper thỏa điều kiện, trả về <code>true</code>, ngược lại <code>false</code>.</li>
     * </ul>
     *
     * @param templateId ID của template cần kiểm tra.
     * @return <code>true</code> nếu có ít nhất 1 wrapper sẵn sàng, <code>false</code> nếu không có.
     */
    public boolean isReady(int templateId) {
        for (AdWrapper w : wrappers) {
            if (!w.hasHolder() && w.isLoaded() && (w.getTemplateId() == templateId || w.getTemplateId() == -1)) {
                return true;
            }
        }
        return false;
    }

    private AdWrapper findByHolder(long key) {
        for (AdWrapper w : wrappers) {
            if (w.getHolder() == key) {
                return w;
            }
        }
        return null;
    }

    private AdWrapper findFree(int expectedTemplate) {

        AdWrapper fallback = null;

        for (AdWrapper w : wrappers) {
            if (w.hasHolder()) {
                continue;
            }

            // An exact match wins at once; of the untemplated wrappers, the last one seen is kept.
            if (w.getTemplateId() == expectedTemplate) {
                return w;
            }

            if (w.getTemplateId() == -1) {
                fallback = w;
            }
        }

        return fallback;
    }

    private NativeAdView getTemplate(int templateId) {
        int layout = AdTemplateRegistry.getLayoutRes(templateId);
        // Inflated without a parent, so initTemplate supplies the layout params.
        return (NativeAdView) inflater.inflate(layout, null);
    }
}
